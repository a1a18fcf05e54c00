/*
 * Lists bookable services from the services web service and lets the user go on to book an
 * appointment for the ones selected. initViews picks the request type from login state, and both
 * types hit the same URL. mListener fills the list with an AvailableServicesAdapater, awards
 * points under the fragment tag and reports loading complete. The schedule button reads the
 * selections from that adapter, so it depends on a successful load. Users whose store is not
 * registered are offered a call to the store instead, and users who are not logged in get
 * HomeActivity's registration dialog.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapters.AvailableServicesAdapater;
import com.belnelor.bl.UserManager;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AvailableServicesParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;

import java.util.ArrayList;

public class AvailableServicesFragment extends NapaBaseFragment {
    private ListView listAvailableServices;
    AvailableServicesAdapater adapter;
    View parent;
    ProgressDialog dialog;
    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;

        initViews();

        // Logged-in users get the restricted OAuth request and everyone else gets the basic one.
        // Both load methods share the dialog field and mListener.
        if (UserManager.getInstance(getActivity()).isLoggedIn()) {
            loadAvailableServicesRestricted();
        }else {
            loadAvailableServices();
        }
        this.parent.findViewById(R.id.btn_maintenence_schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked again when the button is tapped, so a login made after
                // the screen opened is taken into account.
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    // The isRegistered flag on the user's store decides between booking in the app
                    // and offering a call to the store.
                    if (UserManager.getInstance(getActivity()).getUser().userStore.isRegistered) {
                        // adapter is null when the load failed or has not finished yet. In that
                        // case the button shows an error toast and goes back instead of booking.
                        if (adapter != null) {
                            MakeAppointmentFragment fragment = new MakeAppointmentFragment();
                            // The selected services are handed to the appointment screen before it
                            // is loaded, so it starts with them.
                            fragment.setSelectedAvailableServices(adapter.getSelectedServices());
                            getFragmentHelper().loadFragment(fragment, "", false);
                        } else {
                            Toast.makeText(getActivity(), "Internal Error. Please try again!", Toast.LENGTH_LONG).show();
                            getFragmentHelper().onBack();
                        }
                    }
                    else{
                        showCallPopup();
                    }
                }else {
                    ((HomeActivity) getActivity()).confirmRegistrationDialog(getActivity()).show();
                }
            }
        });
    }

    private void showCallPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.app_name));
        builder.setMessage("Would you like to schedule your appointment with call now?");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When Constants.DEVICE_ID is null, the code shows a does-not-support alert
                // instead of dialing.
                if(Constants.DEVICE_ID != null) {
                    // Points are awarded under "available-services", the same key a successful
                    // load uses through getFragmentTag.
                    getFragmentHelper().awardPoints("available-services");
                    HomeActivity.reLoadUserInfo = false;
                    // ACTION_VIEW with a tel: URI opens the dialer with the store's main phone
                    // number filled in, and the user then places the call.
                    Intent callIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tel:" + UserManager.getInstance(getActivity()).getUser().userStore.main_phone));
                    startActivity(callIntent);
                }else {
                    UtilsMethods.showAlertDialog(getActivity(), "Your device does not support this function.").show();
                }
            }

        });
        // Cancel only closes the dialog.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        // Because the dialog is cancelable, Back or a tap outside it also just closes it.
        dialog.setCancelable(true);
        dialog.show();
    }

    private void initViews() {
        listAvailableServices = (ListView) parent.findViewById(R.id.lv_available_services);
    }

    private void loadAvailableServicesRestricted() {
        String url = "https://www.carcare-app.example/webservice/services/get/";
        // Each load method overwrites the shared dialog field, and mListener dismisses the dialog
        // stored there.
        dialog = ProgressDialog.show(getActivity(), null, "Loading Services...");
        HttpsAsyncTask httpsAsyncTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AvailableServicesParser(), mListener);
        httpsAsyncTask.execute();
    }

    private void loadAvailableServices() {
        String url = "https://www.carcare-app.example/webservice/services/get/";
        dialog = ProgressDialog.show(getActivity(), null, "Loading Services...");
        HttpsAsyncTask httpsAsyncTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AvailableServicesParser(), mListener);
        httpsAsyncTask.execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_available_services;
    }

    AsyncTaskListener mListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The dialog is dismissed before the isAdded check so it never stays on screen for a
            // detached fragment.
            dialog.dismiss();
            if(!isAdded()){
                return;
            }
            // A failure shows an alert and leaves the adapter null.
            if (result.isSuccess()) {
                getFragmentHelper().awardPoints(getFragmentTag());
                // The raw list from AvailableServicesParser goes straight to the adapter, which
                // also tracks the user's selections.
                ArrayList services = (ArrayList) result.getData();
                adapter = new AvailableServicesAdapater(getActivity(), services);
                listAvailableServices.setAdapter(adapter);
                // onLoadingComplete runs only after a successful load.
                onLoadingComplete(6);
            } else {
                UtilsMethods.showAlertDialog(getActivity(), "Could not load services. Please try again!").show();
            }
        }
    };

    /**
     * This tag is also the key passed to awardPoints after a successful load.
     */
    @Override
    public String getFragmentTag() {
        return "available-services";
    }
}
