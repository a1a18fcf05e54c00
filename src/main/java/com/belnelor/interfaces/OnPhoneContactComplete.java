/*
 * Callback that receives a complete list of ContactInfo entries in one call.
 */
package com.belnelor.interfaces;

import com.belnelor.bo.ContactInfo;

import java.util.ArrayList;

public interface OnPhoneContactComplete {
    public void onComplete(ArrayList<ContactInfo> list);
}
