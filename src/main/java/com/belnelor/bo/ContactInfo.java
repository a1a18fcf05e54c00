/*
 * A contact with name, phone, email and availability flags. It is filled either from JSON or
 * through setters, and it is Serializable with a fixed version id.
 */
package com.belnelor.bo;

import java.io.Serializable;

import org.json.JSONObject;

public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String contactId;
	private String contact_title;
	private String contact_name;
	/**
	 * hashKey, contactId and title are set only through setters; the JSON constructor leaves them
	 * null.
	 */
	private String hashKey;
	private String contact_last_name;
	private String contact_email;
	private String contact_number;
	/**
	 * Selection state kept locally and not part of the JSON.
	 */
	private boolean selected;
	/**
	 * These flags are read with optInt, so a missing or non-numeric key gives 0.
	 */
	public int email_available;
	public int phone_available;
	public int text;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public ContactInfo() {
	}

	/**
	 * Missing name, phone or email keys become "" through optString.
	 */
	public ContactInfo(JSONObject object) {
		this.setContact_name(object.optString("first_name"));
		this.setContact_last_name(object.optString("last_name"));
		this.setContact_number(object.optString("phone"));
		this.setContact_email(object.optString("email"));
		this.phone_available = object.optInt("phone_available");
		this.email_available = object.optInt("email_available");
		this.text = object.optInt("text");

	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getContact_email() {
		return contact_email;
	}

	public void setContact_email(String contact_email) {
		this.contact_email = contact_email;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_number() {
		return contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getHashKey() {
		return hashKey;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public String getContact_title() {
		return contact_title;
	}

	public void setContact_title(String contact_title) {
		this.contact_title = contact_title;
	}

	public String getContact_last_name() {
		// Maps the literal text "null" to "", so callers get an empty last name; any other value
		// is returned as is.
		if (contact_last_name.equals("null")) {
			return "";
		}
		return contact_last_name;
	}

	public void setContact_last_name(String contact_last_name) {
		this.contact_last_name = contact_last_name;
	}

}
