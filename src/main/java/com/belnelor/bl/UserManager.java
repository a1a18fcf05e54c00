/*
 * Holds the signed-in User for the whole app as a lazily created singleton and edits that user's
 * cached vehicles in place. Sign-in state is read from the static OAuth token fields in Constants.
 * logout clears those fields and their copies in the "app_prefs" preferences.
 */
package com.belnelor.bl;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnelor.bo.User;
import com.belnelor.bo.UserStore;
import com.belnelor.bo.Vehicle;
import com.belnelor.utils.Constants;

import java.util.ArrayList;

public class UserManager {
	
	private User mUser;
	private static UserManager instance;
	private UserStore store;
	private Context context;
	
	private UserManager(Context mContext) {
		context=mContext;
	}
	
	public static UserManager getInstance(Context mContext) {
		// Only the context from the first call is kept; later contexts are ignored.
		if (instance == null) {
			instance = new UserManager(mContext);
		}
		return instance;
	}
	
	/**
	 * Does nothing when no user has been set.
	 */
	public void setUserStore(final UserStore store ){
		
		if(getUser() == null){
			return;
		}
		
		getUser().setStore(store);
	}
	
	public void initWithUser(User user) {
		this.mUser = user;
	}
	
	public void invalidate() {
		this.mUser = null;
	}
	
	public User getUser() {
		return mUser;
	}
	
	public boolean isLoggedIn() {
		// Both the token and the secret must be non-null and non-empty.
		return Constants.oauth_token != null && Constants.oauth_token.length() != 0 &&
				Constants.oauth_token_secret != null && Constants.oauth_token_secret.length() != 0;
	}
	
	public boolean isStoreavailable() {
		if (isLoggedIn()) {
			if (getUser() == null) {
				return false;
			}
			
			UserStore store = getUser().userStore;
			// A store counts only when its number is non-null, non-empty and not the literal text
			// "null".
			return store.storeNumber != null && store.storeNumber.length() != 0 && !store.storeNumber.equalsIgnoreCase("null"); 
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Clears only the tokens, and the cached user stays until invalidate is called; commit writes
	 * the empty strings synchronously.
	 */
	public void logout(){
		Constants.oauth_token = null;
		Constants.oauth_token_secret = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("oauth_token", "");
        editor.putString("oauth_token_secret","");
        editor.commit();
	}
	/**
	 * Needs a user to be set and a non-null vId. Only the first vehicle with that id is removed,
	 * and the break ends the loop right after the removal shifts the list.
	 */
	public void deleteCachedCar(String vId){
		ArrayList<Vehicle> vehicles =  getUser().vehicles;
		
		for(int index = 0; index < vehicles.size();index++){
			if(vId.equals(vehicles.get(index).vehicle_id)){
				vehicles.remove(index);
				initWithUser(getUser());
				break;
			}
		}
	}
	
	public void deleteCachedCarImage(String vId){
		
		ArrayList<Vehicle> vehicles = getUser().vehicles;
		
		for(int index = 0; index < vehicles.size();index++){
			if(vId.equals(vehicles.get(index).vehicle_id)){
				// Marks the images as absent with the string "null", not a Java null.
				vehicles.get(index).thumbnailUrl = "null";
				vehicles.get(index).imageUrl = "null";
				initWithUser(getUser());
				break;
			}
		}
	}
    
	public void updateMileageOfCachedCar(String vId, String milage){
		
		ArrayList<Vehicle> vehicles = getUser().vehicles;
		
		for(int index = 0; index < vehicles.size();index++){
			if(vId.equals(vehicles.get(index).vehicle_id)){
				vehicles.get(index).milage = milage;
				initWithUser(getUser());
				break;
			}
		}
	}
}
