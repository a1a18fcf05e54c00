/*
 * Runs the registration form and then logs the new account in. Leaving the email field, by
 * touching the password field or pressing the keyboard's Next key, sends a check_email lookup; if
 * it succeeds, the name and phone fields are prefilled. The Register button runs validationChecks
 * and, if they pass, registerationCall posts the form. A successful registration triggers
 * loginUser with the same email and password. A successful login stores the user, refreshes the
 * menu and header, then moves to FindAutoCareFragment when setStoreNumber supplied a number, or
 * else to HomeFragment. When the account's rewards ask for it, that move waits behind a rewards
 * popup.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.GCMUtils;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.CheckEmail;
import com.belnelor.bo.RewardsInfo;
import com.belnelor.bo.User;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.CheckEmailParser;
import com.belnelor.httpparsers.RegisterationParser;
import com.belnelor.httpparsers.UserInfoParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

import java.util.regex.Pattern;

public class RegisterFragment extends NapaBaseFragment implements View.OnClickListener {

    EditText etEmail, etPassword, etFirstName, etLastName, etPhone, etConfirmPassword;
    Button btnRegister, btnCancel;
    View view;
    Context context;
    ProgressDialog dialog;
    CheckBox cbRecommendedReminder;
    boolean registeredEmailFlag = false;
    /**
     * Set only through setStoreNumber; null means the user lands on HomeFragment after login.
     */
    String storeNumber = null;
    /**
     * Passed with storeNumber to FindAutoCareFragment.setStoreNumber.
     */
    boolean isStoreNumber = true;
    AsyncTaskListener mCheckEmailListener = new AsyncTaskListener() {
        
        @Override
        public void onComplete(TaskResult result) {
            // The lookup reply can arrive after the user has left this screen.
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                registeredEmailFlag = true;
                CheckEmail owner = (CheckEmail) result.getData();

                // The server can send the literal text "null" for a missing name; it is shown as
                // an empty field instead.
                if (owner.first_name.equals("null")) {
                    etFirstName.setText("");
                } else {

                    etFirstName.setText(owner.first_name);
                }
                if (owner.last_name.equals("null")) {
                    etLastName.setText("");
                } else {

                    etLastName.setText(owner.last_name);
                }
                // The phone number is copied without the "null" check applied to the names.
                etPhone.setText(owner.phone);
            }

        }
    };

    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9+._%-+\\-]{1,256}@"
            + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

    /**
     * matches() must cover the whole string, so trailing text after a valid address fails;
     * validationChecks passes the trimmed text.
     */
    public static boolean isValidEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used for the alert dialogs, the register task and the rewards
        // popup.
        context = getActivity();
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        view = parent;
        initItems();
    }

    private void initItems() {
        cbRecommendedReminder = (CheckBox) view.findViewById(R.id.cb_alert);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) view.findViewById(R.id.etConfirmPassword);
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnRegister.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etPhone.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
        // Look up the entered email once the user moves to the password field
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // An empty email sends nothing. Every touch release on the password field
                    // sends a fresh lookup.
                    if (etEmail.getText().toString().length() > 0) {
                        checkEmail(etEmail.getText().toString());
                    }

                    break;
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_CANCEL: {

                    break;
                }
                default:
                    break;
                }
                // Returning false lets the EditText still handle the touch itself, so it takes
                // focus and opens the keyboard.
                return false;
            }
        });
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action triggers the lookup; Done or other actions do not.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (etEmail.getText().toString().length() > 0) {
                        checkEmail(etEmail.getText().toString());
                    }
                }
                // Returning false keeps the default behaviour of moving focus to the next field.
                return false;
            }
        });

    }

    private void checkEmail(String email) {
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                "https://www.service-portal.example/webservice/xauth/check_email/",
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new CheckEmailParser(), mCheckEmailListener);
        task.addParam("email", email);
        task.execute();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnRegister) {
            // If a check fails, it has already shown its alert and nothing is sent.
            if (validationChecks()) {
                registerationCall();
            }
        } else if (view.getId() == R.id.btnCancel) {
            getFragmentHelper().onBack();
        }
    }

    protected void registerationCall() {
        // Disabled while the request is outstanding to stop a second submit; mRegisterListener
        // re-enables it only on failure.
        btnRegister.setEnabled(false);
        btnRegister.setText("Registering...");
        // Shown before the task starts and dismissed in mRegisterListener.
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");

        HttpsAsyncTask task = new HttpsAsyncTask(context,
                "https://www.service-portal.example/webservice/xauth/register/",
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                (new RegisterationParser(getActivity().getApplicationContext())), mRegisterListener);
        task.addParam("email", etEmail.getText().toString());
        task.addParam("password", etPassword.getText().toString());
        task.addParam("first_name", etFirstName.getText().toString());
        task.addParam("last_name", etLastName.getText().toString());
        task.addParam("phone", etPhone.getText().toString());
        // The checkbox is sent as "1" when checked and "0" when not.
        if (cbRecommendedReminder.isChecked()) {
            task.addParam("recommended_reminder", "1");
        } else {
            task.addParam("recommended_reminder", "0");
        }

        task.execute();
    }

    private AsyncTaskListener mRegisterListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // Dismissed before checking the outcome, so both branches close the progress dialog.
            dialog.dismiss();
            if (result.isSuccess()) {
                // Success leads straight to login with the same email and password, still read
                // from the form fields.
                loginUser();
            } else {
                btnRegister.setEnabled(true);
                // Restores the button so the user can correct the form and try again.
                btnRegister.setText("REGISTER");
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private boolean validationChecks() {
        // Checks run in order and stop at the first failure with one alert. Each field is trimmed,
        // so whitespace-only input counts as empty.
        if (etFirstName.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "First Name is required for registration").show();
            return false;

        } else if (etLastName.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Last Name is required for registration").show();
            return false;
        } else if (etEmail.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Email is required for registration").show();
            return false;
        } else if (!isValidEmail(etEmail.getText().toString().trim())) {
            UtilsMethods.showAlertDialog(context, "Please enter valid email address").show();
            return false;
        } else if (etPassword.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Password is required for registration").show();
            return false;
        } else if (etConfirmPassword.getText().toString().trim().length() == 0) {
            UtilsMethods.showAlertDialog(context, "Please enter confirm password").show();
            return false;
        } else if (!etConfirmPassword.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
            UtilsMethods.showAlertDialog(context, "Password missmatch").show();
            return false;
        }
        return true;
    }

    private void loginUser() {
        // The button stays disabled from registerationCall, and this label replaces
        // "Registering...".
        btnRegister.setText("Logging in ......");

        String username = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                "https://www.service-portal.example/webservice/xauth/login/",
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new UserInfoParser(getActivity()), mUserLoginListner);
        // The credentials are sent as xauth fields rather than the email/password names used at
        // registration.
        task.addParam("xauth_mode", "true");
        task.addParam("xauth_identifier", username);
        task.addParam("xauth_password", password);
        task.execute();

    }

    private AsyncTaskListener mUserLoginListner = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            // The login reply can arrive after the fragment has been detached.
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                User oUser = (User) result.getData();
                // Stored first because the rewards check below reads the user back from
                // UserManager.
                UserManager.getInstance(getActivity()).initWithUser(oUser);
                getFragmentHelper().getAvailableTagsList();
                GCMUtils.checkGCMRegistration(getActivity());
                getFragmentHelper().reloadSideMenu();
                getFragmentHelper().updateHeader();
                Toast.makeText(getActivity(), "Registered successfully", Toast.LENGTH_SHORT).show();
                // display_popup decides whether navigation happens now or only after the popup's
                // OK button.
                if (UserManager.getInstance(getActivity()).getUser().rewards.display_popup) {
                    AlertDialog.Builder popup = showRewardsPopup(UserManager.getInstance(getActivity()).getUser().rewards);
                    popup.show();

                } else {
                    // Same navigation as the popup's OK handler: a supplied store number goes to
                    // FindAutoCareFragment, otherwise the user guide popup and HomeFragment.
                    if (storeNumber != null) {
                        FindAutoCareFragment findAutoCareFragment = new FindAutoCareFragment();
                        findAutoCareFragment.setStoreNumber(storeNumber, isStoreNumber);
                        getFragmentHelper().loadFragment(findAutoCareFragment, "", true);
                    } else {
                        getFragmentHelper().showUserGuidePopup();
                        HomeFragment homefragment = new HomeFragment();
                        getFragmentHelper().loadFragment(homefragment, null, true);
                    }
                }

            } else {
                // A login failure is shown as an alert, and the user stays on this form.
                AlertDialog.Builder oBuilder = UtilsMethods.showAlertDialog(getActivity(),
                        result.message.toString());
                oBuilder.show();
            }
        }
    };

    /**
     * Builds but does not show the dialog; the caller calls show(). setCancelable(false) means it
     * cannot be dismissed by back or an outside tap, so the OK button is how the user moves on,
     * and its handler repeats the same store-number-or-home choice as the login listener. The body
     * is the reward's HTML, rendered through Html.fromHtml into a centred TextView.
     */
    public AlertDialog.Builder showRewardsPopup(RewardsInfo points) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(points.headline);
        TextView tvText = new TextView(context);
        tvText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        tvText.setPadding(5, 5, 5, 5);
        tvText.setText(Html.fromHtml(points.html));
        // Tablet layouts get a larger text size of 24.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            tvText.setTextSize(24);
        }

        dialog.setView(tvText);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (storeNumber != null) {
                    FindAutoCareFragment findAutoCareFragment = new FindAutoCareFragment();
                    findAutoCareFragment.setStoreNumber(storeNumber, isStoreNumber);
                    getFragmentHelper().loadFragment(findAutoCareFragment, "", true);
                } else {
                    getFragmentHelper().showUserGuidePopup();
                    HomeFragment homefragment = new HomeFragment();
                    getFragmentHelper().loadFragment(homefragment, null, true);
                }

            }
        });
        return dialog;
    }

    /**
     * Call before the fragment is shown. A non-null number sends the user to FindAutoCareFragment
     * after login instead of HomeFragment.
     */
    public void setStoreNumber(String esWorkOrderNumber, boolean esiStoreNumber) {
        storeNumber = esWorkOrderNumber;
        isStoreNumber = esiStoreNumber;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_register;
    }

}
