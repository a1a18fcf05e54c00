/*
 * Serializable contact holder filled field by field; id, name and address start non-null, while
 * the number and email lists start null until assigned.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneContact implements Serializable{
	public int type;
	public String id = "";
	public long finder_id ;
	public String name = "";
	public String address  = "";
	public String number;
	public String email;
	public String state;
	public ArrayList<String> numbers;
	public ArrayList<String> emails;
}
