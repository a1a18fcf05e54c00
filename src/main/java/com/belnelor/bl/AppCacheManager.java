/*
 * Keeps the home screen options in a list that is loaded from shared preferences when the single
 * instance is created and rewritten in full after each add or remove. The saved form is one JSON
 * string under KEY_CACHE: an object whose KEY_MENU_OPTIONS array holds each option's toJSON
 * output, read back through HomeScreenOption's JSON constructor. Ids keep entries unique.
 * getHomeScreenOptions returns the live list, so edits made through it reach storage only with the
 * next add or remove.
 */
package com.belnelor.bl;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnelor.bo.HomeScreenOption;
import com.belnelor.bo.SideMenuOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
    Caches the home screen menu options in shared preferences.
 */
public class AppCacheManager {

    private static final String FILE_NAME = "NAPA";
    private static final String KEY_CACHE = "cache";
    private static final String KEY_MENU_OPTIONS = "menu_options";
    public static final int HOME_MENU_MAX_ITEMS_COUNT = 9;

    Context context;
    private ArrayList<HomeScreenOption> mHomeMenuOptions;

    /**
     * Created by the first getInstance call, and the context passed then is used for every later
     * read and write; later calls ignore their argument.
     */
    private static AppCacheManager instance;

    private AppCacheManager(Context context){
        this.context = context;
        mHomeMenuOptions = new ArrayList<>();
        readAllCache(context);
    }

    public static AppCacheManager getInstance(Context context){
        if(instance == null){
            instance = new AppCacheManager(context);
        }
        return instance;
    }

    public void readAllCache(Context context){

        SharedPreferences prefs = context.getSharedPreferences(
                FILE_NAME, context.MODE_PRIVATE);
        // Null on first run or after clearHomeScreenOptions, which leaves the list empty.
        String cache = prefs.getString(KEY_CACHE,null);
        if(cache == null) {
            mHomeMenuOptions = new ArrayList<>();
            return;
        }
        // A JSONException ends parsing and is dropped, and options added before it stay in the
        // list.
        try
        {
            JSONObject jsonObject = new JSONObject(cache);
            JSONArray jsonArray= jsonObject.getJSONArray(KEY_MENU_OPTIONS);

            for(int i = 0;i<jsonArray.length();i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                HomeScreenOption option = new HomeScreenOption(json);
                mHomeMenuOptions.add(option);
            }
        }
        catch(JSONException Ex){

        }

    }

    /**
     * Serializes the whole list and replaces the previous string, so a list of three options saves
     * an array of three; commit writes on the calling thread, and any exception before it leaves
     * the stored value unchanged.
     */
    public void updatePreferenceCache(){

        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        JSONObject jobj = new JSONObject();
        try
        {
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<mHomeMenuOptions.size();i++){
                SideMenuOption option = mHomeMenuOptions.get(i);
                jsonArray.put(option.toJSON());
            }

            jobj.put(KEY_MENU_OPTIONS, jsonArray);
            editor.putString(KEY_CACHE, jobj.toString());
            editor.commit();
        }
        catch(Exception ex){

        }
    }

    /**
     * A matching id returns early with nothing added or saved; stored ids are compared with
     * equals, so they must not be null.
     */
    public void addHomeMenuOption(HomeScreenOption sideMenuOption){

        for(int i=0;i<mHomeMenuOptions.size();i++)
        {
            if(mHomeMenuOptions.get(i).id.equals(sideMenuOption.id))
                return;
        }

        mHomeMenuOptions.add(sideMenuOption);
        updatePreferenceCache();
    }

    public ArrayList<HomeScreenOption> getHomeScreenOptions(){

        return mHomeMenuOptions;
    }

    /**
     * Removes and saves only the first match; an unknown id changes and writes nothing.
     */
    public void removeHomeScreenOption(String id){

        for(int i=0;i<mHomeMenuOptions.size();i++)
        {
            if(mHomeMenuOptions.get(i).id.equals(id)){
                mHomeMenuOptions.remove(i);
                updatePreferenceCache();
                return;
            }
        }
    }

    public boolean has(String optionID){

        for(int i=0;i<mHomeMenuOptions.size();i++)
        {
            if(mHomeMenuOptions.get(i).id.equals(optionID)){
                return true;
            }
        }
        return false;
    }

    /**
     * editor.clear removes every key in this preferences file, not only KEY_CACHE.
     */
    public void clearHomeScreenOptions(){

        mHomeMenuOptions.clear();

        SharedPreferences prefs = context.getSharedPreferences(FILE_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
}
