/*
 * Callback reporting, as a boolean, whether sending an SMS succeeded.
 */
package com.belnelor.interfaces;

public interface OnSuccessfullySMSsent {
    public void onSentSMS(boolean success);
}
