/*
 * Lists the phone's contacts so the user can pick several and share an offer with them.
 * setOfferData must supply the offer id and SMS text before the share runs. Once contacts load,
 * taps toggle each contact's selected flag and its place in a static selection list. Yes posts the
 * selected names and e-mails with the offer id, then posts a share count, and after both succeed
 * opens the messaging app prefilled with the selected numbers and text. Returning from it with
 * request code 100 clears the selection, and a failed request shows the server message and goes
 * back.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.ShareOfferContactsAdapter;
import com.belnelor.bl.LoadContactBoth;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.ContactInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.interfaces.OnPhoneContactComplete;
import com.belnelor.napa.R;
import com.indexer.android.widget.IndexableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareOfferContactFragment extends NapaBaseFragment implements OnPhoneContactComplete,
        View.OnClickListener {

    private IndexableListView listViewContacts;
    Button btnYes, btnLater;
    String offerId;
    String text_message;
    ArrayList<ContactInfo> contact_list;
    View view;
    ProgressDialog dialog;
    Context context;
    String connections;

    ShareOfferContactsAdapter adapter;

    /**
     * Static, so one selection list is shared by every instance of this fragment; it stays null
     * until a non-empty contact load, and each such load replaces it with an empty list.
     */
    private static ArrayList<ContactInfo> selectedContactList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the toast shown from onClick.
        this.context = getActivity();
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // Root view in which onActivityCreated and the contact callback look up their widgets.
        view = parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load both types of contacts
        new LoadContactBoth(getActivity(), this, true).execute("");
        // The contact load is started before the list and buttons are bound; its result arrives
        // later through onComplete.
        listViewContacts = (IndexableListView) view
                .findViewById(R.id.listViewContacts);
        listViewContacts.setTextFilterEnabled(true);
        listViewContacts.setFastScrollEnabled(true);

        btnYes = (Button) view.findViewById(R.id.btnYes);
        btnLater = (Button) view.findViewById(R.id.btnLater);

        btnYes.setOnClickListener(this);
        btnLater.setOnClickListener(this);
        Button btnAddmore = (Button) view.findViewById(R.id.btnAddMore);
        // The add-more button from the layout is collapsed to zero height and hidden.
        btnAddmore.setHeight(0);
        view.findViewById(R.id.btnAddMore).setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("SHARE THIS PROMOTION");

    }

    @Override
    public void onComplete(ArrayList<ContactInfo> contact_list) {
        // A null or empty result leaves the list without an adapter and selectedContactList
        // unchanged.
        if (contact_list != null && contact_list.size() > 0) {
            selectedContactList = new ArrayList<>();
            this.contact_list = contact_list;
            adapter = new ShareOfferContactsAdapter(getActivity(), contact_list);
            IndexableListView listCategories = (IndexableListView) view
                    .findViewById(R.id.listViewContacts);
            listCategories.setAdapter(adapter);
            listCategories.setFastScrollEnabled(true);
            listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long arg3) {
                    // Each tap flips the contact's selected flag and adds it to or removes it from
                    // the selection, so the selection keeps tap order; tapping A, then B, then A
                    // again leaves only B.
                    if (ShareOfferContactFragment.this.contact_list.get(pos)
                            .isSelected()) {
                        ShareOfferContactFragment.this.contact_list.get(pos)
                                .setSelected(false);
                        selectedContactList
                                .remove(ShareOfferContactFragment.this.contact_list
                                        .get(pos));
                    } else {
                        ShareOfferContactFragment.this.contact_list.get(pos)
                                .setSelected(true);
                        selectedContactList
                                .add(ShareOfferContactFragment.this.contact_list
                                        .get(pos));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnYes:
                // Used only to check that something is selected; the request itself sends the JSON
                // from getContactsJson.
                String connections = makeConnectionsString();

                if (!connections.equals("")) {
                    submitShareContactsToServer();
                } else {
                    Toast.makeText(context, "No Contact Selected", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.btnLater:
                // Later leaves the screen without sharing.
                getFragmentManager().popBackStack();

                break;

            default:
                break;
        }
    }

    /**
     * Builds an smsto: URI from the selected numbers that are not null and starts the messaging
     * activity with request code 100; with no selection it does nothing.
     */
    private void sendSMS() {
        if (selectedContactList != null && selectedContactList.size() != 0) {
            // sending message body to message app
            String separator = ";";
            if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                separator = ",";
            }
            StringBuilder sBuilder = new StringBuilder();
            for (int pointer = 0; pointer < selectedContactList.size(); pointer++) {
                if (selectedContactList.get(pointer).getContact_number() != null) {
                    sBuilder.append(selectedContactList.get(pointer)
                            .getContact_number());
                    if (selectedContactList.size() != (selectedContactList
                            .size() - 1)) {
                        sBuilder.append(",");
                    }

                }

            }
            Uri smsUri = Uri.parse("smsto:" + sBuilder);
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            intent.putExtra("sms_body", text_message);
            startActivityForResult(intent, 100);

        }
    }


    /**
     * Joins the non-null selected numbers with "; ", or ", " for one device manufacturer, so 111,
     * null and 222 give "111; 222". The messaging app receives them in the address extra with the
     * offer text, under request code 100 so onActivityResult can clear the selection.
     */
    private void sendSmsUpdated() {
        String recipients = "";
        String separator = "; ";
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            separator = ", ";
        }
        for (int i = 0; i < selectedContactList.size(); i++) {
            String number = selectedContactList.get(i).getContact_number();
            if (number == null) {
                continue;
            }
            if (recipients.equals("")) {
                recipients = number;
            } else {
                recipients = recipients + separator + number;
            }
        }
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("address", recipients);
        sendIntent.putExtra("sms_body", text_message);
        // A missing SMS app gives a toast; any other failure to start the activity is ignored.
        try {
            startActivityForResult(sendIntent, 100);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No SMS application found!",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }

    /**
     * Joins the selected e-mails with commas, so a@x and b@y give a@x,b@y; it returns an empty
     * string when the selection is null or empty.
     */
    private String makeConnectionsString() {
        String connections = "";
        if (selectedContactList != null && selectedContactList.size() > 0) {
            for (int i = 0; i < selectedContactList.size(); i++) {
                if (connections.equals("")) {
                    connections = selectedContactList.get(i).getContact_email();
                } else {
                    connections = connections + "," + selectedContactList.get(i).getContact_email();
                }
            }
        }
        return connections;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only request code 100, used for the SMS intents, resets the row flags, whatever the
            // result code. The selection list is emptied after any result, and exceptions here are
            // swallowed.
            if (contact_list != null && requestCode == 100) {
                for (int pointer = 0; pointer < contact_list.size(); pointer++) {

                    contact_list.get(pointer).setSelected(false);
                }

                adapter.notifyDataSetChanged();
            }
            if (selectedContactList != null)
                selectedContactList.clear();

        } catch (Exception e) {
        }
    }

    private void submitShareContactsToServer() {
        dialog = ProgressDialog
                .show(getActivity(), null, "Loading...");
        // Posts the offer id and the selected contacts as JSON; the reply goes to mListener.
        HttpsAsyncTask obj = new HttpsAsyncTask(getActivity(),
                "https://www.autocare.example/webservice/premium_offers/share/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new Baseparser(), mListener);
        obj.addParam("id",
                offerId);
        obj.addParam("contacts", getContactsJson());
        obj.execute();
    }

    /**
     * Builds a JSON array holding one object with name and email keys per selected contact; with
     * no selection it returns an empty array. A JSONException is printed and the array built so
     * far is returned.
     */
    private String getContactsJson() {
        JSONArray jsonArray = new JSONArray();
        try {
            if (selectedContactList != null
                    && selectedContactList.size() > 0) {
                for (int i = 0; i < selectedContactList.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("name",
                            selectedContactList.get(i).getContact_name());
                    jObj.put("email", selectedContactList.get(i)
                            .getContact_email());
                    jsonArray.put(jObj);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    // the progress dialog stays open until the share counter request completes
    AsyncTaskListener mListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            // When detached, closes the dialog and stops without starting the counter request.
            if (!isAdded()) {
                dialog.dismiss();
                return;
            }
            if (result.isSuccess()) {

                submitCounterToServer();

            } else {
                dialog.dismiss();
                Toast.makeText(getActivity(), result.message,
                        Toast.LENGTH_SHORT).show();
                // A failed share shows the server message and leaves the screen.
                getFragmentHelper().onBack();
            }

        }
    };

    private void submitCounterToServer() {
        HttpsAsyncTask obj = new HttpsAsyncTask(getActivity(),
                "https://www.autocare.example/webservice/app/update_share_count/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new Baseparser(), mCounterListener);
        // The count is the number of selected contacts as text, so three contacts send 3; the shop
        // number comes from the current user's store.
        obj.addParam("count", "" + selectedContactList.size());
        obj.addParam("shop_number", UserManager.getInstance(getActivity()).getUser().userStore.storeNumber);
        obj.execute();
    }

    AsyncTaskListener mCounterListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            // Closes the dialog opened for the share request before anything else.
            dialog.dismiss();
            if (!isAdded())
                return;
            if (result.isSuccess()) {

                // The SMS step runs only after both the share and the counter requests succeed.
                sendSmsUpdated();

            } else {
                Toast.makeText(getActivity(), result.message,
                        Toast.LENGTH_SHORT).show();
                getFragmentHelper().onBack();
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_list;
    }

    /**
     * Must be called before the share runs: the id goes to the share request and the message
     * becomes the SMS body.
     */
    public void setOfferData(String id, String offer_message) {
        this.offerId = id;
        this.text_message = offer_message;
    }

}
