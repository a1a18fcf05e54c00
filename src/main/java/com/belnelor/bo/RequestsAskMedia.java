/*
 * Holds one media attachment of a question request, copying id, file type, name, size and path
 * from JSON as strings, with "" for any missing key.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RequestsAskMedia {

    public String id,filetype,filename,filesize,filepath;

    public RequestsAskMedia(JSONObject jsonObject){

        id= jsonObject.optString("id");
        filetype= jsonObject.optString("filetype");
        filename= jsonObject.optString("filename");
        filesize= jsonObject.optString("filesize");
        filepath= jsonObject.optString("filepath");
    }
}
