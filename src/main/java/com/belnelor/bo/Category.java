/*
 * A category node that can hold child categories, with a page label and a list selection flag.
 */
package com.belnelor.bo;

import java.util.ArrayList;

public class Category {
	public String id;
	public String application_name;
	public String title;
	public String sort;
	public boolean isParent;
	public String disabled;
	public String consumer_id;
	public String file_name;
	public String deleted_on;
	public String created_on;
	public String comment_count;

	public ArrayList<Category> children;

	public String page = "";
	public boolean isListItemSelected = false;

	/**
	 * title and page start equal here, and setPageText keeps them equal.
	 */
	public Category(String page) {
		this.title = page;
		this.page = page;
	}

	public Category() {

	}

	public void setPageText(String text) {
		this.title = text;
		this.page = text;
	}
}
