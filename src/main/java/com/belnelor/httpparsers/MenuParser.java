/*
 * Builds the side menu from a JSON response and keeps the cached home screen selections in
 * AppCacheManager in step with it. Each category in contents becomes a SideMenuCategory, and its
 * children with show_item true become SideMenuOptions. When the cache holds no home screen options
 * yet, children whose id appears in the preset array for the current login state are added to the
 * cache. Afterwards every option the cache holds is marked checked, and cached entries with no
 * matching option in the new menu are removed and the cache is saved.
 */
package com.belnelor.httpparsers;

import android.content.Context;

import com.belnelor.bl.AppCacheManager;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.HomeScreenOption;
import com.belnelor.bo.SideMenuCategory;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuParser implements BaseParser {
    /**
     * Preset ids used for a user who is not logged in. The index of an id in this array becomes
     * the sortOrder of the home screen option created from it.
     */
    public static String[] CheckedID = new String[]{"4", "8", "67", "16", "6", "14", "7", "1", "58"};
    /**
     * Plays the same role as CheckedID, and is used when UserManager reports a logged-in user.
     */
    public static String[] CheckedIdRegistered = new String[]{"2", "3", "8", "63", "7", "14", "67", "16", "58"};
    HomeScreenOption findAutoCenterHomeScreenOption;
    HomeScreenOption contactUsCenterHomeScreenOption;

    public MenuParser(Context context) {
        super();
        mContext = context;
    }
    /**
     * Context used to reach the AppCacheManager and UserManager singletons during parsing.
     */
    Context mContext;

    @Override
    public TaskResult parse(String s) {
        TaskResult taskResult = new TaskResult();
        AppCacheManager appCacheManager = AppCacheManager.getInstance(mContext);
        try {
            JSONObject jsonObject = new JSONObject(s);
            int errorCode = jsonObject.optInt("error_code", 1);

            if (errorCode == 0) {
                // Seeding from preset ids happens only while the cache has no home screen options,
                // so an existing selection is not replaced by the defaults.
                boolean shouldTakeMenuID = false;
                if (appCacheManager.getHomeScreenOptions().size() > 0) {
                    //then no need to check menu ID

                } else {
                    shouldTakeMenuID = true;
                }

                //then success
                ArrayList<SideMenuCategory> sideMenuOptionsList = new ArrayList<SideMenuCategory>();
                // count assigns each category a sort_order by its position in contents, starting
                // at 0. sort_order_for_home_screen_menu_item counts the options added to the cache
                // during this parse.
                int count = 0;
                int sort_order_for_home_screen_menu_item = 0;
                JSONArray categoriesJsonArray = jsonObject.getJSONArray("contents");
                for (int i = 0; i < categoriesJsonArray.length(); i++) {
                    JSONObject categoryObject = categoriesJsonArray.getJSONObject(i);

                    String id = categoryObject.optString("id");
                    String title;
                    // The title comes from tile when that key is present, and from title
                    // otherwise.
                    if (categoryObject.optString("tile", null) != null) {
                        title = categoryObject.optString("tile");
                    } else {
                        title = categoryObject.optString("title");
                    }
                    SideMenuCategory sideMenuCategory = new SideMenuCategory(id, title);
                    // count still advances for categories that are later skipped for lacking
                    // children, so sort_order values can have gaps, for example 0 then 2.
                    sideMenuCategory.sort_order = count++;

                    //then for each category children array
                    JSONObject categoryChildrenObj = categoryObject.optJSONObject("children");
                    // children is an object that holds a child array. If either level is missing,
                    // the category is left out of the result entirely.
                    JSONArray childrenJsonArray = categoryChildrenObj != null ? categoryChildrenObj.optJSONArray("child") : null;
                    if (childrenJsonArray != null) {
                        for (int x = 0; x < childrenJsonArray.length(); x++) {
                            JSONObject childObj = childrenJsonArray.getJSONObject(x);
                            String childID = childObj.optString("id");
                            String childTitle = childObj.optString("title");
                            String childImage = childObj.optString("icon");
                            // optInt and optBoolean return 0 and false for absent keys, so a child
                            // without show_item is left out of the menu.
                            int homeScreenFlag = childObj.optInt("home_screen");
                            String containerEmail = childObj.optString("email");
                            String feed_URL = childObj.optString("feed_url");
                            String web_URL = childObj.optString("web_url");
                            boolean show_item = childObj.optBoolean("show_item");


                            if (show_item) {
                                SideMenuOption option = new SideMenuOption(childID, childTitle, homeScreenFlag, containerEmail, childImage, web_URL, feed_URL, childObj.optJSONObject("badges"));
                                if (feed_URL != null) {
                                    option.feed_url = feed_URL;
                                }

                                // This is true while the counter is 0 through 9, so at most ten
                                // options can be seeded in one parse.
                                boolean uptoNinthIndex = sort_order_for_home_screen_menu_item <= 9;
                                if (uptoNinthIndex && shouldTakeMenuID) {
                                    String[] arr;
                                    if (!UserManager.getInstance(mContext).isLoggedIn()) {
                                        arr = CheckedID;
                                    } else {
                                        arr = CheckedIdRegistered;

                                    }
                                    // Each preset id is compared case-insensitively. A match that
                                    // is not already cached is converted through toJSON into a
                                    // HomeScreenOption, given sortOrder c and stored in the cache.
                                    for (int c = 0; c < arr.length; c++) {
                                        if (childID.equalsIgnoreCase(arr[c])) {
                                            //then check if that menu is not already in our stored array list
                                            if (!appCacheManager.has(option.id)) {
                                                HomeScreenOption homeScreenOption = new HomeScreenOption(option.toJSON());
                                                homeScreenOption.sortOrder = c;
                                                homeScreenOption.isForHomeScreen = true;
                                                appCacheManager.addHomeMenuOption(homeScreenOption);
                                                option.isChecked = true;
                                                sort_order_for_home_screen_menu_item++;
                                            }
                                        }
                                        // Runs once for each preset entry and marks the option
                                        // checked whenever the cache already holds it.
                                        if (appCacheManager.has(option.id)) {
                                            option.isChecked = true;
                                        }
                                    }
                                }
                                sideMenuCategory.addOption(option);
                            }
                        }

                        //one lef hon menu do not have children array
                        sideMenuOptionsList.add(sideMenuCategory);
                    }

                }
                // Second pass that marks every listed option the cache holds, including those the
                // seeding step never examined because seeding was off or the option came later.
                for (int i = 0; i < sideMenuOptionsList.size(); i++) {
                    for (int j = 0; j < sideMenuOptionsList.get(i).getOptionsList().size(); j++) {
                        SideMenuOption option = sideMenuOptionsList.get(i).getOptionsList().get(j);
                        if (appCacheManager.has(option.id)) {
                            option.isChecked = true;
                        }
                    }
                }
                // Removes cached home screen options whose id matches no option in the new menu.
                // The x-- reruns the same index because removal shifts later elements left. For
                // example, with cache [A,B,C] and B missing, B is removed at x=1, C moves to index
                // 1, and the loop checks index 1 again.
                for (int x = 0; x < appCacheManager.getHomeScreenOptions().size(); x++) {
                    boolean validMenu = false;
                    for (int i = 0; i < sideMenuOptionsList.size(); i++) {
                        for (int j = 0; j < sideMenuOptionsList.get(i).getOptionsList().size(); j++) {
                            SideMenuOption option = sideMenuOptionsList.get(i).getOptionsList().get(j);
                            if (appCacheManager.getHomeScreenOptions().get(x).id.equals(option.id)) {
                                validMenu = true;
                                // break leaves only the inner loop. The outer category loop keeps
                                // scanning, which cannot change validMenu once it is true.
                                break;
                            }
                        }
                    }
                    //checking if the menu item is deleted from the server side then remove it from the home menu as well
                    if (!validMenu) {
                        //then remove this menu item
                        appCacheManager.getHomeScreenOptions().remove(appCacheManager.getHomeScreenOptions().get(x));
                        // The cache is saved after each removal.
                        appCacheManager.updatePreferenceCache();
                        x--;
                    }
                }

                // Success is recorded through success(true), while the error branch sets code 1
                // directly.
                taskResult.success(true);
                taskResult.setData(sideMenuOptionsList);

            } else {
                String errorMessage = jsonObject.optString("error_message", "Error");
                taskResult.code = 1;
                taskResult.message = errorMessage;
            }
        } catch (Exception e) {
            // Any exception, including one from the cache or user managers, ends here with its
            // localized message and no data. Options already seeded into the cache before the
            // failure stay there.
            taskResult.message = e.getLocalizedMessage();
        }
        return taskResult;
    }

}
