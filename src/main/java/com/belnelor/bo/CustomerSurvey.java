/*
 * Plain holder for one survey post: the constructor copies nine strings, including the store
 * number and the created, modified and deleted values, into public fields with no parsing or
 * checks.
 */
package com.belnelor.bo;

public class CustomerSurvey {
	public String id;
	public String title;
	public String slug;
	public String url;
	public String postBody;
	public String storeNumber;
	public String createdOn;
	public String modifiedOn;
	public String deletedOn;
	
	public CustomerSurvey(String id, String title, String slug, String url, String postBody, String storeNumber, String createdOn, String modifiedOn, String deletedOn) {
		this.id = id;
		this.title = title;
		this.slug = slug;
		this.url = url;
		this.postBody = postBody;
		this.storeNumber = storeNumber;
		this.createdOn = createdOn;
		this.modifiedOn = modifiedOn;
		this.deletedOn = deletedOn;
	}
}
