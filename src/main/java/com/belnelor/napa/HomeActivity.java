/*
 * Main screen of the app. The activity hosts every feature screen as a fragment in one container,
 * builds a drawer menu from a server menu feed, and styles its header and footer after the user's
 * selected store. onCreate sets immersive mode, device ids, the saved OAuth pair and the views.
 * Each onResume then fetches the menu and, for a logged-in user, the profile; the profile listener
 * picks the first screen, follows a notification target and may show a maintenance reminder.
 * Drawer rows, home icons and header views all lead through loadFragmentWithMenuOption,
 * loadFragment(int) or onClick into loadFragment and addFragment, which keep mCurrentFragment and
 * mHomeFragment set. The static reLoadUserInfo flag is cleared before another activity is launched
 * so the next onResume skips one reload, and home shortcuts live in AppCacheManager with their
 * ticks mirrored in SQLite.
 */
package com.belnelor.napa;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.AppCacheManager;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bl.GCMUtils;
import com.belnelor.bl.Installation;
import com.belnelor.bl.TwitterIntegration;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AwardPointsInfo;
import com.belnelor.bo.CustomerSurvey;
import com.belnelor.bo.Faqs;
import com.belnelor.bo.HomeScreenOption;
import com.belnelor.bo.MyACWebsite;
import com.belnelor.bo.RunnableTask;
import com.belnelor.bo.SideMenuCategory;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.bo.Telematics;
import com.belnelor.bo.User;
import com.belnelor.bo.UserPoints;
import com.belnelor.bo.UserStore;
import com.belnelor.bo.VirtualAdvisorForm;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.fragments.AboutUsFragment;
import com.belnelor.fragments.AccidentReportsListingFragment;
import com.belnelor.fragments.AccidentTipsFragment;
import com.belnelor.fragments.AddVehicleListFragment;
import com.belnelor.fragments.AppInstructionsFragment;
import com.belnelor.fragments.AskMechanicListingFragment;
import com.belnelor.fragments.AutoServiceTipsFragment;
import com.belnelor.fragments.AvailableRebates;
import com.belnelor.fragments.AvailableServicesFragment;
import com.belnelor.fragments.ContactListFragment;
import com.belnelor.fragments.ContactUsFragment;
import com.belnelor.fragments.CoporateFeedBackFragment;
import com.belnelor.fragments.DashboardLightsFragment;
import com.belnelor.fragments.DocumentsListFragment;
import com.belnelor.fragments.EmergencyAlertsListFragment;
import com.belnelor.fragments.FindAutoCareFragment;
import com.belnelor.fragments.FindAutoCenterMapFragment;
import com.belnelor.fragments.FindMyCarFragment;
import com.belnelor.fragments.FindMyShopFragment;
import com.belnelor.fragments.FragmentFollowNapa;
import com.belnelor.fragments.FragmentRateShop;
import com.belnelor.fragments.GiftCardsFragment;
import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.LoginFragment;
import com.belnelor.fragments.MakeAppointmentFragment;
import com.belnelor.fragments.MenuBoardFragment;
import com.belnelor.fragments.MotoristHelpFragment;
import com.belnelor.fragments.MyPointsFragment;
import com.belnelor.fragments.MyVehicleListFragment;
import com.belnelor.fragments.MyinfoFragment;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.fragments.NotificationSetupFragment;
import com.belnelor.fragments.PeaceOfMindWarrentyFragment;
import com.belnelor.fragments.PremiumOffersGetFragment;
import com.belnelor.fragments.PrivacePolicyFragment;
import com.belnelor.fragments.PunchCardV2Fragment;
import com.belnelor.fragments.RateThisAppFragment;
import com.belnelor.fragments.RebatesFragment;
import com.belnelor.fragments.RedeemPointsFragment;
import com.belnelor.fragments.RegisterFragment;
import com.belnelor.fragments.RepairEstimatorFragment;
import com.belnelor.fragments.RequestsFragment;
import com.belnelor.fragments.ReviewsListingFragment;
import com.belnelor.fragments.RoadSideAissitanceFragment;
import com.belnelor.fragments.ServiceAssistanceListFragment;
import com.belnelor.fragments.ServiceHistoryListFragmentUpdated;
import com.belnelor.fragments.SpecialsFragment;
import com.belnelor.fragments.StoreFeedBackFragment;
import com.belnelor.fragments.TermsOfServiceFragment;
import com.belnelor.fragments.UserGuideFragment;
import com.belnelor.fragments.WebViewFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AvailableTagsParser;
import com.belnelor.httpparsers.AwardPointsParser;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.CustomerSurveyParser;
import com.belnelor.httpparsers.FaqsParser;
import com.belnelor.httpparsers.MenuParser;
import com.belnelor.httpparsers.MyAcWebsiteParser;
import com.belnelor.httpparsers.TelematicsParser;
import com.belnelor.httpparsers.UserInfoParser;
import com.belnelor.httpparsers.UserPointsParser;
import com.belnelor.httpparsers.VirtualAdvisorFormParser;
import com.belnelor.utils.Constants;
import com.belnelor.utils.ContestHandling;
import com.belnelor.utils.UserData;
import com.belnelor.utils.UtilsMethods;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements NapaBaseFragment.FragmentHelper so hosted fragments can call back into navigation,
 * header, dialog and points methods here. Also implements View.OnClickListener for every view that
 * registers this activity as its listener, such as the header call button, the center info block,
 * the logo and the home buttons.
 */
public class HomeActivity extends LocationAwareActivity implements NapaBaseFragment.FragmentHelper, View.OnClickListener {

    /**
     * Request code sent with the permission request in onCreate and in getDeviceID;
     * onRequestPermissionsResult matches it to run getDeviceID again once the first permission is
     * granted.
     */
    private static final int REQUEST_READ_PHONE_STATE = 101;
    /**
     * Static so getConnectionQuality can read it without an instance. ConnectionChangedListener
     * writes it; it stays UNKNOWN until a bandwidth change is reported.
     */
    private static ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    /**
     * Private SharedPreferences file that holds the saved device id, the OAuth token and secret,
     * and the first_launch flag.
     */
    public static final String PREFS_FILE_NAME = "app_prefs";
    /**
     * boolean to check not to reload the user info on onResume call if needed
     */
    public static boolean reLoadUserInfo = true;
    /**
     * Main-thread handler for keyboard show and hide posts, the delayed shop finder load and the
     * points banner close timer. Using one instance lets removeCallbacks cancel a pending close
     * before a new one is posted.
     */
    Handler mHandler = new Handler();
    /**
     * drawer layout
     */
    DrawerLayout sm;
    /**
     * Header and footer bars. updateHeader and updateBottomHeader set their backgrounds from the
     * store template, and hideHeaderFooter and showHeaderFooter toggle both together.
     */
    public RelativeLayout headerTop, headerbottom;
    public ScrollView smScroll;
    ImageView header_logo, call_image;
    /**
     * The store name view can also act as a link to the center finder when there is no store or
     * the store was removed; see updateHeader and mUserInfoListner.
     */
    TextView tv_centerName, tv_centerAddress;
    /**
     * Store of the current user, set by updateHeader from UserManager. When null the call button
     * is hidden, and the call and center info clicks do nothing.
     */
    UserStore store;
    /**
     * Results of the website, FAQ, advisor form, telematics and survey requests. FAQs, the advisor
     * form and the survey are reused by later taps, so only the first tap for them hits the
     * network.
     */
    MyACWebsite acWebsite;
    Faqs faqs;
    VirtualAdvisorForm virtualAdvisorForm;
    Telematics telematics;
    CustomerSurvey customerSurvey;
    /**
     * One progress dialog shared by every network action; showLoadingDialog creates it once and
     * shows the same instance afterwards.
     */
    ProgressDialog dialog;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    /**
     * Menu categories from the latest successful menu load. findSideMenuOption and getSideMenuList
     * read it, so every option lookup returns null until a menu has been loaded.
     */
    ArrayList<SideMenuCategory> items;
    /**
     * mCurrentFragment is the fragment last passed to loadFragment or addFragment, not reset when
     * the back stack pops. mHomeFragment is the last HomeFragment loaded; it is rebuilt whenever
     * the home options change.
     */
    NapaBaseFragment mCurrentFragment, mHomeFragment;
    private int currentApiVersion;
    /**
     * Read from the first_launch preference in loadFirstFragment.
     */
    boolean isFirstLaunch;
    ContestHandling contestHandling;

    /**
     * Analytics tracker taken from the application in onCreate; fragments get it through
     * getTracker.
     */
    public Tracker tracker;
    // for keyboard hide/shown
    boolean isOpened;

    /**
     * Network connection quality sampling
     */
    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Created in onCreate; copies each reported bandwidth state into the static mConnectionClass.
     */
    private ConnectionChangedListener mListener;


    /**
     * Set when the intent carries a menu_id extra. mUserInfoListner clears the flag and opens that
     * option one second after the profile arrives, so a later profile refresh does not open it
     * again.
     */
    boolean openSpecificPageFromNotification = false;
    String menu_id_from_notification = null;


    /**
     * Runnable to get side menu content from sqlite
     */
    RunnableTask mSideMenuDBTask = new RunnableTask() {

        @Override
        public TaskResult executeTask() {
            // Runs off the main thread through BasicAsyncTask and reads the cached menu categories
            // from SQLite. If the read throws, the trace is printed and the result goes back
            // without data.
            TaskResult mResult = new TaskResult();
            try {
                ArrayList<SideMenuCategory> items = DatabaseProcessor.getIntance(
                        getApplicationContext()).getSideMenuCategories();
                mResult.code = 2;

                mResult.setData(items);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mResult;
        }
    };

    /**
     * Listener to update UI on the basis of result of sql task
     */
    AsyncTaskListener mSideMenuDBListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            // A missing or empty cache falls back to the web load. Otherwise the cached menu fills
            // the drawer and seeds the home defaults at once, then the drawer container is shown
            // and its spinner removed.
            if (result.isSuccess()) {
                items = (ArrayList<SideMenuCategory>) result.getData();
                if (items == null || items.size() == 0) {
                    loadSideMenuContentFromWeb();
                } else {
                    populateSideMenu(items, true);
                    updateHomeMenuFragment(items);
                    findViewById(R.id.main_scroll_view).setVisibility(View.VISIBLE);

                    View progressBar = findViewById(R.id.menu_pregress_bar);
                    progressBar.setVisibility(View.GONE);

                }
            }

        }
    };

    /**
     * Completes the session-authenticated menu request from loadSideMenuContentFromWeb. On success
     * it rebuilds the drawer, seeds the home defaults, replaces the SQLite copy and makes
     * HomeFragment rebuild. On failure it sends the same request again with basic OAuth, whose
     * result goes to mMenuListenerBasic.
     */
    private AsyncTaskListener mMenuListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {
                // items is replaced as a whole, so findSideMenuOption and getSideMenuList see the
                // new menu from this point on.
                items = (ArrayList<SideMenuCategory>) result.getData();
                populateSideMenu(items, true);
                updateHomeMenuFragment(items);
                // The save runs on its own background task after the UI update, so the drawer
                // never waits for the database.
                saveMenuItemsToDB(items);

                // viewsAdded is cleared so onUpdate rebuilds the home icons from the new menu
                // instead of keeping the ones already added.
                if (mHomeFragment != null) {
                    ((HomeFragment) mHomeFragment).viewsAdded = false;
                    mHomeFragment.onUpdate();
                }

                findViewById(R.id.main_scroll_view).setVisibility(View.VISIBLE);

                View progressBar = findViewById(R.id.menu_pregress_bar);
                progressBar.setVisibility(View.GONE);

            } else {

                /**
                 * Get application current build
                 */
                String currentBuild = null;
                PackageInfo pInfo = null;

                try {
                    // The app's version name is read so the retry can carry the build param, like
                    // the first request.
                    pInfo = getPackageManager().getPackageInfo(
                            HomeActivity.this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                currentBuild = pInfo.versionName;
                /**
                 * load menu from api without oauth
                 */
                HttpsAsyncTask menuTaskBasic = new HttpsAsyncTask(HomeActivity.this,
                        "https://api.service.example/webservice/menu/get_v3/",
                        HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                        new MenuParser(getApplicationContext()), mMenuListenerBasic);
                // The build param is sent only when a version name was read.
                if (currentBuild != null) {
                    menuTaskBasic.addParam("build", currentBuild);
                }
                // The fallback ends the chain: if it also fails, mMenuListenerBasic only shows the
                // server message.
                menuTaskBasic.execute();
            }

        }
    };

    /**
     * Completes basic-OAuth menu loads, both for logged-out users and as the retry after a failed
     * session request. On success it does what mMenuListener does and then re-checks the favourite
     * store swap on the home screen, because options 4 and 27 may be new in this menu.
     */
    private AsyncTaskListener mMenuListenerBasic = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {
                items = (ArrayList<SideMenuCategory>) result.getData();
                populateSideMenu(items, true);
                updateHomeMenuFragment(items);
                saveMenuItemsToDB(items);

                if (mHomeFragment != null) {
                    ((HomeFragment) mHomeFragment).viewsAdded = false;
                    mHomeFragment.onUpdate();
                }

                findViewById(R.id.main_scroll_view).setVisibility(View.VISIBLE);

                View progressBar = findViewById(R.id.menu_pregress_bar);
                progressBar.setVisibility(View.GONE);

                // Runs after items holds the new menu, since the swap looks options up through
                // findSideMenuOption.
                updateHomeScreenDefaultButtons();
            } else {
                Toast.makeText(HomeActivity.this, result.message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Listener for menu checked state updates in sqlite
     */
    AsyncTaskListener mCheckUpdateListener;

    /**
     * Takes the result of saveMenuItemsToDB and ignores it; the save only refreshes the cache for
     * later reads.
     */
    private AsyncTaskListener mSaveMenuTask = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
        }
    };

    /**
     * Drawer option rows carry their SideMenuOption as tag, set in populateSideMenu; a row without
     * a tag is ignored.
     */
    View.OnClickListener mMenuChildClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SideMenuOption option = (SideMenuOption) v.getTag();

            if (option == null) {
                return;
            }

            loadFragmentWithMenuOption(option);

        }
    };
    /**
     * Options container of the category opened most recently, kept so opening another category can
     * collapse it first.
     */
    View lastOpenedView;
    /**
     * Toggles a category's options. The clicked view is the title row, whose parent layout holds
     * the options container. Opening a category closes the one opened before it; closing it again
     * leaves lastOpenedView pointing at it, and hiding a hidden view later changes nothing.
     */
    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // get the child container
            RelativeLayout parent = (RelativeLayout) ((ViewGroup) v
                    .getParent());
            LinearLayout child = (LinearLayout) parent
                    .findViewById(R.id.category_child_container);
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
            } else {
                if (lastOpenedView != null) {
                    lastOpenedView.setVisibility(View.GONE);
                }
                child.setVisibility(View.VISIBLE);
                lastOpenedView = child;
            }
        }
    };

    /**
     * Option behind the checkbox clicked last, read from the view tag on each click.
     */
    SideMenuOption menuOption;
    /**
     * Adds or removes a drawer option from the home screen when its checkbox is toggled. Each
     * accepted change updates the AppCacheManager list, the checked flag in SQLite and the visible
     * fragments; a refused change flips the box back.
     */
    View.OnClickListener mMenuCheckBoxListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            menuOption = (SideMenuOption) view.getTag();
            if (menuOption == null) {
                return;
            }

            AppCacheManager manager = AppCacheManager
                    .getInstance(getApplicationContext());

            CheckBox ckBox = (CheckBox) view;
            if (ckBox.isChecked()) {
                // add the menu option to cache, as well as update the datbase
                // user selection

                if (manager.getHomeScreenOptions().size() >= AppCacheManager.HOME_MENU_MAX_ITEMS_COUNT) {
                    // The list already holds HOME_MENU_MAX_ITEMS_COUNT or more entries, so the
                    // tick is undone and nothing is stored.
                    ckBox.setChecked(false);
                    Toast.makeText(
                                    HomeActivity.this,
                                    "Maximum of 9 items can be added into home screen",
                                    Toast.LENGTH_LONG).show();
                    return;
                }
                // The new entry goes to the end of the list: with three options cached its
                // sortOrder becomes 3.
                HomeScreenOption option = new HomeScreenOption(
                        menuOption.toJSON());
                option.sortOrder = manager.getHomeScreenOptions().size();
                manager.addHomeMenuOption(option);
                // Cache first, then the database flag on a background task, then the fragments on
                // screen redraw from the cache.
                updateMenuCheckState(menuOption.id, true);
                updateCurrentFragment();
            } else {
                // Removal is refused when one option is left, so the home screen cannot be emptied
                // through this checkbox; the box is ticked again to match.
                if (manager.getHomeScreenOptions().size() > 1) {
                    manager.removeHomeScreenOption(menuOption.id);
                    updateMenuCheckState(menuOption.id, false);
                    updateCurrentFragment();
                } else {
                    Toast.makeText(
                                    HomeActivity.this,
                                    "There should be at least one option available on home screen.",
                                    Toast.LENGTH_LONG).show();
                    ckBox.setChecked(true);
                }

            }

        }
    };

    /**
     * Website result. The loading dialog is hidden first whatever the outcome. A URL opens in a
     * WebViewFragment; a null object or a failure shows the server message instead.
     */
    AsyncTaskListener mACWebsiteListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            hideLoadingDialog();
            if (result.isSuccess()) {
                acWebsite = (MyACWebsite) result.getData();

                if (acWebsite != null) {
                    WebViewFragment fragment = new WebViewFragment();
                    fragment.setTitle("website");
                    fragment.setUrl(acWebsite.url);

                    loadFragment(fragment, null, true);
                } else {
                    Toast.makeText(HomeActivity.this, result.message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(HomeActivity.this, result.message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same pattern as the website listener, but the survey is kept in customerSurvey so
     * goToCustomerSurveyFragment can reopen it without a request, and the web view is flagged as a
     * survey.
     */
    AsyncTaskListener mCustomerSurveyListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            hideLoadingDialog();
            if (result.isSuccess()) {
                customerSurvey = (CustomerSurvey) result.getData();

                if (customerSurvey != null) {

                    WebViewFragment fragment = new WebViewFragment();
                    fragment.setTitle(customerSurvey.title);
                    fragment.setUrl(customerSurvey.url);
                    fragment.setIsCustomerSurvey(true);
                    loadFragment(fragment, null, true);

                } else {
                    Toast.makeText(HomeActivity.this, result.message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(HomeActivity.this, result.message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Telematics result. It is stored, but goToTelematicsFragment does not check it and fetches
     * again on every tap.
     */
    AsyncTaskListener mTelematicsListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            hideLoadingDialog();
            if (result.isSuccess()) {
                telematics = (Telematics) result.getData();
                if (telematics != null) {
                    WebViewFragment fragment = new WebViewFragment();
                    fragment.setTitle(telematics.title);
                    fragment.setUrl(telematics.url);

                    loadFragment(fragment, null, true);
                } else {
                    Toast.makeText(HomeActivity.this, result.message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(HomeActivity.this, result.message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * FAQ result, kept in faqs so later taps open it without a request.
     */
    AsyncTaskListener mFaqsListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            hideLoadingDialog();
            if (result.isSuccess()) {
                faqs = (Faqs) result.getData();
                if (faqs != null) {
                    WebViewFragment fragment = new WebViewFragment();
                    fragment.setTitle(faqs.title);
                    fragment.setUrl(faqs.url);

                    loadFragment(fragment, null, true);
                } else {
                    Toast.makeText(HomeActivity.this, result.message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(HomeActivity.this, result.message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Advisor form result, kept like the FAQs so later taps skip the request.
     */
    AsyncTaskListener mVirtualAdvisorFormListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            hideLoadingDialog();
            if (result.isSuccess()) {
                virtualAdvisorForm = (VirtualAdvisorForm) result.getData();
                if (virtualAdvisorForm != null) {
                    WebViewFragment fragment = new WebViewFragment();
                    fragment.setTitle(virtualAdvisorForm.title);
                    fragment.setUrl(virtualAdvisorForm.url);

                    loadFragment(fragment, null, true);
                } else {
                    Toast.makeText(HomeActivity.this, result.message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(HomeActivity.this, result.message,
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Completes loadUserInfo. On success the user is accepted or rejected by store state, the
     * first screen is picked, a notification target opens and the maintenance reminder may appear.
     * On failure the user is sent to login with the in-memory session cleared. Both paths end by
     * re-checking the home screen store buttons.
     */
    private AsyncTaskListener mUserInfoListner = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {
                // storing in db. first delete old entry
                User user = (User) result.getData();

                // A user is accepted when there is no store or the store has no deleted_message.
                // Otherwise the message is shown and the header becomes a link to pick a center.
                if (user.userStore == null || user.userStore.deleted_message == null) {

                    // The stored user is replaced, not merged: the old row is deleted before the
                    // new one is added. An insert failure is only logged, and UserManager still
                    // receives the user.
                    DatabaseProcessor databaseProcessor = DatabaseProcessor.getIntance(getApplicationContext());
                    databaseProcessor.deleteDBUSER();
                    try {
                        databaseProcessor.addUserInfo(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    UserManager.getInstance(getApplicationContext())
                            .initWithUser(user);
                    updateHeader();
                } else {
                    // The store was removed on the server side, so the user is neither saved nor
                    // handed to UserManager, and the previous in-memory user stays.
                    AlertDialog.Builder builder = UtilsMethods.showAlertDialog(HomeActivity.this, user.userStore.deleted_message);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing here
                        }
                    });
                    builder.show();

                    // The underline marks the store line as a link that opens the center finder.
                    SpannableString content = new SpannableString("Find an Auto Center Now!");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    tv_centerName.setText(content);
                    // This listener stays on tv_centerName until another one replaces it; when
                    // updateHeader later shows a store it sets the text but leaves the listener.
                    tv_centerName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FindAutoCareFragment findAutoCareFragment = new FindAutoCareFragment();
                            loadFragment(findAutoCareFragment, null, true);
                        }
                    });
                }
                // Logged-in starts load no fragment in onCreate, so this is where their home
                // screen first appears.
                if (mCurrentFragment == null) {
                    goToHomeFragment();
                }

                // The flag is cleared before posting, so only the first profile result acts on it.
                // The runnable runs one second later on the main thread.
                if (openSpecificPageFromNotification) {
                    openSpecificPageFromNotification = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (menu_id_from_notification != null) {
                                // The menu id must be an integer string or parseInt throws inside
                                // the runnable. If the menu has not loaded or lacks the id,
                                // findSideMenuOption returns null and the call only closes the
                                // drawer.
                                loadFragmentWithMenuOption(findSideMenuOption(Integer.parseInt(menu_id_from_notification)));
                            }
                        }
                    }, 1000);
                }
                // With no saved cached_time the reminder can show at once; otherwise only after
                // more than 14 whole days. Both cases save the current time, so a check after 15
                // days shows it and the next one waits past another 14 days.
                if (Constants.IS_RECOMMENDED_AVAILABLE && Constants.RECOMMENDED_ALERT == 1) {
                    // first check if alert is not available
                    String cachedTimeString = UserData.getStringValue(HomeActivity.this, "cached_time");
                    if (cachedTimeString != null) {
                        // Time exists now check the day count
                        long dayBetween = calculateRecommendedAlertDateDifference();
                        if (dayBetween > 14) {
                            // make sure the recommended available is exists in the side menu list otherwise it
                            // might have been removed through api response
                            SideMenuOption option = findSideMenuOption(14);
                            // Option 14 is the recommended maintenance entry. The popup is skipped
                            // if the menu lacks it, but the time is still saved.
                            if (option != null) {
                                showRecommendedAvailablePopup();
                            }
                            // Saved as millisecond text, which
                            // calculateRecommendedAlertDateDifference parses back.
                            UserData.saveStringValue(HomeActivity.this, System.currentTimeMillis() + "", "cached_time");
                        }
                        // day already added, do nothing
                    } else {
                        // save the current time as no date is recorded for recommended option clicked earlier
                        SideMenuOption option = findSideMenuOption(14);
                        if (option != null) {
                            showRecommendedAvailablePopup();
                        }
                        UserData.saveStringValue(HomeActivity.this, System.currentTimeMillis() + "", "cached_time");
                    }
                }
            } else {
                // error while fetching user information from server
                // user user from the database
                try {
                    // The last stored user briefly fills the header, but the steps below then
                    // clear the tokens and the user, so the header ends in the logged-out state
                    // over the login screen.
                    User user = DatabaseProcessor.getIntance(getApplicationContext()).getUserInfo();
                    if (user != null) {
                        UserManager.getInstance(getApplicationContext()).initWithUser(user);
                        updateHeader();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Login is loaded with an empty back-stack tag and may clear the back stack.
                LoginFragment fragment = new LoginFragment();
                loadFragment(fragment, "", true);

                // Clearing the in-memory OAuth pair makes updateHeader and later requests treat
                // the session as gone; the pair saved in preferences is not touched here.
                Constants.oauth_token = null;
                Constants.oauth_token_secret = null;
                UserManager.getInstance(HomeActivity.this).initWithUser(null);
                updateHeader();
            }
            // Runs for success and failure alike, after UserManager holds the latest user or none.
            updateHomeScreenDefaultButtons();
        }
    };
    /**
     * Posted by the root layout listener when the soft keyboard closes; the bottom bar comes back.
     */
    Runnable onKeyboardHide = new Runnable() {

        @Override
        public void run() {
            findViewById(R.id.lay_bottom).setVisibility(View.VISIBLE);
        }
    };
    /**
     * Posted when the soft keyboard opens; the bottom bar is hidden while the user types.
     */
    Runnable onKeyboardShown = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.lay_bottom).setVisibility(View.GONE);
        }
    };
    /**
     * Completes onLogout. Local state is cleared only on success: the points reset, UserManager
     * logs out, the logo click returns home, the header goes blank, the cached home options are
     * dropped, the menu is fetched again and the login screen opens. A failed call leaves the user
     * logged in.
     */
    AsyncTaskListener mOnLogoutListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {
                // The counter is reset to 0 so later animations start from a number that parses.
                tvTotalPoints.setText("0");
                UserManager.getInstance(HomeActivity.this).logout();
                UserManager.getInstance(HomeActivity.this).initWithUser(null);
                // performClick goes through onClick to goToHomeFragment, which clears the back
                // stack before the login screen is loaded on top.
                header_logo.performClick();
                updateHeader();
                AppCacheManager manager = AppCacheManager.getInstance(HomeActivity.this);
                // Dropping the cached options lets the next menu result seed the logged-out
                // defaults in updateHomeMenuFragment.
                manager.clearHomeScreenOptions();
                reloadSideMenu();
                LoginFragment fragment = new LoginFragment();
                loadFragment(fragment, "", true);
            }
        }
    };

    @Override
    @SuppressLint("NewApi")
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Focus returns after dialogs or other windows, and the system can clear the immersive
        // flags in between, so on API 19 and up the full flag set is applied again.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {

            // Hide the status bar in sticky immersive mode.
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

        }

    }

    /**
     * Order matters here. Window flags are set before super.onCreate, device ids exist before the
     * permission check can call getDeviceID, the saved token is set before updateHeader or any
     * request reads Constants.oauth_token, and initViews runs before any loadFragment because
     * loadFragment reads lytTotalPoints.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        /**
         * Network connection quality sampling
         */
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mListener = new ConnectionChangedListener();

        contestHandling = new ContestHandling(this, this);

        // A screen view hit is sent once per creation of this activity.
        tracker = ((NapaApplication) getApplication()).getTracker(
                NapaApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("Home Activity");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // This work only for android 4.4+
            final View decorView = getWindow().getDecorView();
            // The system clears the fullscreen flag when the user swipes the bars into view; this
            // listener puts the whole flag set back whenever that bit is missing.
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {

                            // visibility holds the current system UI flags; a zero FULLSCREEN bit
                            // means the bars are showing.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                                // Re-set the current UI flags.

                                decorView
                                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN);

                            }
                        }
                    });

        }

        // super.onCreate follows the window setup, and the layout is inflated right after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        int SDK_INT = Build.VERSION.SDK_INT;

        sm = (DrawerLayout) findViewById(R.id.drawer_layout);

        int resId = this.getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        imageLoader = ImageLoader.getInstance();

        // Images are cached in memory and follow EXIF orientation; the same options serve menu
        // icons and the header and footer logos.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).considerExifParams(true).build();

        // Only the first matching extra is handled. A url opens PdfActivity and a video_id opens
        // the video player, and both clear reLoadUserInfo so coming back skips one reload. A
        // menu_id is only stored, because the menu and user must load before it can be resolved.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("url")) {
                reLoadUserInfo = false;
                Intent intent = new Intent(this, PdfActivity.class);
                intent.putExtra("url", extras.getString("url"));
                startActivity(intent);
            } else if (extras.containsKey("menu_id")) {
                openSpecificPageFromNotification = true;
                menu_id_from_notification = extras.getString("menu_id");
            } else if(extras.containsKey("video_id")){
                reLoadUserInfo = false;
                Intent intent = new Intent(this, YouTubeVideoPlayerActivity.class);
                intent.putExtra("youtube_video_id", extras.getString("video_id"));
                intent.putExtra("is_youtube", true);
                startActivity(intent);
            }
        }
        // Fresh random ids are set on every creation; getDeviceID may then replace the phone id
        // with the saved one.
        setDeviceIds();
        // Without READ_PHONE_STATE the permissions are requested, and getDeviceID runs later from
        // onRequestPermissionsResult if the first one is granted. If it is denied, the random ids
        // from setDeviceIds stay in use for this run.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_READ_PHONE_STATE);
        } else {
            getDeviceID();
        }


        /**
         * first checks the saved login session
         */
        restoreSavedSession();

        initViews();

        // The keyboard watcher is attached once per creation.
        setListnerToRootView();

        /**
         * user is already logged in. Load the user info from to avoid blocking
         * call on main thread and fetching user info from cache.
         */
        if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
            // configure gcm
            GCMUtils.checkGCMRegistration(this);
            // Tags are loaded before any award, because checkIfTagAvailable rejects every slug
            // while mTagsList is null.
            getAvailableTagsList();
            getUserPoints();

        } else {
            // Logged-out users get their first screen now; logged-in users get it from
            // mUserInfoListner after onResume calls loadUserInfo.
            loadFirstFragment();
        }
    }

    /**
     * Both ids get new random UUIDs on each call, so neither survives a restart unless getDeviceID
     * restores the phone id from preferences.
     */
    private void setDeviceIds() {
        Constants.DEVICE_ID = UUID.randomUUID().toString();
        Constants.DEVICE_ID_PHONE = UUID.randomUUID().toString();
    }

    /**
     * Uses the "device_id" saved in PREFS_FILE_NAME when present. Otherwise it keeps the fresh id
     * from setDeviceIds and writes it under "device_id" in PREFS_FILE_NAME.
     */
    private void getDeviceID(){
        // retrieve the device id from the shared prefs of app instead of
        // getting from device
        SharedPreferences pref = getSharedPreferences(PREFS_FILE_NAME,
                MODE_PRIVATE);
        // A saved id wins. The branch below runs only when no id has been saved yet, for example
        // on first run or after the app data is cleared.
        String deviceId = pref.getString("device_id", null);
        if (deviceId == null) {
            // make request for the device id of user
            setDeviceIds();
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService
                    (Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is asked again here, this time with CALL_PHONE too, when the
                    // telephony service exists and READ_PHONE_STATE is missing. The id is still
                    // saved in this same call without waiting for the answer.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_READ_PHONE_STATE);
                }
            }
            // Fallback order for an empty phone id: first ANDROID_ID, then the id from
            // Installation.
            if (Constants.DEVICE_ID_PHONE == null
                    || Constants.DEVICE_ID_PHONE.length() == 0) {
                Constants.DEVICE_ID_PHONE = Settings.Secure.getString(
                        getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (Constants.DEVICE_ID_PHONE == null
                    || Constants.DEVICE_ID_PHONE.length() == 0) {
                Constants.DEVICE_ID_PHONE = Installation.id(HomeActivity.this);
            }
            // save new device id
            SharedPreferences.Editor editPref = pref.edit();
            editPref.putString("device_id", Constants.DEVICE_ID_PHONE);
            // commit writes synchronously, so the id is on disk before the method returns.
            editPref.commit();
        } else {
            // saved device id
            Constants.DEVICE_ID_PHONE = deviceId;
        }
    }

    /**
     * restored the saved session in the app
     */
    private void restoreSavedSession() {
        // Both halves must be present; a lone token or secret is ignored and the Constants keep
        // their current values.
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME,
                MODE_PRIVATE);
        String oauth_token = prefs.getString("oauth_token", null);
        String oauth_token_secret = prefs.getString("oauth_token_secret", null);

        if (oauth_token != null && oauth_token_secret != null) {
            Constants.oauth_token = oauth_token;
            Constants.oauth_token_secret = oauth_token_secret;
        }

    }

    /**
     * Picks the first screen for logged-out users. Both branches load HomeFragment first; the
     * first-launch branch then loads the privacy policy with the isFirstLaunch argument and hides
     * the footer until updateBottomHeader shows it again.
     */
    private void loadFirstFragment() {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME,
                MODE_PRIVATE);
        // "first_launch" defaults to true; the privacy policy screen clears it once shown. While
        // it is true, the start shows the privacy policy over home and hides the bottom bar.
        isFirstLaunch = prefs.getBoolean("first_launch", true);

        if (isFirstLaunch) {
            HomeFragment fragment = new HomeFragment();
            loadFragment(fragment, null, true);

            goToPrivacyPolicyFragment(true);
            headerbottom.setVisibility(View.GONE);
        } else {
            HomeFragment fragment = new HomeFragment();
            loadFragment(fragment, null, true);
        }
    }

    /**
     * Reads the cached menu on a background task; mSideMenuDBListener falls back to the web when
     * the cache is empty.
     */
    private void loadSideMenuContentFromDB() {
        BasicAsyncTask sqlTask = new BasicAsyncTask(mSideMenuDBTask,
                mSideMenuDBListener);
        sqlTask.execute();
    }

    @Override
    public void reloadSideMenu() {
        // clear the side menu
        LinearLayout lytSideMenu = (LinearLayout) findViewById(R.id.main_scroll_view);
        // populateSideMenu appends rows, so the old ones are removed first or the drawer would
        // list every category twice.
        lytSideMenu.removeAllViews();
        loadSideMenuContentFromWeb();
    }

    /**
     * Chooses the session request or basic OAuth by login state, and both send the app version as
     * build. A failed session request is retried with basic OAuth by mMenuListener.
     */
    protected void loadSideMenuContentFromWeb() {
        // get the current menu from the api
        /**
         * Get application current build
         */
        String currentBuild = null;
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // The version name comes from this app's own package info.
        currentBuild = pInfo.versionName;
        /**
         * logged in users load the menu with their session
         */
        if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
            HttpsAsyncTask menuTask = new HttpsAsyncTask(this, "https://api.service.example/webservice/menu/get_v3/",
                    HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                    new MenuParser(getApplicationContext()), mMenuListener);
            if (currentBuild != null) {
                menuTask.addParam("build", currentBuild);
            }
            menuTask.execute();
        } else {
            HttpsAsyncTask menuTaskBasic = new HttpsAsyncTask(this, "https://api.service.example/webservice/menu/get_v3/",
                    HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                    new MenuParser(getApplicationContext()), mMenuListenerBasic);
            if (currentBuild != null) {
                menuTaskBasic.addParam("build", currentBuild);
            }
            menuTaskBasic.execute();
        }
    }

    /**
     * Runs in the background. The old menu is deleted and the new one saved only if the delete did
     * not return -1. Exceptions are logged and their message put on the result, which
     * mSaveMenuTask ignores.
     */
    protected void saveMenuItemsToDB(final ArrayList<SideMenuCategory> items) {
        BasicAsyncTask saveTask = new BasicAsyncTask(new RunnableTask() {

            @Override
            public TaskResult executeTask() {
                TaskResult mResult = new TaskResult();
                try {
                    // delete first
                    if (DatabaseProcessor.getIntance(getApplicationContext()).deleteMenu() != -1) {
                        mResult.setData(DatabaseProcessor.getIntance(getApplicationContext()).saveMenu(items));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mResult.message = e.getMessage();
                }
                return mResult;
            }
        }, mSaveMenuTask);

        saveTask.execute();

    }

    /**
     * Responsible for populating side menu with items
     *
     * @param categories menu categories to show
     * @param isSideMenu unused
     */
    protected void populateSideMenu(ArrayList<SideMenuCategory> categories,
                                    boolean isSideMenu) {

        // dynamically inflate the side menu item and populate views

        LayoutInflater inflater = getLayoutInflater();
        // main_scroll_view is the drawer container; rows are appended to whatever it already
        // holds.
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_scroll_view);
        // Sum of badges across all categories, pushed to the launcher icon at the end.
        int totalBadgesCount = 0;
        for (int i = 0; i < categories.size(); i++) {
            SideMenuCategory menuCategory = categories.get(i);

            // inflate menu category
            View categoryMenu = inflater
                    .inflate(R.layout.side_menu_category_item, null);

            // add category and the click listener into it
            TextView categoryShow = (TextView) categoryMenu
                    .findViewById(R.id.category_title);
            // Each category gets a header row even when it has no options.
            categoryShow.setText(menuCategory.title);
            RelativeLayout menuTitle = (RelativeLayout) categoryMenu
                    .findViewById(R.id.lyt_menu_title);
            // The category id is set as the row's tag; the click listener itself finds the options
            // through the parent layout, not the tag.
            menuTitle.setOnClickListener(mCategoryClickListener);
            menuTitle.setTag(menuCategory.id);

            // Category id 99 is drawn as white text on dark red.
            if (menuCategory.id.equals("99")) {
                categoryShow.setTextColor(this.getResources().getColor(
                        R.color.white));
                categoryShow.setBackgroundColor(this.getResources().getColor(
                        R.color.dark_red));
            }

            // get the inner container to add child element
            LinearLayout childLayout = (LinearLayout) categoryMenu
                    .findViewById(R.id.category_child_container);

            // now add each menu option to category
            int totalBadges = 0;
            ArrayList<SideMenuOption> optionsList = menuCategory.getOptionsList();
            // A category without an options list gets no children and a hidden badge.
            if (optionsList != null) {

                for (int j = 0; j < optionsList.size(); j++) {

                    SideMenuOption option = optionsList.get(j);

                    // inflate sideMenu child
                    View sideMenuChild = inflater
                            .inflate(R.layout.side_menu_category_child, null);
                    sideMenuChild.setVisibility(View.VISIBLE);
                    // The option is the tag on both the row and its checkbox, read back by
                    // mMenuChildClickListener and mMenuCheckBoxListener.
                    sideMenuChild.setTag(option);
                    sideMenuChild.setOnClickListener(mMenuChildClickListener);

                    // child container
                    TextView child = (TextView) sideMenuChild
                            .findViewById(R.id.submenu_title);
                    child.setText(option.title);

                    // add check box
                    final CheckBox cb = (CheckBox) sideMenuChild
                            .findViewById(R.id.check_box);

                    // Layouts without an imageview skip the icon.
                    ImageView icon = (ImageView) sideMenuChild.findViewById(R.id.imageview);
                    if (icon != null)
                        imageLoader.displayImage(option.icon_url, icon, options);

                    cb.setVisibility(View.VISIBLE);
                    // isChecked says whether the option is on the home screen, as written by
                    // updateMenuCheckState.
                    cb.setChecked(option.isChecked);
                    cb.setOnClickListener(mMenuCheckBoxListener);
                    cb.setTag(option);

                    // add view to the child layout
                    childLayout.addView(sideMenuChild);

                    // badge
                    TextView tvBadgeCount = (TextView) sideMenuChild.findViewById(R.id.tv_child_badge);
                    // A badge counts only when include_badges is set and count is positive.
                    // Example: options with counts 2 and 3 give their category a badge of 5; with
                    // another category holding 1, the launcher gets 6.
                    if (option.badges.include_badges && option.badges.count > 0) {
                        tvBadgeCount.setVisibility(View.VISIBLE);
                        tvBadgeCount.setText("" + option.badges.count);

                        // The category sum and the overall sum grow together.
                        totalBadges = totalBadges + option.badges.count;
                        totalBadgesCount = totalBadgesCount + option.badges.count;
                    } else {
                        tvBadgeCount.setVisibility(View.GONE);
                    }
                } //end child view
            }

            //category badges
            TextView tvParentBadgeCount = (TextView) categoryMenu.findViewById(R.id.tv_parent_badge);
            // A category whose options add up to zero hides its badge.
            if(totalBadges > 0){
                tvParentBadgeCount.setVisibility(View.VISIBLE);
                tvParentBadgeCount.setText("" + totalBadges);
            } else {
                tvParentBadgeCount.setVisibility(View.GONE);
            }

            // now add the inflated view to the scroll view container
            mainLayout.addView(categoryMenu);
        }
        // Applied after all categories, so a menu with no badges sets the launcher count to 0.
        ShortcutBadger.applyCount(this, totalBadgesCount);
    }

    /**
     * Seeds the home screen defaults from the menu. It walks every option of every category and
     * keeps the ones whose id is in the logged-in or logged-out default list from MenuParser, in
     * menu order, up to HOME_MENU_MAX_ITEMS_COUNT.
     */
    protected void updateHomeMenuFragment(ArrayList<SideMenuCategory> menuItems) {
        ArrayList<SideMenuOption> selectedItems = new ArrayList<SideMenuOption>();
        String[] checkedOptions = null;
        // Logged-out and logged-in users use different default id lists.
        if (!UserManager.getInstance(HomeActivity.this).isLoggedIn()) {
            checkedOptions = MenuParser.CheckedID;
        } else {
            checkedOptions = MenuParser.CheckedIdRegistered;
        }
        // start the looping and get the selected options
        outer:
        for (int i = 0; i < menuItems.size(); i++) {
            // Each category must carry a non-null options list here.
            for (int j = 0; j < menuItems.get(i).getOptionsList().size(); j++) {
                for (int k = 0; k < checkedOptions.length; k++) {
                    // Ids match ignoring case, and an id listed twice among the defaults adds the
                    // same option twice.
                    if (menuItems.get(i).getOptionsList().get(j).id
                            .equalsIgnoreCase(checkedOptions[k])) {

                        if (selectedItems.size() < AppCacheManager.HOME_MENU_MAX_ITEMS_COUNT) {
                            selectedItems.add(menuItems.get(i).getOptionsList()
                                    .get(j));
                        } else {
                            // Breaking to the outer label ends all three loops at once.
                            break outer;
                        }
                    }
                }
            }
        }

        AppCacheManager manager = AppCacheManager
                .getInstance(getApplicationContext());
        // The defaults are seeded only when no home options are cached, so the user's choice and
        // order stay. Sort orders are 0..n-1 in selection order.
        if (!manager.getHomeScreenOptions().isEmpty()) {
            // The cache already holds options, so none are added and the existing order stays.
            selectedItems.clear();
        }

        // now pass this data to home screen fragment
        for (int i = 0; i < selectedItems.size(); i++) {
            SideMenuOption item = selectedItems.get(i);
            HomeScreenOption option = new HomeScreenOption(item.toJSON());
            option.setSortOrder(i);
            manager.addHomeMenuOption(option);
        }

        // now check the current fragment if its home fragment then
        // update
        if (mCurrentFragment != null) {
            // Lets the visible fragment redraw from the updated cache.
            mCurrentFragment.onUpdate();
        }
    }

    /**
     * Binds the header, footer and drawer buttons and the points views. It must run before
     * loadFragment, because manipulatePoints sets lytTotalPoints, which loadFragment reads.
     */
    private void initViews() {

        {// drawer menu related
            // Both menu buttons open the drawer from the start edge.
            findViewById(R.id.btnMenu).setOnClickListener(view -> sm.openDrawer(GravityCompat.START));
            findViewById(R.id.btnMenu_bottom).setOnClickListener(view -> sm.openDrawer(GravityCompat.START));
        }

        header_logo = (ImageView) findViewById(R.id.im_autocenter);
        headerTop = (RelativeLayout) findViewById(R.id.headerTop);
        headerbottom = (RelativeLayout) findViewById(R.id.headerBottom);

        tv_centerName = (TextView) findViewById(R.id.tv_center_name);
        tv_centerAddress = (TextView) findViewById(R.id.tv_center_address);

        call_image = (ImageView) findViewById(R.id.im_call_center);
        // The name and address views sit inside lyt_centerinfo, whose click shows the full store
        // address.
        call_image.setOnClickListener(this);

        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.home_bottom).setOnClickListener(this);

        findViewById(R.id.lyt_centerinfo).setOnClickListener(this);
        header_logo.setOnClickListener(this);

        // initialisation for points
        manipulatePoints();
    }

    /**
     * Main dispatch for menu options coming from the drawer, notifications and reminder popups.
     * The drawer closes first even when the option is null. Options behind login go through
     * validateLoginAndCenter or a login prompt; the rest open directly.
     */
    @Override
    public void loadFragmentWithMenuOption(SideMenuOption option) {
        // closing drawer
        closeDrawer();

        if (option == null)
            return;

        // reducing the badge count
        if (option.badges.include_badges && option.badges.count > 0) {
            // Opening a badged option reports the view to the server; its completion reloads the
            // drawer so the badge drops.
            doBadgeUserView(option.id);
        }

        // Option ids are numeric strings; an id that is not an integer makes parseInt throw.
        int optionID = Integer.parseInt(option.id);

        // Id 0 does nothing beyond closing the drawer and the badge report.
        if (optionID == 0) {
            return;
        }

        if (optionID == 1) {
            goToAboutUsFragment();
        } else if (optionID == 2) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 3) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 4) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 5) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 6) {
            goToAvaialbeServicesFragment();
        } else if (optionID == 7) {
            goToSpecialsFragment();
        } else if (optionID == 8) {
            goToPeaceOfMindWarrety();
        } else if (optionID == 9) {
            goToMyACWebsiteFragment();
        } else if (optionID == 10) {
            goToCustomerSurveyFragment();
        } else if (optionID == 11) {
            goToVehiclesSetupFragment(AddVehicleListFragment.FROM_MAINTANCE);
        } else if (optionID == 12) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 13) {
            // Options 13, 14, 18 and 60 check login only, not whether a store is selected.
            if (!UserManager.getInstance(this).isLoggedIn()) {
                confirmRegistrationDialog(this).show();
                return;
            }
            goToMyDocumentsActivity();
        } else if (optionID == 60) {
            if (!UserManager.getInstance(this).isLoggedIn()) {
                confirmRegistrationDialog(this).show();
                return;
            }
        } else if (optionID == 14) {
            if (!UserManager.getInstance(this).isLoggedIn()) {
                confirmRegistrationDialog(this).show();
                return;
            }
            MyVehicleListFragment fragment = new MyVehicleListFragment();
            loadFragment(fragment, null, true);
        } else if (optionID == 15) {
            goToFindMyCarActivity();
        } else if (optionID == 16) {
            goToDashBoardLightsFragment();
        } else if (optionID == 17) {
            goToEmergencyAlertsActivity();
        } else if (optionID == 18) {
            if (!UserManager.getInstance(this).isLoggedIn()) {
                confirmRegistrationDialog(this).show();
                return;
            }
            goToAccidentReportFragment();
        } else if (optionID == 19) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 20) {
            goToAccidentTipsFragment();
        } else if (optionID == 21) {
            goToAutoServiceTipsFragment();
        } else if (optionID == 41) {
            goToMotoRistHelpFragment();
        } else if (optionID == 23) {
            goToTelematicsFragment();
        } else if (optionID == 24) {
            goToFaqsFragment();
        } else if (optionID == 25) {
            goToVirtualAdvisorFormFragment();
        } else if (optionID == 26) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 27) {
            goToFindAutoCenterFragment();
        } else if (optionID == 28) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 29) {
            // The instructions screen is loaded here directly, with no login check.
            NapaBaseFragment fragment = new AppInstructionsFragment();
            loadFragment(fragment, null, true);
        } else if (optionID == 30) {
            goToRateThisApp();
        } else if (optionID == 31) {
            goToShareApp();
        } else if (optionID == 32) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 33) {
            goToCoprateFeedbackFragment();
        } else if (optionID == 34) {
            goToPrivacyPolicyFragment(false);
        } else if (optionID == 35) {
            NapaBaseFragment fragment = new TermsOfServiceFragment();
            // Terms of service passes false, so the current back stack is kept under it.
            loadFragment(fragment, "", false);
        } else if (optionID == 22) {

            // Opens the service list in mode 2 with the option's title.
            goToPremitiveMaintainceFragment(option.title, option.feed_url);
        } else if (optionID == 42) {
            goToRepairEstimator();
        } else if (optionID == 44) {
            goToRegistrationFragment();
        } else if (optionID == 45) {
            appFeedback();
        } else if (optionID == 47) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 1002) {
            // Ids 1002 to 1012 open the option's web_url in a WebViewFragment with its own header
            // hidden.
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1003) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1004) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1005) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1006) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1007) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1008) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1009) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1010) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1011) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1012) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(option.title);
            fragment.setUrl(option.web_url);
            fragment.showHeader(false);
            loadFragment(fragment, null, true);
        } else if (optionID == 1014) {
            // Loaded with false, so the back stack under it is kept.
            FragmentCustomerContact fragment = new FragmentCustomerContact();
            loadFragment(fragment, null, false);
        } else if (optionID == 1015) {
            RequestsFragment fragment = new RequestsFragment();
            loadFragment(fragment, null, true);
        } else if (optionID == 98) {
            validateLoginAndCenter(optionID);
        } else if (optionID == 58) {
            UserGuideFragment fragment = new UserGuideFragment();
            loadFragment(fragment, null, false);
        } else if (optionID == 1013) {
            NapaBaseFragment fragment = new MenuBoardFragment();
            loadFragment(fragment, null, false);
        } else if (optionID == 59) {
            NapaBaseFragment fragment = new FragmentFollowNapa();
            loadFragment(fragment, null, false);
        } else if (optionID == 99999) {
            // Logout posts to the option's feed_url; mOnLogoutListener clears local state only if
            // it succeeds.
            onLogout(option.feed_url);
        } else if (optionID == 62) {
            RedeemPointsFragment fragment = new RedeemPointsFragment();
            // The redeem screen starts from the total currently shown in the header counter.
            fragment.setTotalPoints(getTotalPointsString());
            loadFragment(fragment, "", false);
        } else if (optionID == 63) {
            loadFragment(new PunchCardV2Fragment(), "", true);
        } else if (optionID == 64) {
            loadFragment(new GiftCardsFragment(), "", true);
        } else if (optionID == 65) {
            loadFragment(new MyPointsFragment(), "", true);
        } else if (optionID == 68) {
            // Asks the server first; its listener picks which rebates screen opens.
            checkRebateRegistered();
        } else if (optionID == 67) {
            // Opens the service list in mode 1 with the option's title.
            ServiceAssistanceListFragment fragment = new ServiceAssistanceListFragment();
            fragment.setData(option.title, "1");
            loadFragment(fragment, null, true);
        }

    }

    /**
     * Writes an option's home-screen tick to SQLite on a background task. Errors are swallowed, so
     * the AppCacheManager change made by the caller stands even if the database write fails.
     */
    public void updateMenuCheckState(final String optionID,
                                     final boolean isChecked) {
        BasicAsyncTask markupdateTask = new BasicAsyncTask(new RunnableTask() {

            @Override
            public TaskResult executeTask() {
                TaskResult result = new TaskResult();
                try {
                    DatabaseProcessor.getIntance(getApplicationContext())
                            .updateMenuCheckState(optionID, isChecked);
                } catch (Exception e) {
                }
                return result;
            }
        }, mCheckUpdateListener);
        markupdateTask.execute();
    }

    /**
     * Handles clicks on views that register this activity: the header call button, the center info
     * block, the logo, both home buttons and any drawer views with the ids listed below.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_call_center) {
            // With a store email the user chooses call or email; without one the store phone is
            // dialled directly when the device has telephony.
            if (store != null) {
                if (store.primary_email != null) {
                    confirmCallDialog(store);
                } else if (getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_TELEPHONY)) {
                    try {
                        // Cleared before leaving for the dialer, so returning skips one profile
                        // reload.
                        reLoadUserInfo = false;
                        Intent callIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("tel:" + store.main_phone));
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        // A device that reports telephony but has no app for the tel URI ends up
                        // here.
                        UtilsMethods.showAlertDialog(this, "We are sorry but your device does not support this.").show();
                    }
                } else {
                    UtilsMethods.showAlertDialog(this, "We are sorry but your device does not support this.").show();
                }
            }

        } else if (v.getId() == R.id.lyt_centerinfo) {
            // popup the alert dialog to view complete detail of store
            if (store != null) {
                // The message holds HTML tags for a bold store name and line breaks before the
                // address.
                AlertDialog.Builder builder = UtilsMethods.showAlertDialog(this,
                        "<b>" + store.storeName + "</b><br/><br/>"
                                + store.address1 + " " + store.city + ", "
                                + store.stateName + " " + store.zipCode);
                builder.show();
            }
        } else if (v.getId() == R.id.menu_option_registration) {
            goToRegistrationFragment();
        } else if (v.getId() == R.id.menu_option_my_vehicles_documents) {
            validateLoginAndCenter(R.id.menu_option_my_vehicles_documents);
        } else if (v.getId() == R.id.menu_option_emergency_responder) {
            goToEmergencyAlertsActivity();
        } else if (v.getId() == R.id.menu_option_find_my_car) {
            goToFindMyCarActivity();
        } else if (v.getId() == R.id.menu_option_about_us) {
            goToAboutUsFragment();
        } else if (v.getId() == R.id.menu_option_contact_us) {
            validateLoginAndCenter(R.id.menu_option_contact_us);
        } else if (v.getId() == R.id.menu_option_ask_mechanic) {
            validateLoginAndCenter(R.id.menu_option_ask_mechanic);
        } else if (v.getId() == R.id.menu_option_accident_report) {
            validateLoginAndCenter(R.id.menu_option_accident_report);
            closeDrawer();
        } else if (v.getId() == R.id.menu_option_my_vehicles_setup) {
            validateLoginAndCenter(R.id.menu_option_my_vehicles_setup);
        } else if (v.getId() == R.id.menu_option_privacy_policy) {
            goToPrivacyPolicyFragment(false);
        } else if (v.getId() == R.id.menu_option_app_instructions) {
            UserGuideFragment fragment = new UserGuideFragment();
            loadFragment(fragment, null, true);
        } else if (v.getId() == R.id.side_category_auto_center) {
            // The fixed drawer categories toggle their own containers; unlike
            // mCategoryClickListener they do not collapse each other.
            View v2 = findViewById(R.id.side_menu_category_auto_center_options_container);
            if (v2.getVisibility() == View.VISIBLE) {
                v2.setVisibility(View.GONE);
            } else {
                v2.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.side_category_my_vehicles) {
            View v2 = findViewById(R.id.side_menu_category_my_vehicles_options_container);
            if (v2.getVisibility() == View.VISIBLE) {
                v2.setVisibility(View.GONE);
            } else {
                v2.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.side_category_preferences) {
            View v2 = findViewById(R.id.side_menu_category_preferences_options_container);
            // After opening the preferences or utilities category, the drawer scrolls to the
            // bottom half a second later so the revealed options come into view.
            smScroll = (ScrollView) findViewById(R.id.scrollView1);
            if (v2.getVisibility() == View.VISIBLE) {
                v2.setVisibility(View.GONE);
            } else {
                v2.setVisibility(View.VISIBLE);
                smScroll.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        smScroll.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }
        } else if (v.getId() == R.id.side_category_resource_center) {
            View v2 = findViewById(R.id.side_menu_category_resource_center_options_container);
            if (v2.getVisibility() == View.VISIBLE) {
                v2.setVisibility(View.GONE);
            } else {
                v2.setVisibility(View.VISIBLE);
            }
        }
        else if (v.getId() == R.id.side_category_utilities) {
            View v2 = findViewById(R.id.side_menu_category_utilities_options_container);
            smScroll = (ScrollView) findViewById(R.id.scrollView1);
            if (v2.getVisibility() == View.VISIBLE) {
                v2.setVisibility(View.GONE);
            } else {
                v2.setVisibility(View.VISIBLE);
                smScroll.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        smScroll.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }

        } else if (v.getId() == R.id.menu_option_my_info) {
            validateLoginAndCenter(R.id.menu_option_my_info);
        } else if (v.getId() == R.id.menu_option_share_app) {
            goToShareApp();
        } else if (v.getId() == R.id.menu_option_specials) {
            goToSpecialsFragment();
        } else if (v.getId() == R.id.menu_option_my_ac_website) {
            validateLoginAndCenter(R.id.menu_option_my_ac_website);
        } else if (v.getId() == R.id.menu_option_customer_survey) {
            goToCustomerSurveyFragment();
        } else if (v.getId() == R.id.menu_option_telematics) {
            goToTelematicsFragment();
        } else if (v.getId() == R.id.menu_option_faqs) {
            goToFaqsFragment();
        } else if (v.getId() == R.id.menu_option_virtual_advisor_form) {
            goToVirtualAdvisorFormFragment();
        } else if (v.getId() == R.id.menu_option_dash_board_lights) {
            goToDashBoardLightsFragment();
        } else if (v.getId() == R.id.menu_option_find_my_shop) {
            validateLoginAndCenter(R.id.menu_option_find_my_shop);
        } else if (v.getId() == R.id.menu_option_make_appointment) {
            validateLoginAndCenter(R.id.menu_option_make_appointment);
        } else if (v.getId() == R.id.menu_option_my_required_maintenance) {
            validateLoginAndCenter(R.id.menu_option_my_required_maintenance);
        } else if (v.getId() == R.id.menu_option_service_history) {
            validateLoginAndCenter(R.id.menu_option_service_history);
        } else if (v.getId() == R.id.menu_option_find_change_store) {
            validateLoginAndCenter(R.id.menu_option_find_change_store);
        } else if (v.getId() == R.id.menu_option_store_feedback) {
            validateLoginAndCenter(R.id.menu_option_store_feedback);
        } else if (v.getId() == R.id.menu_option_available_services) {
            goToAvaialbeServicesFragment();
        } else if (v.getId() == R.id.menu_option_roadside_assistance) {
            goToRoadAssistanceFragment();
        } else if (v.getId() == R.id.menu_option_accident_tips) {
            goToAccidentTipsFragment();
        } else if (v.getId() == R.id.menu_option_auto_service_tips) {
            goToAutoServiceTipsFragment();
        } else if (v.getId() == R.id.menu_option_motorist_help) {
            goToMotoRistHelpFragment();
        } else if (v.getId() == R.id.menu_option_corporate_feedback) {
            goToCoprateFeedbackFragment();
        } else if (v.getId() == R.id.menu_option_preventive_maintainance) {
            // The tag is only checked for presence; the screen gets no title.
            final SideMenuOption option = (SideMenuOption) v.getTag();
            if (option != null) {
                goToPremitiveMaintainceFragment(null, null);
            }
        } else if (v.getId() == R.id.menu_option_notification_setup) {
            goToNotificationSetupFragment();
        } else if (v.getId() == R.id.menu_option_repair_estimator) {
            goToRepairEstimator();
        } else if (v.getId() == R.id.menu_option_peace_of_mind_warranty) {
            goToPeaceOfMindWarrety();
        } else if (v.getId() == R.id.menu_option_terms_of_service) {
            TermsOfServiceFragment fragment = new TermsOfServiceFragment();
            loadFragment(fragment, "", false);
        } else if (v.getId() == R.id.home) {
            // Both home buttons and the logo open a fresh home screen over a cleared back stack.
            goToHomeFragment();
        } else if (v.getId() == R.id.home_bottom) {
            goToHomeFragment();
        } else if (v.getId() == R.id.im_autocenter) {
            goToHomeFragment();
        } else if (v.getId() == R.id.menu_option_rate_this_app) {
            goToRateThisApp();
        }
    }

    /**
     * Gate for options that need a logged-in user with a selected store. Logged out shows the
     * login prompt, no store shows the store prompt, and otherwise the option id picks the screen.
     * Ids without a branch do nothing.
     */
    private void validateLoginAndCenter(int menuOption) {
        {
            if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
                if (UserManager.getInstance(getApplicationContext())
                        .isStoreavailable()) {

                    if (menuOption == 9) {
                        goToMyACWebsiteFragment();
                    } else if (menuOption == 32) {
                        goToSotoreFeedbackFragment();
                    } else if (menuOption == 47) {
                        // Id 47 asks whether to rate the shop or read its reviews.
                        showReviewSelectionPopup();
                    } else if (menuOption == 98) {
                        goToPremiumOfferFragment();
                    } else if (menuOption == 2) {
                        goToContactUsFragment();
                    } else if (menuOption == 3) {
                        MyVehicleListFragment fragment = new MyVehicleListFragment();
                        loadFragment(fragment, null, true);
                    } else if (menuOption == 4) {
                        goToFindMyShopFragment();
                    } else if (menuOption == 5) {
                        goToAskMechanicFragment();
                    } else if (menuOption == 6) {
                        goToAvaialbeServicesFragment();
                    } else if (menuOption == 11) {
                        goToVehiclesSetupFragment(AddVehicleListFragment.FROM_MAINTANCE);
                    } else if (menuOption == 12) {
                        goToServicesHistoryFragment();
                    } else if (menuOption == 13) {
                        goToMyDocumentsActivity();
                    } else if (menuOption == 14) {
                        MyVehicleListFragment fragment = new MyVehicleListFragment();
                        loadFragment(fragment, null, true);
                    } else if (menuOption == 18) {
                        goToAccidentReportFragment();
                    } else if (menuOption == 19) {
                        goToRoadAssistanceFragment();
                    } else if (menuOption == 20) {
                        goToAccidentTipsFragment();
                    } else if (menuOption == 21) {
                        goToAutoServiceTipsFragment();
                    } else if (menuOption == 26) {
                        goToMyInfoFragment();
                    } else if (menuOption == 27) {
                        goToFindAutoCenterFragment();
                    } else if (menuOption == 28) {
                        goToNotificationSetupFragment();
                    }
                } else {
                    // Logged in but with no store: the user is asked to pick a center.
                    confirmAutoCenterDialog(this).show();
                }
            } else {
                confirmRegistrationDialog(this).show();
            }
        }
    }

    /**
     * Added on top of the current fragment instead of replacing it, after the back stack is
     * cleared.
     */
    private void goToPremiumOfferFragment() {
        PremiumOffersGetFragment fragment = new PremiumOffersGetFragment();
        addFragment(fragment, null, true);
    }

    private void goToSotoreFeedbackFragment() {
        loadFragment(new StoreFeedBackFragment(), null, true);
    }

    private void goToServicesHistoryFragment() {
        loadFragment(new ServiceHistoryListFragmentUpdated(), null, true);
    }

    private void goToCoprateFeedbackFragment() {
        loadFragment(new CoporateFeedBackFragment(), null, true);
    }

    private void goToMotoRistHelpFragment() {
        loadFragment(new MotoristHelpFragment(), null, true);
    }

    private void goToRegistrationFragment() {
        loadFragment(new RegisterFragment(), null, true);
    }

    private void goToPeaceOfMindWarrety() {
        loadFragment(new PeaceOfMindWarrentyFragment(), null, true);
    }

    private void goToRateThisApp() {
        loadFragment(new RateThisAppFragment(), null, true);
    }

    private void goToHomeFragment() {
        loadHomeFragment();
    }

    /**
     * Clears the back stack down to its root, then loads a new HomeFragment, which also becomes
     * mHomeFragment.
     */
    @Override
    public void loadHomeFragment() {
        clearFragmentBackStack();
        HomeFragment fragment = new HomeFragment();

        loadFragment(fragment, null, true);
    }

    private void goToSpecialsFragment() {
        SpecialsFragment fragment = new SpecialsFragment();
        loadFragment(fragment, null, true);
    }

    private void goToFindMyCarActivity() {
        FindMyCarFragment fragment = new FindMyCarFragment();
        loadFragment(fragment, null, true);
    }

    /**
     * Only the first-launch path passes the isFirstLaunch argument, so the screen knows it opened
     * at first start.
     */
    private void goToPrivacyPolicyFragment(boolean fromSplashScreen) {
        NapaBaseFragment fragment = new PrivacePolicyFragment();
        if (fromSplashScreen) {
            /**
             * Flag the first launch for the fragment
             */

            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirstLaunch", true);
            fragment.setArguments(bundle);
        }
        loadFragment(fragment, null, true);
    }

    private void goToAccidentTipsFragment() {
        AccidentTipsFragment fragment = new AccidentTipsFragment();
        loadFragment(fragment, null, true);
    }

    private void goToVehiclesSetupFragment(int origin) {
        Bundle args = new Bundle();
        // origin tells AddVehicleListFragment which flow opened it.
        args.putInt("origin", origin);

        NapaBaseFragment fragment = new AddVehicleListFragment();
        fragment.setArguments(args);

        loadFragment(fragment, null, true);
    }

    private void goToMakeAppointmentFragment() {
        loadFragment(new MakeAppointmentFragment(), null, true);
    }

    private void goToRoadAssistanceFragment() {

        NapaBaseFragment fragment = new RoadSideAissitanceFragment();
        loadFragment(fragment, null, true);
    }

    private void goToContactUsFragment() {
        loadFragment(new ContactUsFragment(), null, true);
    }

    private void goToAboutUsFragment() {
        loadFragment(new AboutUsFragment(), null, true);
    }

    private void goToAutoServiceTipsFragment() {

        AutoServiceTipsFragment fragment = new AutoServiceTipsFragment();
        loadFragment(fragment, null, true);
    }

    /**
     * Makes the home icons rebuild and refreshes the current fragment; when both fields hold the
     * same instance, onUpdate runs twice.
     */
    protected void updateCurrentFragment() {
        if (mHomeFragment != null) {
            ((HomeFragment) mHomeFragment).viewsAdded = false;
            mHomeFragment.onUpdate();
        }
        if (mCurrentFragment != null) {
            mCurrentFragment.onUpdate();
        }
    }

    private void goToAccidentReportFragment() {
        loadFragment(new AccidentReportsListingFragment(), null, true);
    }

    private void goToAskMechanicFragment() {
        AskMechanicListingFragment fragment = new AskMechanicListingFragment();
        loadFragment(fragment, null, true);
    }

    private void goToServiceAssistanceFragment() {

        ServiceAssistanceListFragment fragment = new ServiceAssistanceListFragment();
        loadFragment(fragment, null, true);
    }

    private void goToDashBoardLightsFragment() {
        DashboardLightsFragment fragment = new DashboardLightsFragment();
        loadFragment(fragment, null, true);
    }

    private void goToEmergencyAlertsActivity() {
        EmergencyAlertsListFragment fragment = new EmergencyAlertsListFragment();
        loadFragment(fragment, null, true);
    }

    /**
     * Guards the documents list behind login even when the caller has checked already.
     */
    private void goToMyDocumentsActivity() {
        // start menu option document activity
        if (!UserManager.getInstance(HomeActivity.this).isLoggedIn()) {
            confirmRegistrationDialog(this).show();
            return;
        }
        goToViewDocumentsFragment();
    }

    public void goToViewDocumentsFragment() {
        loadFragment(new DocumentsListFragment(), null, true);
    }

    /**
     * Replaces the container's content with fragment and records the change on the back stack
     * under tag. The back stack is cleared first only when clearBackStack is true and the current
     * fragment's shouldClearBackStack agrees. The points counter is shown to logged-in users and
     * hidden otherwise.
     */
    @Override
    public void loadFragment(NapaBaseFragment fragment, String tag,
                             boolean clearBackStack) {

        if (mCurrentFragment != null) {
            if (mCurrentFragment.shouldClearBackStack() && clearBackStack) {
                clearFragmentBackStack();
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(tag);

        // commitAllowingStateLoss does not throw when called after the state has been saved. The
        // transaction is skipped while finishing, but mCurrentFragment is still updated below.
        if (!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Recorded even when the commit was skipped.
        mCurrentFragment = fragment;
        if (mCurrentFragment instanceof HomeFragment) {
            mHomeFragment = mCurrentFragment;
        }

        // Checked on every load so the counter follows login and logout.
        if (UserManager.getInstance(this).isLoggedIn()) {
            if (lytTotalPoints.getVisibility() == View.GONE) {
                lytTotalPoints.setVisibility(View.VISIBLE);
            }
        } else {
            lytTotalPoints.setVisibility(View.GONE);
        }
    }

    /**
     * Like loadFragment, but adds on top so the previous fragment stays underneath, and
     * clearBackStack alone decides whether the back stack is cleared.
     */
    @Override
    public void addFragment(NapaBaseFragment fragment, String tag,
                            boolean clearBackStack) {

        if (clearBackStack) {
            clearFragmentBackStack();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(tag);

        if (!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }

        mCurrentFragment = fragment;
        if (mCurrentFragment instanceof HomeFragment) {
            mHomeFragment = mCurrentFragment;
        }

        if (UserManager.getInstance(this).isLoggedIn()) {
            if (lytTotalPoints.getVisibility() == View.GONE) {
                lytTotalPoints.setVisibility(View.VISIBLE);
            }
        } else {
            lytTotalPoints.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatch for home screen icons by option id. It mostly mirrors loadFragmentWithMenuOption
     * but does no badge report and does not close the drawer; ids with no case do nothing.
     */
    @Override
    public void loadFragment(int option, String tag, boolean clearBackStack) {

        switch (option) {
            case 1:
                break;
            case 2:
                validateLoginAndCenter(option);
                break;
            case 3:
                validateLoginAndCenter(option);
                break;
            case 4:
                validateLoginAndCenter(option);
                break;
            case 5:
                validateLoginAndCenter(option);
                break;
            case 6:
                // show the available service option if selected from icon
                goToAvaialbeServicesFragment();
                break;
            case 7:
                // show the specials option if selected from icon
                goToSpecialsFragment();
                break;
            case 8:
                // show peace of mind warrenty
                goToPeaceOfMindWarrety();
                break;
            case 9:
                // my ac website option
                goToMyACWebsiteFragment();
                break;
            case 10:
                // show customer survey option if selected from icon
                goToCustomerSurveyFragment();
                break;
            case 11:
                // show vehicles setup option if selected from icon
                goToVehiclesSetupFragment(AddVehicleListFragment.FROM_MAINTANCE);
                break;
            case 12:
                validateLoginAndCenter(option);
                break;
            case 13:
                // show my documents
                goToMyDocumentsActivity();
                break;
            case 14:
                // open the menu option of my vehicles
                MyVehicleListFragment fragment = new MyVehicleListFragment();
                loadFragment(fragment, null, true);
                // Returns instead of breaking; nothing follows the switch, so both end the method.
                return;
            case 15:
                goToFindMyCarActivity();
                break;
            case 16:
                goToDashBoardLightsFragment();
                break;
            case 17:
                goToEmergencyAlertsActivity();
                break;
            case 18:
                goToAccidentReportFragment();
                break;
            case 19:
                goToRoadAssistanceFragment();
                break;
            case 20:
                goToAccidentTipsFragment();
                break;
            case 21:
                goToAutoServiceTipsFragment();
                break;
            case 22:
                // Option 22 is looked up in the loaded menu for its title; without a loaded menu
                // nothing opens.
                SideMenuOption option_22 = findSideMenuOption(22);
                if (option_22 != null)
                    goToPremitiveMaintainceFragment(option_22.title,
                            option_22.feed_url);
                break;
            case 23:
                goToTelematicsFragment();
                break;
            case 24:
                goToFaqsFragment();
                break;
            case 25:
                goToVirtualAdvisorFormFragment();
                break;
            case 26:
                // add the fragment to view user's details
                goToMyInfoFragment();
                break;
            case 27:
                goToFindAutoCenterFragment();
                break;
            case 28:
                goToNotificationSetupFragment();
                break;
            case 29:
                AppInstructionsFragment appInstructionFragment = new AppInstructionsFragment();
                loadFragment(appInstructionFragment, null, true);
                break;
            case 30:
                goToRateThisApp();
                break;
            case 31:
                goToShareApp();
                break;
            case 32:
                validateLoginAndCenter(option);
                break;
            case 33:
                goToCoprateFeedbackFragment();
                break;
            case 34:
                // Opens the policy without the first-launch argument.
                NapaBaseFragment privacePolicy = new PrivacePolicyFragment();
                loadFragment(privacePolicy, null, true);
                break;
            case 41:
                goToMotoRistHelpFragment();
                break;
            case 45:
                appFeedback();
                break;
            case 42:
                goToRepairEstimator();
                break;
            case 58:
                loadFragment(new UserGuideFragment(), null, false);
                break;
            case 63:
                loadFragment(new PunchCardV2Fragment(), "", true);
                break;
            case 98:
                validateLoginAndCenter(option);
                break;
            case 67:
                goToServiceAssistanceFragment();
                break;
            case 68:
                checkRebateRegistered();
                break;
            default:
                break;
        }
    }

    /**
     * Linear search over every category and option comparing the id as text: 14 matches "14" but
     * not "014". Returns the first match, or null when no menu is loaded or no option matches.
     */
    public SideMenuOption findSideMenuOption(int id) {

        if (items != null && items.size() != 0) {
            for (SideMenuCategory category : items) {
                for (SideMenuOption subOption : category.getOptionsList()) {
                    if (subOption.id.equals(id + "")) {
                        return subOption;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void popBackStackUpto(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        // The inclusive flag pops the entry named tag as well as everything above it.
        manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * popBackStack only queues a pop, so the count stays the same inside the loop: with 4 entries
     * it queues 3 pops and the root entry remains.
     */
    public void clearFragmentBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount() - 1; i++) {
            manager.popBackStack();
        }
    }

    /**
     * Pops one entry and refreshes mCurrentFragment. The field is not reassigned here, so the
     * refresh goes to the fragment last loaded; for a HomeFragment its views are rebuilt.
     */
    @Override
    public void onBack() {

        FragmentManager manager = getSupportFragmentManager();
        // The pop is queued and runs after this method returns.
        manager.popBackStack();

        if (mCurrentFragment instanceof HomeFragment) {
            ((HomeFragment) mCurrentFragment).viewsAdded = false;
        }

        if (mCurrentFragment != null) {
            mCurrentFragment.onUpdate();
        }
    }

    @Override
    public Location getLocation() {
        // Last location known to LocationAwareActivity; updateHomeScreenDefaultButtons treats null
        // as no location.
        return super.getCurrentLocation();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Restyles the header from the user's store: name, address, logo, footer and background by
     * template. A storeName of the text "null" counts as no store.
     */
    @Override
    public void updateHeader() {

        TextView tempHeader = (TextView) findViewById(R.id.tv_header_temp);

        if (UserManager.getInstance(getApplicationContext()).getUser() != null) {
            // With no user the store is cleared too, so the header falls back to its default look.
            store = UserManager.getInstance(getApplicationContext()).getUser().userStore;
        } else {
            store = null;
        }

        if (store != null
                && !store.storeName.equalsIgnoreCase("null")) {

            tempHeader.setVisibility(View.GONE);
            tv_centerName.setText(store.storeName);

            // Tablets show the address on one line, phones on two.
            if(getResources().getBoolean(R.bool.is_tablet)){
                tv_centerAddress.setText(store.address1 + " " + store.city + ", "
                        + store.stateName + " " + store.zipCode);
            } else {
                tv_centerAddress.setText(store.address1 + "\n" + store.city + ", "
                        + store.stateName + " " + store.zipCode);
            }

            call_image.setVisibility(View.VISIBLE);

            // store_type picks the fallback logo and the footer. A header_logo_path longer than
            // five characters is loaded instead of the fallback; an unknown type always gets the
            // default logo and footer.
            if (store.store_type.equals("auto")) {
                if (store.header_logo_path != null
                        && store.header_logo_path.length() > 5) {
                    imageLoader.displayImage(store.header_logo_path,
                            header_logo, options);
                } else {
                    header_logo.setImageResource(R.drawable.ic_header_auto);
                }
                updateBottomHeader(R.drawable.footer_autocarecenter);

            } else if (store.store_type.equals("truck")) {
                if (store.header_logo_path != null
                        && store.header_logo_path.length() > 5) {
                    imageLoader.displayImage(store.header_logo_path,
                            header_logo, options);
                } else {
                    header_logo.setImageResource(R.drawable.ic_header_truck);
                }
                updateBottomHeader(R.drawable.footer_truckcenter);
            } else if (store.store_type.equals("collision")) {
                if (store.header_logo_path != null
                        && store.header_logo_path.length() > 5) {
                    imageLoader.displayImage(store.header_logo_path,
                            header_logo, options);
                } else {
                    header_logo.setImageResource(R.drawable.ic_header_collision);
                }
                updateBottomHeader(R.drawable.footer_collisioncenter);
            } else {
                header_logo.setImageResource(R.drawable.ic_header_auto);
                updateBottomHeader(R.drawable.footer_autocarecenter);
            }
            // template_id picks the header background; ids not listed fall back to the default
            // bar.
            if (store.template_id == 1)
                headerTop.setBackgroundResource(R.drawable.headerbar);
            else if (store.template_id == 2)
                headerTop.setBackgroundResource(R.drawable.template02_header);
            else if (store.template_id == 3)
                headerTop.setBackgroundResource(R.drawable.template03_header);
            else if (store.template_id == 4)
                headerTop.setBackgroundResource(R.drawable.template04_header);
            else if (store.template_id == 8)
                headerTop.setBackgroundResource(R.drawable.template07_header);
            else if (store.template_id == 7)
                headerTop.setBackgroundResource(R.drawable.template08_header);
            else
                headerTop.setBackgroundResource(R.drawable.headerbar);

        } else {
            headerTop.setBackgroundResource(R.drawable.headerbar);
            call_image.setVisibility(View.GONE);
            tv_centerName.setText("");
            tv_centerAddress.setText("");

            header_logo.setImageResource(R.drawable.ic_header_auto);
            updateBottomHeader(R.drawable.footer_autocarecenter);
            // A token with no store means a logged-in user without a center, so the name turns
            // into a link to the finder. With no token the placeholder header shows instead.
            if (Constants.oauth_token != null) {
                tempHeader.setVisibility(View.GONE);

                //add underline to this text on above header
                SpannableString content = new SpannableString("Select NAPA AutoCare Center");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tv_centerName.setText(content);
                tv_centerName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FindAutoCareFragment findAutoCareFragment = new FindAutoCareFragment();
                        loadFragment(findAutoCareFragment, null, true);
                    }
                });
            } else {
                tempHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on every return. The menu is fetched again when online and reloading is allowed, and a
     * logged-in user's profile is fetched. If reLoadUserInfo was cleared, both are skipped once
     * and the flag reset, which happens only on the logged-in branch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (UtilsMethods.isNetworkConnected(this) && reLoadUserInfo)
            reloadSideMenu();

        if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
            if (reLoadUserInfo) {
                loadUserInfo();
            } else {
                reLoadUserInfo = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Back goes to the current fragment first. If it does not consume it, one entry is popped
     * while more than the root is stacked; with only the root left, the activity finishes. Other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            {
                // let the current fragment handle the back press first
                boolean consumed = false;
                if (mCurrentFragment != null) {
                    consumed = mCurrentFragment.onKeyDown(keyCode, event);
                }

                if (consumed) {
                    return consumed;
                }

                // pop the back stack if more than the root fragment is loaded
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    onBack();
                    return true;
                }

                // else leave the activity
                finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void goToRegisterFragment() {
        loadFragment(new RegisterFragment(), null, true);
    }

    private void goToMyInfoFragment() {
        loadFragment(new MyinfoFragment(), null, true);
    }

    private void goToLoginFragment() {
        loadFragment(new LoginFragment(), null, true);
    }

    /**
     * Does nothing if the shop finder is already current. From the map screen it pops first and
     * loads the finder one second later through mHandler.
     */
    private void goToFindMyShopFragment() {
        if (mCurrentFragment != null
                && mCurrentFragment instanceof FindMyShopFragment) {
            return;
        }
        if (mCurrentFragment instanceof FindAutoCenterMapFragment) {
            onBack();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    FindMyShopFragment fragment = new FindMyShopFragment();
                    loadFragment(fragment, null, true);
                }
            }, 1000);
            return;
        }
        FindMyShopFragment fragment = new FindMyShopFragment();
        loadFragment(fragment, null, true);
    }

    private void goToRepairEstimator() {
        loadFragment(new RepairEstimatorFragment(), null, true);

    }

    private void goToAvaialbeServicesFragment() {
        AvailableServicesFragment fragment = new AvailableServicesFragment();
        loadFragment(fragment, null, true);
    }

    private void goToFindAutoCenterFragment() {
        // Logged-out users get the login prompt instead of the finder.
        if (!UserManager.getInstance(this).isLoggedIn()) {

            confirmRegistrationDialog(this).show();
            return;
        }
        FindAutoCareFragment fragment = new FindAutoCareFragment();
        loadFragment(fragment, null, true);
    }

    /**
     * Opens the service list in mode 2 with the given title.
     */
    private void goToPremitiveMaintainceFragment(String title, String url) {
        ServiceAssistanceListFragment fragment = new ServiceAssistanceListFragment();
        fragment.setData(title, "2");
        loadFragment(fragment, null, true);

    }

    private void goToNotificationSetupFragment() {
        NapaBaseFragment fragment = new NotificationSetupFragment();
        loadFragment(fragment, null, true);
    }

    /**
     * Offers five share channels in a list dialog, in index order: SMS contacts, email contacts,
     * Facebook, Twitter and the system share sheet. The last three try to award share-app points
     * and clear reLoadUserInfo because they leave this screen.
     */
    @SuppressWarnings("deprecation")
    private void goToShareApp() {

        String[] options = {getString(R.string.lbl_sms),
                getString(R.string.lbl_email),
                getString(R.string.lbl_facebook),
                getString(R.string.lbl_twitter), "Others"};

        final ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, options);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Share Via.");
        builder.setAdapter(adp, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                closeDrawer();
                // processing click listener
                if (item == 0) {
                    // Both contact pickers load ContactListFragment; isEmailContact chooses email
                    // contacts over SMS contacts.
                    ContactListFragment fragment = new ContactListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEmailContact", false);
                    fragment.setArguments(bundle);
                    loadFragment(fragment, null, true);
                    return;

                } else if (item == 1) {
                    ContactListFragment fragment = new ContactListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEmailContact", true);
                    fragment.setArguments(bundle);
                    loadFragment(fragment, null, true);

                } else if (item == 2) {
                    awardPoints("share-app");
                    HomeActivity.reLoadUserInfo = false;
                    ShareDialog shareDialog;
                    shareDialog = new ShareDialog(HomeActivity.this);
                    // The Facebook dialog opens only when it can show link content; otherwise the
                    // tap has no visible effect beyond the points request.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                                .setContentUrl(
                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                + getPackageName()))
                                .build();
                        shareDialog.show(shareContent);
                    }

                } else if (item == 3) {
                    awardPoints("share-app");
                    HomeActivity.reLoadUserInfo = false;
                    new TwitterIntegration(HomeActivity.this, null)
                            .authorized();
                } else if (item == 4) {
                    awardPoints("share-app");
                    HomeActivity.reLoadUserInfo = false;

                    // Generic share sheet whose text carries a market link built from the package
                    // name.
                    Intent sendIntent = new Intent();
                    sendIntent
                            .setAction(android.content.Intent.ACTION_SEND);
                    sendIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    "NAPA AutoCare has a new app that gives you everything you need to get the most out of your vehicle!  Download it now from the app market!\n market://details?id="
                                            + getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Logged-in users fetch with their session, others with basic OAuth; mACWebsiteListener opens
     * the result.
     */
    private void goToMyACWebsiteFragment() {
        showLoadingDialog();
        if (UserManager.getInstance(this).isLoggedIn()) {
            HttpsAsyncTask task = new HttpsAsyncTask(
                    getApplicationContext(), "https://api.service.example/webservice/app/website/",
                    HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                    new MyAcWebsiteParser(), mACWebsiteListener);
            task.execute();
        } else {
            HttpsAsyncTask task = new HttpsAsyncTask(
                    getApplicationContext(), "https://api.service.example/webservice/app/website/",
                    HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                    new MyAcWebsiteParser(), mACWebsiteListener);
            task.execute();
        }
    }

    /**
     * Reuses one dialog. It is cancelable, so the user can dismiss it before the request ends.
     */
    public void showLoadingDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(this, "", "Loading...");
            dialog.setCancelable(true);
        } else {
            dialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Dismisses only while showing, so extra calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The first tap fetches the survey with the session; later taps reuse customerSurvey.
     */
    private void goToCustomerSurveyFragment() {

        if (customerSurvey == null) {
            showLoadingDialog();
            new HttpsAsyncTask(getApplicationContext(),
                    "https://api.service.example/webservice/app/csi/",
                    HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                    new CustomerSurveyParser(), mCustomerSurveyListener).execute();

        } else {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(customerSurvey.title);
            fragment.setUrl(customerSurvey.url);
            fragment.setIsCustomerSurvey(true);
            loadFragment(fragment, null, true);
        }

    }

    /**
     * Fetched on every tap, without checking the stored result.
     */
    private void goToTelematicsFragment() {
        showLoadingDialog();
        new HttpsAsyncTask(getApplicationContext(), "https://api.service.example/webservice/app/telematics/",
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                new TelematicsParser(), mTelematicsListener).execute();

    }

    private void goToFaqsFragment() {

        // The first tap fetches the FAQs; later taps reuse faqs.
        if (faqs == null) {
            showLoadingDialog();
            new HttpsAsyncTask(getApplicationContext(), "https://api.service.example/webservice/app/faqs/",
                    HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                    new FaqsParser(), mFaqsListener).execute();

        } else {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(faqs.title);
            fragment.setUrl(faqs.url);
            loadFragment(fragment, null, true);
        }

    }

    private void goToVirtualAdvisorFormFragment() {
        // The first tap fetches the form; later taps reuse virtualAdvisorForm.
        if (virtualAdvisorForm == null) {

            showLoadingDialog();
            new HttpsAsyncTask(getApplicationContext(),
                    "https://api.service.example/webservice/app/virtual_advisor_form/",
                    HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                    new VirtualAdvisorFormParser(),
                    mVirtualAdvisorFormListener).execute();
        } else {
            WebViewFragment fragment = new WebViewFragment();
            fragment.setTitle(virtualAdvisorForm.title);
            fragment.setUrl(virtualAdvisorForm.url);
            loadFragment(fragment, null, true);
        }
    }

    /**
     * Fetches the user profile with the session; all handling is in mUserInfoListner.
     */
    protected void loadUserInfo() {
        new HttpsAsyncTask(this, "https://api.service.example/webservice/user/get/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new UserInfoParser(this), mUserInfoListner).execute();
    }

    /**
     * Login prompt used by gated options. The positive button opens LoginFragment and closes the
     * drawer; the builder is returned, so callers must call show.
     */
    public AlertDialog.Builder confirmRegistrationDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("Please login to use this function")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLoginFragment();
                        closeDrawer();
                    }
                });
    }

    /**
     * Prompt used when a logged-in user has no store. OK opens the center finder and closes the
     * drawer; the builder is returned unshown.
     */
    @Override
    public AlertDialog.Builder confirmAutoCenterDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("Please select your AutoCare Center")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                goToFindAutoCenterFragment();
                                closeDrawer();
                            }
                        });
    }

    /**
     * Returns true only for a logged-in user with a store; otherwise shows the matching prompt and
     * returns false.
     */
    public boolean validateSession() {

        if (UserManager.getInstance(getApplicationContext()).isLoggedIn()) {
            if (UserManager.getInstance(getApplicationContext())
                    .isStoreavailable()) {

                return true;
            } else {
                confirmAutoCenterDialog(this).show();
                return false;
            }
        } else {

            confirmRegistrationDialog(this).show();
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported as a pair, from onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Sets the footer background by template and the footer logo from the store's template_header
     * when present, else from template_footer.
     */
    @Override
    public void updateBottomHeader(int template_footer) {
        // the privacy policy flag only makes the bottom bar visible
        if (template_footer == PrivacePolicyFragment.viewBottomBar) {
            headerbottom.setVisibility(View.VISIBLE);
            return;
        }

        // With no store the default footer background and the given logo are used.
        if (store != null) {
            if (store.template_id == 1)
                headerbottom.setBackgroundResource(R.drawable.template01_footer);
            else if (store.template_id == 2)
                headerbottom.setBackgroundResource(R.drawable.template02_footer);
            else if (store.template_id == 3)
                headerbottom.setBackgroundResource(R.drawable.template03_footer);
            else if (store.template_id == 4)
                headerbottom.setBackgroundResource(R.drawable.template04_footer);
            else if (store.template_id == 8)
                headerbottom.setBackgroundResource(R.drawable.template07_footer);
            else if (store.template_id == 7)
                headerbottom.setBackgroundResource(R.drawable.template08_footer);
            else
                headerbottom.setBackgroundResource(R.drawable.template01_footer);

            if (store.template_header != null) {
                ImageView footerImage = (ImageView) findViewById(R.id.footer_logo);
                imageLoader.displayImage(store.template_header, footerImage,
                        options);
            } else {
                ImageView footerImage = (ImageView) findViewById(R.id.footer_logo);
                footerImage.setImageResource(template_footer);
            }
        } else {
            headerbottom.setBackgroundResource(R.drawable.template01_footer);
            ImageView footerImage = (ImageView) findViewById(R.id.footer_logo);
            footerImage.setImageResource(template_footer);
        }
    }

    /**
     * Lets the user call or email the store. The email body is filled with the user's name and
     * formatted phone only when the phone has at least ten characters and the name is not empty;
     * otherwise only the address is filled.
     */
    @SuppressWarnings("deprecation")
    public void confirmCallDialog(final UserStore stores) {
        String[] options = {"Call",
                getString(R.string.lbl_email)};

        final ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, options);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Make a Selection!");
        builder.setAdapter(adp, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // processing click listener
                if (item == 0) {

                    if (getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_TELEPHONY)) {
                        try {
                            reLoadUserInfo = false;
                            Intent callIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("tel:" + stores.main_phone));
                            startActivity(callIntent);
                        } catch (ActivityNotFoundException e) {
                            UtilsMethods.showAlertDialog(
                                    HomeActivity.this,
                                    "We are sorry but your device does not support this.").show();

                        }
                    } else {
                        UtilsMethods.showAlertDialog(HomeActivity.this,
                                "We are sorry but your device does not support this.").show();

                    }
                    // The call branch returns before dialog.cancel runs.
                    return;
                } else if (item == 1) {

                    reLoadUserInfo = false;
                    String full_text = "";
                    // Requires a logged-in user whose phone and fullName are set.
                    String phone = UserManager.getInstance(HomeActivity.this).getUser().phone;
                    if ((phone.length() > 9) && (UserManager.getInstance(HomeActivity.this).getUser().fullName.length() > 0)) {
                        // Example: 1234567890 becomes (123) 456-7890; any digits after the sixth
                        // stay in the last group.
                        phone = "("
                                + phone.substring(0, 3)
                                + ") "
                                + phone.substring(3, 6)
                                + "-"
                                + phone.substring(6,
                                phone.length());

                        full_text = "\n\n\n"
                                + UserManager.getInstance(HomeActivity.this).getUser().fullName
                                + "\n" + phone;
                        String[] extra = new String[1];
                        // EXTRA_EMAIL takes a String array; concatenating with an empty string
                        // turns a null email into the text "null".
                        extra[0] = stores.primary_email + "";

                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);

                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                extra);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                full_text);
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        emailIntent.setType("message/rfc822");

                        startActivityForResult(
                                Intent.createChooser(emailIntent,
                                        "Choose an Email Client: "), 100);

                    } else {
                        String[] extra = new String[1];
                        extra[0] = stores.primary_email + "";

                        final Intent emailIntent = new Intent(
                                android.content.Intent.ACTION_SEND);

                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                extra);
                        emailIntent.setType("message/rfc822");

                        startActivityForResult(
                                Intent.createChooser(emailIntent,
                                        "Choose an Email Client: "), 100);

                    }

                }
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * sets the listener to the root view for changes
     */
    public void setListnerToRootView() {
        // The content view shrinks when the soft keyboard opens, so its gap to the root view's
        // height measures the keyboard. Example: root 1920 px and content 1100 px gives 820, above
        // 100, so the keyboard counts as shown. isOpened makes each change post only once.
        final View activityRootView = getWindow().getDecorView().findViewById(
                android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) { // if more than 100 pixels, its probably the keyboard
                            if (!isOpened) {
                                mHandler.post(onKeyboardShown);
                            }
                            isOpened = true;
                        } else if (isOpened) {
                            mHandler.post(onKeyboardHide);
                            isOpened = false;
                        }

                    }
                });
    }

    /**
     * Tries to award app-feedback points, then opens an email chooser with a fixed recipient and
     * subject.
     */
    private void appFeedback() {
        awardPoints("app-feedback");
        String[] extra = new String[1];
        extra[0] = "support@mail.example";

        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, extra);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "NAPA App Feedback");
        emailIntent.setType("message/rfc822");
        startActivityForResult(
                Intent.createChooser(emailIntent, "Choose an Email Client: "),
                100);
    }

    /**
     * Both choices add their screen on top after clearing the back stack.
     */
    private void showReviewSelectionPopup() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setTitle(getString(R.string.app_name))
                .setMessage("Please make a selection.")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("Rate My Shop", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentRateShop fragment = new FragmentRateShop();
                        addFragment(fragment, null, true);
                    }

                })
                .setPositiveButton("My Shop Reviews", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReviewsListingFragment fragment = new ReviewsListingFragment();
                        addFragment(fragment, null, true);
                    }
                });
        alertDialog.show();
    }

    /**
     * Yes opens option 14 from the loaded menu; No only closes the dialog.
     */
    private void showRecommendedAvailablePopup() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setTitle(getString(R.string.app_name))
                .setMessage(
                        "You have a Recommended Maintenance reminder available.  Would you like to view it?")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If option 14 has left the menu by then, the call only closes the drawer.
                        loadFragmentWithMenuOption(findSideMenuOption(14));
                    }
                });
        alertDialog.show();
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void showHeaderFooter() {
        headerTop.setVisibility(View.VISIBLE);
        headerbottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHeaderFooter() {
        headerTop.setVisibility(View.GONE);

        headerbottom.setVisibility(View.GONE);
    }

    @Override
    public ArrayList<SideMenuCategory> getSideMenuList() {
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * reduces the side menu item badges
     *
     * @param optionID
     */
    private void doBadgeUserView(String optionID) {
        // The option id becomes the last path segment of the badge view request.
        String url = String.format("https://api.service.example/webservice/user_badges/user_view/%s/", optionID);
        new HttpsAsyncTask(this, url,
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(),
                new AsyncTaskListener() {

                    @Override
                    public void onComplete(TaskResult result) {
                        // now refresh the side menu to reflect change
                        reloadSideMenu();
                    }
                })
                .execute();
    }

    // keeps the latest network connection quality
    private class ConnectionChangedListener
            implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            // Stored in the static field so getConnectionQuality returns the latest value to any
            // caller.
            mConnectionClass = bandwidthState;
        }
    }

    /**
     * Whole days since the saved cached_time, truncated: 15 days and 23 hours gives 15. The stored
     * value must be a decimal millisecond string, as mUserInfoListner writes it.
     */
    private long calculateRecommendedAlertDateDifference() {
        long diff = System.currentTimeMillis() - Long.parseLong(UserData.getStringValue(this,
                "cached_time"));
        return diff / (24 * 60 * 60 * 1000);
    }


    /**
     * Swaps the home screen option between the favourite store and finding an
     * auto center depending on the distance from the store
     */
    private void updateHomeScreenDefaultButtons() {
        // Swaps home option 4 for option 27 when the user is over 25 miles from the store or has
        // none, and 27 back for 4 when under 25 miles. With no login or no location the store is
        // treated as absent.
        AppCacheManager manager = AppCacheManager.getInstance(getApplicationContext());
        if (UserManager.getInstance(HomeActivity.this).isLoggedIn() && getLocation() != null) {
            if (UserManager.getInstance(HomeActivity.this).getUser().userStore != null && !UserManager.getInstance(HomeActivity.this).getUser().userStore.storeName.equalsIgnoreCase("null")) {
                // update my fav center menu options.
                Location favCenterLocation = new Location("");
                // Missing, empty or "null" coordinates become 0, so such a store is measured from
                // latitude 0, longitude 0.
                String latitude = UserManager.getInstance(this).getUser().userStore.latitude;
                if (latitude != null && latitude.length() > 0) {
                    if (latitude.equals("null")) {
                        latitude = "0";
                    }
                } else {
                    latitude = "0";
                }
                String longitude = UserManager.getInstance(this).getUser().userStore.longitude;
                if (longitude != null && longitude.length() > 0) {
                    if (longitude.equals("null")) {
                        longitude = "0";
                    }
                } else {
                    longitude = "0";
                }
                favCenterLocation.setLatitude(Double.parseDouble(latitude));
                favCenterLocation.setLongitude(Double.parseDouble(longitude));
                // distanceTo gives meters; times 0.000621371 gives miles. Example: 50,000 m is
                // about 31.07 miles, over 25, so option 4 is swapped out. At exactly 25 miles
                // neither branch runs.
                float distanceFromCurrentLocation = getLocation().distanceTo(favCenterLocation) * .000621371f; // to convert meters to miles
                if (manager.has("4") && distanceFromCurrentLocation > 25) {
                    // hide my fav store and unhide find my store.
                    SideMenuOption option = findSideMenuOption(27);
                    if (option != null) {
                        // The new option is appended with sortOrder equal to the current count,
                        // then the old one is removed, and both database flags are updated before
                        // the screen refreshes.
                        HomeScreenOption item = new HomeScreenOption(option.toJSON());
                        item.sortOrder = manager.getHomeScreenOptions().size();
                        manager.addHomeMenuOption(item);
                        updateMenuCheckState(option.id, true);

                        manager.removeHomeScreenOption("4");
                        updateMenuCheckState("4", false);
                        updateCurrentFragment();
                    }
                } else if (distanceFromCurrentLocation < 25 && manager.has("27")) {
                    // hide find my store and unhide my fav store
                    SideMenuOption option = findSideMenuOption(4);
                    if (option != null) {
                        HomeScreenOption item = new HomeScreenOption(option.toJSON());
                        item.sortOrder = manager.getHomeScreenOptions().size();
                        manager.addHomeMenuOption(item);
                        updateMenuCheckState(option.id, true);

                        manager.removeHomeScreenOption("27");
                        updateMenuCheckState("27", false);
                        updateCurrentFragment();
                    }
                }
            } else {
                // A logged-in user without a usable store never keeps option 4 once option 27 is
                // in the menu.
                if (manager.has("4")) {
                    SideMenuOption option = findSideMenuOption(27);
                    if (option != null) {
                        HomeScreenOption item = new HomeScreenOption(option.toJSON());
                        item.sortOrder = manager.getHomeScreenOptions().size();
                        manager.addHomeMenuOption(item);
                        updateMenuCheckState(option.id, true);

                        manager.removeHomeScreenOption("4");
                        updateMenuCheckState("4", false);
                        updateCurrentFragment();
                    }
                }
            }
        } else {
            // Same swap for logged-out users or when no location is known.
            if (manager.has("4")) {
                SideMenuOption option = findSideMenuOption(27);
                if (option != null) {
                    HomeScreenOption item = new HomeScreenOption(option.toJSON());
                    item.sortOrder = manager.getHomeScreenOptions().size();
                    manager.addHomeMenuOption(item);
                    updateMenuCheckState(option.id, true);

                    manager.removeHomeScreenOption("4");
                    updateMenuCheckState("4", false);
                    updateCurrentFragment();
                }
            }

        }


    }

    /**
     * The URL comes from the logout option's feed_url.
     */
    private void onLogout(String url) {
        new HttpsAsyncTask(this, url,
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new Baseparser(), mOnLogoutListener).execute();
    }

    public static ConnectionQuality getConnectionQuality() {
        // Latest quality reported to ConnectionChangedListener, or UNKNOWN before any report.
        return mConnectionClass;
    }

    /**
     * The dialog cannot be cancelled; its only button opens the center finder.
     */
    @Override
    public void showUserGuidePopup() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(
                        "We recommend selecting a NAPA AutoCare shop to be connected with now, as this will enable you to get the most from the NAPA AutoCare App.")
                .setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FindAutoCareFragment findAutoCareFragment = new FindAutoCareFragment();
                        loadFragment(findAutoCareFragment, null, true);
                    }
                }).show();
    }

    // additional methods for points management
    LinearLayout lytPointsAwarded;
    TextView tvPointsAwarded;
    /**
     * Points total in the header; loadFragment and showHidePointsLayout show it only to logged-in
     * users.
     */
    RelativeLayout lytTotalPoints;
    TextView tvTotalPoints;

    /**
     * Binds the banner and counter views; tapping the counter opens MyPointsFragment with clearing
     * allowed.
     */
    private void manipulatePoints() {
        lytPointsAwarded = (LinearLayout) findViewById(R.id.lyt_points_awarded);
        tvPointsAwarded = (TextView) findViewById(R.id.tv_points_awarded);

        lytTotalPoints = (RelativeLayout) findViewById(R.id.lyt_total_points);
        tvTotalPoints = (TextView) findViewById(R.id.tv_total_points);

        lytTotalPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NapaBaseFragment fragment = new MyPointsFragment();
                loadFragment(fragment, "", true);
            }
        });
    }

    @Override
    public void getUserPoints() {
        // The result goes to mUserPointsListener, which writes the total as text for later
        // animations to parse.
        HttpsAsyncTask task = new HttpsAsyncTask(this, "https://api.service.example/webservice/rewards/user_points/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UserPointsParser(), mUserPointsListener);
        task.execute();
    }

    @Override
    public void getAvailableTagsList() {
        // Slugs the server will award, stored in mTagsList by availableTagsListener.
        HttpsAsyncTask task = new HttpsAsyncTask(this, "https://api.service.example/webservice/rewards/available_tags/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AvailableTagsParser(), availableTagsListener);
        task.execute();
    }

    AsyncTaskListener availableTagsListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {
                // A failed request keeps the previous list, or null if none has loaded.
                mTagsList = (ArrayList<String>) result.getData();
            }
        }
    };

    ArrayList<String> mTagsList;

    /**
     * Until the tags request succeeds, the list is null and no points are awarded.
     */
    private boolean checkIfTagAvailable(String slug) {
        // Exact, case-sensitive match against each tag.
        boolean isTagAvailable = false;
        if (mTagsList != null) {
            for (int i = 0; i < mTagsList.size(); i++) {
                String tag = mTagsList.get(i);
                if (tag.equals(slug)) {
                    isTagAvailable = true;
                    break;
                }
            }
        }
        return isTagAvailable;
    }

    @Override
    public String getTotalPointsString() {
        // Returns the counter text as shown; during an animation this can be an in-between value.
        return tvTotalPoints.getText().toString();
    }

    /**
     * Awards points for the given slug if it is among the available tags
     *
     * @param slug
     */
    @Override
    public void awardPoints(String slug) {

        // A slug that is not in the tag list is dropped without a request.
        if (!checkIfTagAvailable(slug)) {
            return;
        }

        HttpsAsyncTask task = new HttpsAsyncTask(this, "https://api.service.example/webservice/rewards/award_points/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new AwardPointsParser(), awardPointsListener);
        task.addParam("slug", slug);
        task.execute();
    }

    /**
     * Counts from the current total to totalPts, shows the added points in a slide-in banner and
     * restarts a 6-second timer to slide it out. The counter text and totalPts must both parse as
     * integers.
     */
    @Override
    public void showPointsAwardedPopup(String pointsAdded, String totalPts) {
        if (tvTotalPoints != null) {
            animateTotalPointsTextView(Integer.parseInt(tvTotalPoints.getText().toString()), Integer.parseInt(totalPts));
            tvPointsAwarded.setText(pointsAdded + " pts!");
            openingAnimation();
            // Removing the pending close first means a second award within 6 seconds keeps the
            // banner up for a full 6 seconds again.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 6000); // 6 seconds delay
        }
    }

    public void animateTotalPointsTextView(int startingValue, int newValue) {

        // Example: going from 120 to 170 writes the in-between integers over 2.5 seconds and ends
        // on 170.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(startingValue, newValue);
        valueAnimator.setDuration(2500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tvTotalPoints.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    @Override
    public void updatePointsText(String totalPts) {
        animateTotalPointsTextView(Integer.parseInt(tvTotalPoints.getText().toString()), Integer.parseInt(totalPts));
    }

    /**
     * Shows or hides the points total. It is shown only to a logged-in user, as loadFragment does.
     */
    @Override
    public void showHidePointsLayout(boolean visible) {
        // Visible only when the caller asks for it and the user is logged in.
        lytTotalPoints.setVisibility(visible && UserManager.getInstance(this).isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same display as showPointsAwardedPopup, with the numbers from the award response; new_total
     * must be an integer string.
     */
    AsyncTaskListener awardPointsListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {

                AwardPointsInfo awardPointsInfo = (AwardPointsInfo) result.getData();
                if (tvTotalPoints != null) {
                    animateTotalPointsTextView(Integer.parseInt(tvTotalPoints.getText().toString()), Integer.parseInt(awardPointsInfo.new_total));
                    tvPointsAwarded.setText(awardPointsInfo.awarded + " pts!");
                    openingAnimation();
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 6000); // 6 seconds delay
                }
            }
        }
    };

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            closingAnimation();
        }
    };

    AsyncTaskListener mUserPointsListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            if (result.isSuccess()) {
                UserPoints userPoints = (UserPoints) result.getData();
                // Sets the total from the server without animating.
                tvTotalPoints.setText(userPoints.total_points);
            }
        }
    };

    /**
     * Class used for animation for float binding.
     */
    public class SlidingViewWrapper {

        View view;

        RelativeLayout.LayoutParams params;

        public SlidingViewWrapper(View v, RelativeLayout.LayoutParams p) {
            view = v;
            params = p;
        }

        /**
         * ObjectAnimator finds setRightMargin and getRightMargin by the property name rightMargin;
         * each frame writes the margin in whole pixels and requests layout so the banner moves.
         */
        public void setRightMargin(float n) {
            params.rightMargin = (int) n;
            view.requestLayout();
            view.invalidate();
        }

        /**
         * Read by ObjectAnimator to get the start value, since only an end value is given.
         */
        public float getRightMargin() {
            return params.rightMargin;
        }
    }

    /**
     * Slides the banner in by animating its right margin from its current value to 0 over 2
     * seconds, then sets it to exactly 0.
     */
    public void openingAnimation() {

        ObjectAnimator sliding = ObjectAnimator.ofFloat(new SlidingViewWrapper(lytPointsAwarded, (RelativeLayout.LayoutParams) lytPointsAwarded.getLayoutParams()), "rightMargin", 0);

        sliding.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // reset all view variables
                ((RelativeLayout.LayoutParams) lytPointsAwarded.getLayoutParams()).rightMargin = 0;
                lytPointsAwarded.requestLayout();
                lytPointsAwarded.invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        sliding.setDuration(2000); // 2 seconds
        sliding.start();
    }

    /**
     * Slides the banner out to a right margin of minus its width, which places it just past the
     * right edge. At the end a GONE banner is made visible so the next opening can slide it in.
     */
    public void closingAnimation() {

        // The end value uses the banner's width at the moment the animation is created.
        ObjectAnimator sliding = ObjectAnimator.ofFloat(new SlidingViewWrapper(lytPointsAwarded, (RelativeLayout.LayoutParams) lytPointsAwarded.getLayoutParams()), "rightMargin", -lytPointsAwarded.getWidth());

        sliding.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // reset all view variables
                ((RelativeLayout.LayoutParams) lytPointsAwarded.getLayoutParams()).rightMargin = -lytPointsAwarded.getWidth();
                lytPointsAwarded.requestLayout();
                lytPointsAwarded.invalidate();

                if (lytPointsAwarded.getVisibility() == View.GONE) {
                    lytPointsAwarded.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        sliding.setDuration(2000); // 2 seconds
        sliding.start();
    }

    /**
     * Non-cancelable prompt whose only button opens the login screen.
     */
    public void showCustomLoginPopup() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("This is only available if you are registered and logged in.")
                .setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginFragment fragment = new LoginFragment();
                        loadFragment(fragment, "", true);
                    }
                }).show();
    }

    /**
     * Success means the user is registered for rebates and opens RebatesFragment with clearing
     * allowed. Any failure opens the available rebates list under tag rebates_list without
     * clearing, so popBackStackUpto("rebates_list") can unwind to the screen before it.
     */
    private void checkRebateRegistered() {
        showLoadingDialog();
        new HttpsAsyncTask(this, "https://api.service.example/webservice/rebates/login/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(),
                new AsyncTaskListener() {

                    @Override
                    public void onComplete(TaskResult result) {
                        hideLoadingDialog();
                        if (result.isSuccess()) {
                            // open my rebate tab
                            RebatesFragment fragment = new RebatesFragment();
                            loadFragment(fragment, null, true);
                        } else {
                            AvailableRebates fragment = new AvailableRebates();
                            loadFragment(fragment, "rebates_list", false);
                        }
                    }
                }).execute();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to every attached support fragment first, with errors there only logged, then
        // this activity handles its own request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // The first result is READ_PHONE_STATE, the first permission in both requests made
                // here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getDeviceID();
                }
                return;
            }
        }
    }

    private void closeDrawer(){
        // Closes only when the drawer is open at the start edge.
        if(sm.isDrawerOpen(GravityCompat.START)){
            sm.closeDrawers();
        }
    }
}
