package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact to alert in an emergency, as stored in the emergency_contact table. The SMS numbers
 * and e-mails are kept as the comma-separated text the user typed.
 */
public class EmergencyAlertContact implements Serializable {

	private long id;
	private String name;
	private String phoneNumber;
	private String smsNumbers;
	private String emails;
	private String address;

	/**
	 * The row index in the list adapter that shows this contact.
	 */
	public int position;

	public EmergencyAlertContact(String name, String phoneNumber, String smsNumbers, String emails, String address) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.smsNumbers = smsNumbers;
		this.emails = emails;
		this.address = address;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getAddress() {
		return address;
	}

	public String getSMSNumbersString() {
		return smsNumbers;
	}

	public String getEmailsString() {
		return emails;
	}

	public ArrayList<String> getSMSNumbersList() {
		return splitList(smsNumbers);
	}

	public ArrayList<String> getEmailsList() {
		return splitList(emails);
	}

	/**
	 * " a, ,b" gives ["a", "b"]; null gives an empty list.
	 */
	private static ArrayList<String> splitList(String text) {
		ArrayList<String> list = new ArrayList<String>();
		if (text != null) {
			for (String item : text.split(",")) {
				item = item.trim();
				if (item.length() > 0) {
					list.add(item);
				}
			}
		}
		return list;
	}
}
