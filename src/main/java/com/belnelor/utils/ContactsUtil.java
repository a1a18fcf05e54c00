package com.belnelor.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belnelor.bo.PhoneContact;
import com.belnelor.interfaces.IContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Reads the phone's contacts, each with its phone numbers and e-mails.
 */
public class ContactsUtil {

	/**
	 * Runs on the caller's thread, so callers start it on a worker thread. Each contact goes to
	 * listener.addcontact as a one-item list, in name order; finsih follows with an empty list, as
	 * every contact was already handed over. abort loads nothing. Without telephony phone numbers
	 * are not read, and only contacts with an e-mail are listed.
	 */
	public static void loadContacts(Context context, boolean abort, boolean noTelephony, IContact listener) {
		if (abort) {
			return;
		}
		String selection;
		String[] selectionArgs;
		if (noTelephony) {
			selection = ContactsContract.Data.MIMETYPE + "=?";
			selectionArgs = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
		} else {
			selection = ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?";
			selectionArgs = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
		}

		LinkedHashMap<Long, PhoneContact> contacts = new LinkedHashMap<Long, PhoneContact>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
						ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
				selection, selectionArgs,
				ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE, " + ContactsContract.Data.CONTACT_ID);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					long contactId = cursor.getLong(0);
					String name = cursor.getString(1);
					String mimeType = cursor.getString(2);
					String data = cursor.getString(3);
					if (data == null || data.trim().length() == 0) {
						continue;
					}

					PhoneContact contact = contacts.get(contactId);
					if (contact == null) {
						contact = new PhoneContact();
						contact.id = String.valueOf(contactId);
						if (name != null) {
							contact.name = name;
						}
						contact.numbers = new ArrayList<String>();
						contact.emails = new ArrayList<String>();
						contacts.put(contactId, contact);
					}

					// The first number and e-mail are the ones the picker shows and returns.
					if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
						contact.emails.add(data);
						if (contact.email == null) {
							contact.email = data;
						}
					} else {
						contact.numbers.add(data);
						if (contact.number == null) {
							contact.number = data;
						}
					}
				}
			} finally {
				cursor.close();
			}
		}

		for (PhoneContact contact : contacts.values()) {
			listener.addcontact(Collections.singletonList(contact));
		}
		listener.finsih(new ArrayList<PhoneContact>());
	}
}
