/*
 * Callback pair through which contact loading hands lists of PhoneContact to a listener.
 */
package com.belnelor.interfaces;

import com.belnelor.bo.PhoneContact;

import java.util.List;

public interface IContact {

    public void addcontact(List<PhoneContact> contact);


    public void finsih(List<PhoneContact> phoneContacts);
}
