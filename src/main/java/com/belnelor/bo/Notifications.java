/*
 * Serializable record of one notification type and its description, with three int settings for
 * push, phone and email, all set by the constructor.
 */
package com.belnelor.bo;

import java.io.Serializable;

public class Notifications implements Serializable {
	public String type;
	public String description;
	
	public int push;
	public int phone;
	public int email;
	public Notifications(String type, String description, int push, int phone, int email) {
		this.type = type;
		this.description = description;
		this.push = push;
		this.phone = phone;
		this.email = email;
	}
}
