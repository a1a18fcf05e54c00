/*
 * Shows the user's reward points total and history, fetched from a rewards web service, and lets
 * the user redeem points or transfer some of them to another email address. initViews starts the
 * fetch, and its listener stores the parsed UserPoints, fills the total and the list, and passes
 * the total to the fragment helper. Both buttons do nothing until that fetch has succeeded,
 * because they read userPoints. The share dialog checks the input, posts the email and point
 * count, and on success fetches the points again so the new total is shown. Both requests use the
 * same progress dialog field.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.MyPointsAdapter;
import com.belnelor.bo.UserPoints;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.SharePointsParser;
import com.belnelor.httpparsers.UserPointsParser;
import com.belnelor.napa.R;

public class MyPointsFragment extends NapaBaseFragment implements View.OnClickListener  {

 Button btnRedeemOption,btnSharePoints;
    View parent;
    /**
     * Null until the first successful fetch; total_points is a string that the share checks parse
     * as an integer.
     */
    UserPoints userPoints;
    String sharedPoints;
 /**
  * Used by both requests: each request replaces it and each listener dismisses it.
  */
 ProgressDialog dialog;
    Dialog mDialog;

    @Override
    public void initViews(View parent) {
        super.initViews(parent);

        this.parent = parent;
        this.btnRedeemOption = (Button) parent.findViewById(R.id.btn_redeem_points);
        this.btnSharePoints = (Button) parent.findViewById(R.id.btn_share_points);
        btnRedeemOption.setOnClickListener(this);
        btnSharePoints.setOnClickListener(this);
        getUserPoints();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_redeem_points:
                // Nothing happens while no points have loaded, so the redeem screen is always
                // given a total.
                if(userPoints !=null) {
                    RedeemPointsFragment fragment = new RedeemPointsFragment();
                    fragment.setTotalPoints(userPoints.total_points);
                    getFragmentHelper().loadFragment(fragment, "", false);
                }
                break;
            case R.id.btn_share_points:
                if(userPoints !=null)
                    showSharePointsDialog();
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, then runs an HTTP_RESTRICTED_OAUTH request whose response
     * UserPointsParser turns into the UserPoints handed to mUserPointsListener.
     */
    private void getUserPoints(){

        dialog= ProgressDialog.show(getActivity(), null, "Please wait...");
        HttpsAsyncTask task= new HttpsAsyncTask(getActivity(), "https://app-backend.example/webservice/rewards/user_points/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UserPointsParser(), mUserPointsListener);
        task.execute();;
    }

    /**
     * Returns the trimmed text as an Integer, or null if it is not a whole number: " 40 " gives
     * 40, while "4o" or "" gives null.
     */
    private static Integer parsePoints(String text){
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rewards_my_points;
    }


    AsyncTaskListener mUserPointsListener=new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The progress dialog is closed before the isAdded check so it does not stay on screen
            // after the fragment is detached; a failed fetch leaves the screen unchanged and shows
            // no message.
            dialog.dismiss();
            if(!isAdded())
                return;
            if(result.isSuccess()){
                userPoints =(UserPoints)result.getData();
                ((TextView)parent.findViewById(R.id.tv_total_points)).setText(userPoints.total_points);
                getFragmentHelper().updatePointsText(userPoints.total_points);
                ((ListView)parent.findViewById(R.id.lv_points)).setAdapter(new MyPointsAdapter(getActivity(),userPoints.pointsList));
            }
        }
    };
    private void showSharePointsDialog(){

        mDialog= new Dialog(getActivity());
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );


        View view = inflater.inflate(R.layout.custom_dialog_share_user_points, null);

        TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText("SHARE POINTS\nTotal Points Available: "+userPoints.total_points);
        final EditText etEmail=(EditText)view.findViewById(R.id.et_email);
        final EditText etPoints=(EditText)view.findViewById(R.id.et_points);

        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });

        Button share = (Button) view.findViewById(R.id.btn_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: blank email, then empty points, then points that are not
                // a number or above the available total.
                Integer points = parsePoints(etPoints.getText().toString());
                if(etEmail.getText().toString().trim().length()==0){
                    Toast.makeText(getActivity(), "Please enter an email address!", Toast.LENGTH_LONG).show();
                } else if(etPoints.getText().toString().length()==0){
                    Toast.makeText(getActivity(), "Please enter points!", Toast.LENGTH_LONG).show();
                } else if( points==null || points> Integer.parseInt(userPoints.total_points)){
                    Toast.makeText(getActivity(), "Points not valid!", Toast.LENGTH_LONG).show();
                }

                else{
                 // Stores the balance left after the transfer as a string, so a total of "100" and
                 // 30 points give "70"; this value is not sent with the request.
                 sharedPoints=""+ (Integer.parseInt(userPoints.total_points)- points);
                    dialog= ProgressDialog.show(getActivity(), null, "Please wait...");
                    HttpsAsyncTask task= new HttpsAsyncTask(getActivity(), "https://app-backend.example/webservice/rewards/transfer/",
                            HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new SharePointsParser(), mSharePointsListener);
                    task.addParam("email",etEmail.getText().toString().trim());
                    // Sends the trimmed text the user typed, not the parsed value.
                    task.addParam("points",etPoints.getText().toString().trim());
                    // The input dialog closes before the request starts, and the progress dialog
                    // takes its place.
                    mDialog.dismiss();
                    task.execute();
                }
            }
        });

        mDialog.setContentView(view);
        mDialog.show();
    }

    AsyncTaskListener mSharePointsListener=new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // On success the points are fetched again, which opens a new progress dialog; on
            // failure the server message is shown briefly and the balance is not refreshed.
            dialog.dismiss();
            if(!isAdded())
                return;
            if(result.isSuccess()){
                mDialog.dismiss();
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                getUserPoints();
            } else
            Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
        }
    };

}
