/*
 * Collects an emergency alert contact's name, phone, SMS number, email and address, and stores it
 * through DatabaseProcessor. The form can be prefilled from a phone contact picked in
 * ContactSelectionActivity. initViews(View) must run first: it keeps the root view, finds every
 * field and button, and attaches phone formatters plus click and focus listeners. It then fills
 * the user-name field from the stored user. Clicks lead to cancel (home fragment), save (validate,
 * insert, then show the alerts list), or contact picking. The picker's reply arrives in
 * onActivityResult and overwrites the form fields.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.bo.PhoneContact;
import com.belnelor.bo.User;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.napa.ContactSelectionActivity;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class AddEmergencyAlertContactFragment extends NapaBaseFragment implements View.OnClickListener {
    /**
     * Sent with the picker intent and compared in onActivityResult, so only the picker's reply
     * fills the form.
     */
    private static final int PICK_CONTACT_REQUEST_CODE = 100;
    View parent;
    EditText contactNameTxt;
    EditText emailTxt;
    EditText userNameTxt;
    EditText phoneNumberTxt;
    EditText smsNumberTxt;
    EditText addressTxt;
    View save;
    View cancel;
    View pickContact;

    /**
     * Shared by the four lower fields: any focus change, gained or lost since hasFocus is not
     * read, scrolls the form down 120 pixels so the field is less likely to sit under the
     * keyboard.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            ScrollView scroller = (ScrollView) parent.findViewById(R.id.scroller);
            scroller.scrollBy(0, 120);
        }
    };

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // Must be set before initViews() and the focus listener run, because both look views up
        // through this field.
        this.parent = parent;
        initViews();
        initUserFields();
    }

    private void initUserFields() {
        // With no stored user the user-name field keeps its layout text; the user name is shown
        // but never validated or saved with the contact.
        User user = UserManager.getInstance(getActivity().getApplicationContext()).getUser();
        if (user != null) {
            userNameTxt.setText(user.fullName);
        }
    }

    private void initViews() {
        userNameTxt = (EditText) parent.findViewById(R.id.user_name);
        contactNameTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_name);
        phoneNumberTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_phone_no);
        smsNumberTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_sms);
        emailTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_email);
        addressTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_address);

        // Phone and SMS fields each get their own watcher instance, so each field is formatted
        // independently.
        phoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
        smsNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());

        save = parent.findViewById(R.id.save_emergency_contact);
        cancel = parent.findViewById(R.id.cancel);
        pickContact = parent.findViewById(R.id.pick_contact);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        pickContact.setOnClickListener(this);

        phoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        smsNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        emailTxt.setOnFocusChangeListener(mFocusChangeListener);
        addressTxt.setOnFocusChangeListener(mFocusChangeListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_new_emergency_alert) {

        } else if (v.getId() == R.id.cancel) {
            getFragmentHelper().loadHomeFragment();
        } else if (v.getId() == R.id.save_emergency_contact) {
            saveEmergencyAlertContact();
        } else if (v.getId() == R.id.pick_contact) {
            // The shared HomeActivity flag is set false before leaving for the picker activity.
            HomeActivity.reLoadUserInfo = false;
            Intent intent = new Intent(getActivity(), ContactSelectionActivity.class);
            startActivityForResult(intent, PICK_CONTACT_REQUEST_CODE);
        }
    }

    /**
     * Saves only after validateFields passes. A result of -1 from addEmergencyAlertContact leaves
     * the user on the form with no message. Any other result shows a toast and replaces this
     * fragment with the alerts list. Exceptions are shown with their message.
     */
    private void saveEmergencyAlertContact() {
        if (!validateFields()) {
            return;
        }

        String name = contactNameTxt.getText().toString();
        String phone = phoneNumberTxt.getText().toString();
        String sms = smsNumberTxt.getText().toString();
        String email = emailTxt.getText().toString();
        String address = addressTxt.getText().toString();

        EmergencyAlertContact contact = new EmergencyAlertContact(name, phone, sms, email, address);
        try {
            long result = DatabaseProcessor.getIntance(getActivity().getApplicationContext()).addEmergencyAlertContact(contact);
            if (result != -1) {
                Toast.makeText(getActivity(), "Emergency Alert Contact added successfully", Toast.LENGTH_LONG).show();
                EmergencyAlertsListFragment fragment = new EmergencyAlertsListFragment();
                getFragmentHelper().loadFragment(fragment, "MyEmergencyAlertContactsFragment", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private boolean validateFields() {
        // Checks run in form order and stop at the first failure, so one toast per attempt. An
        // empty email gets "All fields are required" before the format check runs.
        if (contactNameTxt.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
            return false;
        }
        if (phoneNumberTxt.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
            return false;
        }
        if (smsNumberTxt.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
            return false;
        }
        if (emailTxt.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!UtilsMethods.isValidEmail(emailTxt.getText().toString())) {
            Toast.makeText(getActivity(), "Please enter a valid email address.", Toast.LENGTH_LONG).show();
            return false;
        }
        if (addressTxt.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave the form untouched.
        if (requestCode == PICK_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (data.hasExtra("pc")) {
                PhoneContact pc = (PhoneContact) data.getExtras().getSerializable("pc");

                if (pc.email != null) {
                    emailTxt.setText(pc.email);
                } else {
                    emailTxt.setText("");
                }

                if (pc.number != null) {
                    // Keeps only digits and lowercase 'x', e.g. "(555) 123-4567 x89" becomes
                    // "5551234567x89". The same value fills both phone and SMS fields; with no
                    // number both keep their previous text.
                    phoneNumberTxt.setText(pc.number.replaceAll("[^x0-9]", ""));

                    smsNumberTxt.setText(pc.number.replaceAll("[^x0-9]", ""));
                }

                if (pc.address == null) {
                    addressTxt.setText("");
                } else {
                    addressTxt.setText(pc.address);
                    // The state is appended after a comma only when an address exists, e.g. "12
                    // Main St" and "CA" give "12 Main St,CA".
                    if (pc.state != null) {
                        addressTxt.append("," + pc.state);
                    }
                }
                // An empty picked name clears the field rather than keeping an earlier value.
                if (pc.name.length()!=0) {
                    contactNameTxt.setText(pc.name);
                } else {
                    contactNameTxt.setText("");
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_emergency_contact;
    }
}
