/*
 * Collects a user's name, address, state, phone, email and password to register for rebates, or to
 * update an existing rebate account when setData marks the form as an update. initViews prefills
 * the form from the stored User or from the RebatesGetMe given to setData, then fetches the state
 * list. The chosen state's abbreviation is kept in stateAbbr and sent in place of the button text.
 * Submit runs validationChecks and then registerUser. A new registration then logs in and reports
 * through OnRegisterCallBack, while an update opens RebatesRedeemFragment.
 */
package com.belnelor.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belnelor.adapters.StatesAdapter;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.RebateBO;
import com.belnelor.bo.RebatesGetMe;
import com.belnelor.bo.States;
import com.belnelor.bo.User;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.StatesParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RebatesRegistration extends NapaBaseFragment implements View.OnClickListener {

    @BindView(R.id.etFirstName)
    EditText etFirstName;
    @BindView(R.id.etLastName)
    EditText etLastName;
    @BindView(R.id.et_address1)
    EditText etAddress1;
    @BindView(R.id.et_address2)
    EditText etAddress2;
    @BindView(R.id.et_city)
    EditText etCity;
    @BindView(R.id.btn_state)
    Button btnState;
    @BindView(R.id.et_zipcode)
    EditText etZipcode;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etConfirmPassword)
    EditText etConfirmPassword;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    Unbinder unbinder;
    /**
     * Activity captured in initViews; validationChecks shows its alerts with it.
     */
    Context context;

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Offer given by setData and handed to RebatesRedeemFragment after a successful update.
     */
    RebateBO rebateBO;
    /**
     * State picker dialog, kept as a field so the cancel button and onItemClickListener can
     * dismiss it.
     */
    Dialog mDialog;
    /**
     * Filled by statesListener and null until the states request succeeds; showStatesPopup does
     * nothing while it is null.
     */
    ArrayList<States> statesArrayList;
    /**
     * False by default, so without setData the form registers a new account.
     */
    boolean isUpdate = false;
    RebatesGetMe rebatesUser;
    /**
     * Value sent as the state parameter. It starts empty and is set from the first loaded state,
     * the update user's saved state, or the picked list item.
     */
    String stateAbbr = "";

    /**
     * Progress dialog opened by registerUser and dismissed by whichever listener ends the request
     * chain.
     */
    ProgressDialog dialog;

    public static final Pattern EMAIL_ADDRESS_PATTERN
            = Pattern.compile(
            "[a-zA-Z0-9+._%-+\\-]{1,256}" +
                    "@" +
                    "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" +
                    ")+"
    );

    /**
     * Uses matches, so the whole string must fit the pattern, not only part of it.
     */
    public static boolean isValidEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    public RebatesRegistration() {
        // Required empty public constructor
    }

    /**
     * Puts both strings in the argument bundle, which the framework keeps when it re-creates the
     * fragment; onCreate reads them back.
     */
    public static RebatesRegistration newInstance(String param1, String param2) {
        RebatesRegistration fragment = new RebatesRegistration();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rebates_registration;
    }

    /**
     * Binding must come before any view field is used, since the fields are null until
     * ButterKnife.bind fills them. Prefill runs before loadStates, so in update mode the state
     * button already shows the saved state before the list arrives.
     */
    @Override
    public void initViews(View view) {
        super.initViews(view);
        ButterKnife.bind(this, view);
        context = getActivity();
        // Attached before prefill, so the watcher also sees the text set by the map methods.
        etPhone.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
        if(isUpdate){
            mapRebatesUserInformation();
        }else {
            mapUserInformation();
        }
        loadStates();

        btnSubmit.setOnClickListener(this);
        btnState.setOnClickListener(this);

    }

    /**
     * Prefills from the logged-in User if there is one, leaving the address fields empty. A phone
     * stored as the literal text "null" is shown as an empty field.
     */
    private void mapUserInformation() {
        User user = UserManager.getInstance(getActivity()).getUser();
        if (user != null) {
            etFirstName.setText(user.firstName);
            etLastName.setText(user.lastName);
            if(user.phone != null && !user.phone.equals("null")){
                etPhone.setText(user.phone);
            }else {
                etPhone.setText("");
            }
            etEmail.setText(user.email);
        }
    }

    /**
     * Fills every field from rebatesUser and skips address2 when it holds the text "null". The
     * button shows rebatesUser.state as stored; stateAbbr takes that same value only once the
     * states request succeeds.
     */
    private void mapRebatesUserInformation(){
        if(rebatesUser != null){
            etFirstName.setText(rebatesUser.first_name);
            etLastName.setText(rebatesUser.last_name);
            etAddress1.setText(rebatesUser.address1);
            if(!rebatesUser.address2.equals("null")) {
                etAddress2.setText(rebatesUser.address2);
            }
            etCity.setText(rebatesUser.city);
            btnState.setText(rebatesUser.state);
            etZipcode.setText(rebatesUser.zip);
            if(rebatesUser.phone != null && !rebatesUser.phone.equals("null")){
                etPhone.setText(rebatesUser.phone);
            }else {
                etPhone.setText("");
            }
            etEmail.setText(rebatesUser.email);
        }
    }

    /**
     * Fetches the state list asynchronously with basic OAuth; the result arrives in
     * statesListener.
     */
    private void loadStates() {
        final String url = "https://www.service-host.example/webservice/states/";
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new
                StatesParser(), statesListener);
        asyncTask.execute();
    }

    /**
     * Runs in a fixed order and stops at the first failure with a single alert: required fields,
     * then email format, then the two passwords. Text is trimmed first, so a field holding only
     * spaces counts as empty.
     */
    private boolean validationChecks() {
        if (etFirstName.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "First Name is required for registration").show();
            return false;
        }

        if (etLastName.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Last Name is required for registration").show();
            return false;
        }

        if (etAddress1.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Address is required for registration").show();
            return false;
        }

        if (etCity.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "City is required for registration").show();
            return false;
        }

        if (etEmail.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Email is required for registration").show();
            return false;
        }

        if (etZipcode.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Zip is required for registration").show();
            return false;
        }

        if (etPhone.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Phone is required for registration").show();
            return false;
        }

        // Checked after the required-field checks, so an empty email is reported as missing, not
        // as invalid.
        if (!isValidEmail(etEmail.getText().toString().trim())) {
            UtilsMethods.showAlertDialog(context, "Please enter valid email address").show();
            return false;
        }

        if (etPassword.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Password is required for registration").show();
            return false;
        }
        if (etConfirmPassword.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Please enter confirm password").show();
            return false;
        }

        // Compares trimmed text, so "abc " and "abc" match; registerUser sends the password as
        // typed.
        if (!etConfirmPassword.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
            UtilsMethods.showAlertDialog(context, "Password miss-match").show();
            return false;
        }
        return true;
    }

    /**
     * Dispatches by view id; Submit validates before any request is made.
     */
    @Override
    public void onClick(View v) {
        if (R.id.btnSubmit == v.getId()) {
            if (validationChecks()) {
                registerUser();
            }
        } else if (R.id.btn_state == v.getId()) {
            showStatesPopup();
        }
    }

    /**
     * Picks the register or update-account endpoint by isUpdate. Both use restricted OAuth with
     * the same parameters and listener. For a new registration, the progress dialog opened here
     * stays up through the login step. Field text is sent untrimmed, and the state goes as
     * stateAbbr, not the button label.
     */
    private void registerUser() {
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        final String url = "https://www.service-host.example/webservice/rebates/register/";
        HttpsAsyncTask asyncTask;
        if(isUpdate){
            final String updateUrl = "https://www.service-host.example/webservice/rebates/update-account/";
            asyncTask = new HttpsAsyncTask(getActivity(), updateUrl, HttpsAsyncTask.RequestType
                    .HTTP_RESTRICTED_OAUTH, new Baseparser(), onRegisterListener);
        }else {
            asyncTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new
                    Baseparser(), onRegisterListener);
        }
        asyncTask.addParam("first_name", etFirstName.getText().toString());
        asyncTask.addParam("last_name", etLastName.getText().toString());
        asyncTask.addParam("address1", etAddress1.getText().toString());
        asyncTask.addParam("address2", etAddress2.getText().toString());
        asyncTask.addParam("city", etCity.getText().toString());
        asyncTask.addParam("state", stateAbbr);
        asyncTask.addParam("zip", etZipcode.getText().toString());
        asyncTask.addParam("email", etEmail.getText().toString());
        asyncTask.addParam("password", etPassword.getText().toString());
        asyncTask.addParam("phone", etPhone.getText().toString());
        asyncTask.execute();

    }

    /**
     * Second step of a new registration, started from onRegisterListener; it adds no parameters of
     * its own.
     */
    private void doLogin() {
        final String url = "https://www.service-host.example/webservice/rebates/login/";
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new Baseparser(), onLoginListener);
        asyncTask.execute();
    }

    /**
     * Ignores results once the fragment is detached, since it touches views. In update mode with a
     * saved user it keeps the shown state and only copies it into stateAbbr. Otherwise the first
     * state in the list becomes the default that is shown and sent. An empty or failed result
     * leaves stateAbbr unchanged.
     */
    AsyncTaskListener statesListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                statesArrayList = (ArrayList<States>) result.getData();
                if(isUpdate && rebatesUser != null){
                    stateAbbr = rebatesUser.state;
                }else {
                    if (statesArrayList != null && statesArrayList.size() > 0) {
                        btnState.setText(statesArrayList.get(0).name);
                        stateAbbr = statesArrayList.get(0).abbr;
                    }
                }

            }
        }
    };

    /**
     * On success in update mode the flow ends here and opens RebatesRedeemFragment with the offer
     * from setData. On success for a new registration the progress dialog stays up and doLogin
     * runs. On failure the dialog closes and the server message is shown.
     */
    AsyncTaskListener onRegisterListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                if(isUpdate){
                    dialog.dismiss();
                    RebatesRedeemFragment fragment = RebatesRedeemFragment.newInstance(rebateBO);
                    getFragmentHelper().addFragment(fragment, "rebates_redeem", false);
                }else {
                    doLogin();
                }
            } else {
                dialog.dismiss();
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Dismisses the progress dialog before the isAdded check, so it closes even after the fragment
     * has left. On success it pops this screen, then notifies onRegisterCallBack.
     */
    AsyncTaskListener onLoginListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                getFragmentHelper().onBack();
                onRegisterCallBack.onRegistered();
            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shows nothing until the states request has filled the list. Builds a cancelable, untitled
     * dialog with a transparent window background around the state-selection layout.
     */
    private void showStatesPopup() {
        if (statesArrayList == null) {
            return;
        }
        mDialog = new Dialog(getActivity());
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_dialog_state_selection, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_states);
        listView.setAdapter(new StatesAdapter(getActivity(), statesArrayList));
        listView.setOnItemClickListener(onItemClickListener);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setContentView(dialogView);
        mDialog.show();
    }

    /**
     * Closes the picker, then takes the clicked States from the adapter, showing its name and
     * keeping its abbr for the request.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDialog.dismiss();
            States states = (States) parent.getItemAtPosition(position);
            btnState.setText(states.name);
            stateAbbr = states.abbr;
        }
    };

    /**
     * Call before the view is created; initViews and the listeners read these values.
     */
    public void setData(boolean isUpdate, RebatesGetMe rebatesGetMe, RebateBO rebateBO){
        this.isUpdate = isUpdate;
        this.rebatesUser = rebatesGetMe;
        this.rebateBO = rebateBO;
    }

    /**
     * Receiver notified after a new registration and its login both succeed.
     */
    public void setOnRegisterCallBack(OnRegisterCallBack onRegisterCallBack) {
        this.onRegisterCallBack = onRegisterCallBack;
    }

    public interface OnRegisterCallBack {
        void onRegistered();
    }

    OnRegisterCallBack onRegisterCallBack;
}
