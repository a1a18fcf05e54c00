package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is the userDocument model
 */
public class UserDocument implements Serializable {
	
	/**
	 * Kept separate from id; each has its own accessors.
	 */
	String document_id;
	String description;
	String user_id;
	String contactName;
	String company;
	String workPhoneNumber;
	String mobilePhoneNumber;
	String referenceNumber;
	String notes;
	String id;
	String	createdOn;
	public ArrayList<DocumentImage> images;
	
	/*Default constructor*/
	public UserDocument(){
		// The list is created here, so images is never null for documents built with this
		// constructor.
		images = new ArrayList<DocumentImage>();
	}
	
	/**
	 * Returns void, unlike the description, contact and phone setters, which return this for
	 * chaining.
	 */
	public void setDocument_id(String document_id) {
		this.document_id = document_id;
	}

	public String getDocument_id() {
		return document_id;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}


	/**
	 * Sets the description.
	 *
	 * @param description the description to set
	 */
	public UserDocument setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Gets the contact name.
	 *
	 * @return the contact name
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * Sets the contact name.
	 *
	 * @param contactName the contact name to set
	 */
	public UserDocument setContactName(String contactName) {
		this.contactName = contactName;
		return this;
	}


	/**
	 * Gets the company.
	 *
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * Sets the company.
	 *
	 * @param company the company to set
	 */
	public UserDocument setCompany(String company) {
		this.company = company;
		return this;
	}

	/**
	 * Gets the work phone number.
	 *
	 * @return the work phone number
	 */
	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	/**
	 * Sets the work phone number.
	 *
	 * @param workPhoneNumber the work phone number to set
	 */
	public UserDocument setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
		return this;
	}

	/**
	 * Gets the mobile phone number.
	 *
	 * @return the mobile phone number
	 */
	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	/**
	 * Sets the mobile phone number.
	 *
	 * @param mobilePhoneNumber the mobile phone number to set
	 */
	public UserDocument setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
		return this;
	}

	/**
	 * Gets the reference number.
	 *
	 * @return the reference number
	 */
	public String getReferenceNumber() {
		return referenceNumber;
	}

	/**
	 * Sets the reference number.
	 *
	 * @param referenceNumber the reference number to set
	 */
	public UserDocument setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
		return this;
	}

	/**
	 * Gets the notes.
	 *
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the notes.
	 *
	 * @param notes the notes to set
	 */
	public UserDocument setNotes(String notes) {
		this.notes = notes;
		return this;
	}

	/**
	 * Adds the image.
	 *
	 * @param image the image to add
	 */
	public void addImage(DocumentImage image){
		images.add(image);
	}

	/**
	 * Appends every element in order and keeps duplicates; a null list throws.
	 */
	public void addImage(ArrayList<DocumentImage> image) {
		for(DocumentImage documentImage :image){
			images.add(documentImage);
		}
	}
	
	/**
	 * Returns the live list, so changes made through it affect this document.
	 */
	public ArrayList<DocumentImage> getImages(){
		return images;
	}
	
	/**
	 * An index of size() or more returns null, but a negative index throws
	 * IndexOutOfBoundsException. For example, with 2 images, index 2 gives null.
	 */
	public String getThumbUrl(int index){
		if(index < images.size()){
			return images.get(index).filePath;
		}else{
			return null;
		}
	}

	public String getId() {
		return id;
	}

	public UserDocument setId(String id) {
		this.id = id;
		return this;
	}
}
