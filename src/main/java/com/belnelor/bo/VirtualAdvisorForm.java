/*
 * Plain holder for one form's id, title, slug, url, post body, store number and created, modified
 * and deleted timestamps, all as strings.
 */
package com.belnelor.bo;

public class VirtualAdvisorForm {

  public String id;
  public String title;
  public String slug;
  public String url;
  public String postBody;
  public String storeNumber;
  public String createdOn;
  public String modifiedOn;
  public String deletedOn;

  public VirtualAdvisorForm(String id, String title, String slug, String url, String postBody,
                            String storeNumber, String createdOn, String modifiedOn,String deleteOn) {
    this.id = id;
    this.title = title;
    this.slug = slug;
    this.url = url;
    this.postBody = postBody;
    this.storeNumber = storeNumber;
    this.createdOn = createdOn;
    this.modifiedOn = modifiedOn;
    // The last constructor argument fills deletedOn.
    this.deletedOn = deleteOn;

  }
}
