/*
 * Holds one telematics post as plain strings, including store number and created, modified and
 * deleted stamps, copied unchanged from the constructor's arguments.
 */
package com.belnelor.bo;

public class Telematics{
	public String id,title,slug,url,postBody,storeNumber,createdOn,modifiedOn,deletedOn;
	
	public Telematics(String _id, String _title, String _slug, String _url, String _postBody, String _storeNumber, String _createdOn, String _modifiedOn, String _deletedOn )
	{
		id=_id;
		title=_title;
		slug=_slug;
		url=_url;
		postBody=_postBody;
		storeNumber=_storeNumber;
		createdOn=_createdOn;
		modifiedOn=_modifiedOn;
		deletedOn=_deletedOn;
	}
}
