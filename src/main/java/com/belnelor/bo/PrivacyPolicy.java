/*
 * Holds the privacy policy post as nine public strings copied unchanged by the constructor, with
 * the same layout as the FAQ, survey and website holders.
 */
package com.belnelor.bo;

public class PrivacyPolicy {
	public String id;
	public String title;
	public String slug;
	public String url;
	public String postBody;
	public String storeNumber;
	public String createdOn;
	public String modifiedOn;
	public String deletedOn;
	
	public PrivacyPolicy(String id, String title, String slug, String url, String postBody, String storeNumber, String createdOn, String modifiedOn, String deletedOn) {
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
