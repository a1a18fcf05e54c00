/*
 * Sends this device's Firebase instance token to the server: the token arrives in an asynchronous
 * success callback and is posted as the regid parameter by an HttpsAsyncTask, whose response is
 * parsed by UpdateStoreParser and passed to a listener that ignores it. A saved id can also be
 * read from shared preferences under GCMID_TAG.
 */
package com.belnelor.bl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.google.firebase.iid.FirebaseInstanceId;

public class GCMUtils {

    public static final String GCMID_TAG = "GCM_ID";

    private static final String PROJECT_ID = "YOUR_PROJECT_ID";

    /**
     * Fetches the current Firebase instance token and sends it to the server.
     */
    public static void checkGCMRegistration(Context context){
        // Only a success listener is attached, so a failed token fetch sends nothing.
        FirebaseInstanceId.getInstance().getInstanceId().
                addOnSuccessListener(result -> {
                    String newToken = result.getToken();
                    Log.d("FCM:", newToken);
                    updateGCMId(context, newToken);
                });
    }

    /**
     * Updates the given registration id on the server.
     */
    public static void updateGCMId(Context context,String regid) {
        updateGCMIdOnServer(context,regid);
    }

    private static void updateGCMIdOnServer(Context context,String regid) {
        HttpsAsyncTask httpTask = new HttpsAsyncTask(context,  "https://www.service-app.example/webservice/user/update_device/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UpdateStoreParser(), mListener);
        httpTask.addParam("regid", regid);
        httpTask.execute();
    }

    /**
     * Ignores the result, so the server's reply has no effect here.
     */
    static AsyncTaskListener mListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {

        }
    };


    /**
     * commit writes synchronously on the calling thread.
     */
    private static void updateSavedGCMId(Context context,String gcmId) {
        SharedPreferences gcmIdPref = context.getSharedPreferences("prefs name", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = gcmIdPref.edit();
        editor.putString(GCMUtils.GCMID_TAG,gcmId);
        editor.commit();
    }

    /**
     * Returns an empty string when no id has been saved.
     */
    public static String getSavedGCMId(Context context) {
        SharedPreferences gcmIdPref = context.getSharedPreferences("prefs name", context.MODE_PRIVATE);
        return gcmIdPref.getString(GCMUtils.GCMID_TAG, "");
    }
}
