package com.belnelor.bl;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belnelor.bo.ContactInfo;
import com.belnelor.interfaces.OnPhoneContactComplete;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * LoadContact with one entry per contact carrying both its phone number and its email (the last
 * of each). In email mode it keeps the contacts that have an email, otherwise those that have a
 * number. The wait dialog, sorting and callback are LoadContact's.
 */
public class LoadContactBoth extends LoadContact {

	public LoadContactBoth(Context ctx, OnPhoneContactComplete listener, boolean isemail) {
		super(ctx, listener, isemail);
	}

	@Override
	protected ArrayList<ContactInfo> doInBackground(String... params) {
		Cursor rows = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
						ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
				ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
				new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
				ContactsContract.Data.CONTACT_ID);
		LinkedHashMap<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
		if (rows != null) {
			while (rows.moveToNext()) {
				long contactId = rows.getLong(0);
				ContactInfo info = contacts.get(contactId);
				if (info == null) {
					info = new ContactInfo();
					info.setContact_name(rows.getString(1));
					contacts.put(contactId, info);
				}
				if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(rows.getString(2)))
					info.setContact_email(rows.getString(3));
				else
					info.setContact_number(rows.getString(3));
			}
			rows.close();
		}
		for (ContactInfo info : contacts.values()) {
			String kept = isEmailcontact ? info.getContact_email() : info.getContact_number();
			if (kept != null && kept.length() > 0)
				contact_list.add(info);
		}
		return contact_list;
	}
}
