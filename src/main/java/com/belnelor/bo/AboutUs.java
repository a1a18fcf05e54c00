/*
 * A page of store content built from plain values, with its JSON image entries turned into
 * StoreImages.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;

public class AboutUs {
	public String id;
	public String title;
	public String slug;
	public String url;
	public String postBody;
	public String storeNumber;
	public String createdOn;
	public String modifiedOn;
	public String deletedOn;

	public ArrayList<StoreImages> mStoreImages;

	public AboutUs(String id, String title, String slug, String url,
			String postBody, String storeNumber, String createdOn,
			String modifiedOn, String deletedOn, JSONArray mArray) {
		super();
		this.id = id;
		this.title = title;
		this.slug = slug;
		this.url = url;
		this.postBody = postBody;
		this.storeNumber = storeNumber;
		this.createdOn = createdOn;
		this.modifiedOn = modifiedOn;
		this.deletedOn = deletedOn;

		mStoreImages = new ArrayList<StoreImages>();
		// A null array leaves mStoreImages empty but never null. Each element is read with
		// optJSONObject, so a non-object entry is passed on as null.
		if(mArray != null){
			for (int index = 0; index < mArray.length(); index++) {
				mStoreImages.add(new StoreImages(mArray.optJSONObject(index)));
			}
		}
	}

}
