/*
 * Formats an EditText's digits as a US phone number while the user types.
 */
package com.belnelor.bl;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

public class UsPhoneNumberEditTextWatcher implements TextWatcher {

	private int mAfter;
    private boolean mFormatting;

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // after is the number of characters about to be inserted, so zero means a pure deletion.
        mAfter = after;
    }

    public void afterTextChanged(Editable s) {
        // formatNumber edits s, which calls afterTextChanged again; this flag stops that nested
        // call.
        if (!mFormatting) {
        	mFormatting = true;
            // Skipping deletions lets backspace remove a separator instead of having it put back
            // at once.
            if (mAfter != 0) {
                PhoneNumberUtils.formatNumber(s, PhoneNumberUtils.getFormatTypeForLocale(Locale.US));
            }   
            mFormatting = false;
        }
    }
}
