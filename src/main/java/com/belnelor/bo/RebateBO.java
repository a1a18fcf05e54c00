/*
 * Carries one offer record as nineteen string fields that can be passed between Android components
 * through a Parcel. Callers fill it through the setters, or CREATOR rebuilds it by calling the
 * protected Parcel constructor. writeToParcel and that constructor must walk the fields in exactly
 * the same order, because a Parcel stores values by position and not by name. Only getImage_path
 * maps a null field to an empty string; every other getter may return null.
 */
package com.belnelor.bo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable offer record. All nineteen fields in writeToParcel cross a parcel.
 */
public class RebateBO implements Parcelable {
    /**
     * Every field is a String, including dates, ids and flag-like values such as online_offer and
     * form_only, so any parsing or comparison of them happens in the caller.
     */
    private String long_name, image_path, category_id, category_name, offer_id, offer_number, name, reward, disclaimer, additional_information, start_date, end_date, submit_by_date, online_offer, rebate_form_url, form_only;
    private String submitted,reward_id,status;

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    /**
     * Returns "" instead of null so callers can use the path without a null check; a stored null
     * is still written to the parcel as null.
     */
    public String getImage_path() {
        return image_path == null ? "" : image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_number() {
        return offer_number;
    }

    public void setOffer_number(String offer_number) {
        this.offer_number = offer_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getAdditional_information() {
        return additional_information;
    }

    public void setAdditional_information(String additional_information) {
        this.additional_information = additional_information;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getSubmit_by_date() {
        return submit_by_date;
    }

    public void setSubmit_by_date(String submit_by_date) {
        this.submit_by_date = submit_by_date;
    }

    public String getOnline_offer() {
        return online_offer;
    }

    public void setOnline_offer(String online_offer) {
        this.online_offer = online_offer;
    }

    public String getRebate_form_url() {
        return rebate_form_url;
    }

    public void setRebate_form_url(String rebate_form_url) {
        this.rebate_form_url = rebate_form_url;
    }

    public String getForm_only() {
        return form_only;
    }

    public void setForm_only(String form_only) {
        this.form_only = form_only;
    }

    public String getSubmitted() {
        return submitted;
    }

    public void setSubmitted(String submitted) {
        this.submitted = submitted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReward_id() {
        return reward_id;
    }

    public void setReward_id(String reward_id) {
        this.reward_id = reward_id;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit is
     * never needed.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields by position, from category_id first to image_path last, so long_name and
     * image_path come at the end even though they are declared first. A new field needs a
     * writeString here and a readString at the same place in the Parcel constructor; otherwise
     * every later field is read into the wrong member. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category_id);
        dest.writeString(this.category_name);
        dest.writeString(this.offer_id);
        dest.writeString(this.offer_number);
        dest.writeString(this.name);
        dest.writeString(this.reward);
        dest.writeString(this.disclaimer);
        dest.writeString(this.additional_information);
        dest.writeString(this.start_date);
        dest.writeString(this.end_date);
        dest.writeString(this.submit_by_date);
        dest.writeString(this.online_offer);
        dest.writeString(this.rebate_form_url);
        dest.writeString(this.form_only);
        dest.writeString(this.submitted);
        dest.writeString(this.status);
        dest.writeString(this.reward_id);
        dest.writeString(this.long_name);
        dest.writeString(this.image_path);
    }

    /**
     * Leaves all fields null so they can be set one by one through the setters.
     */
    public RebateBO() {
    }

    /**
     * Reads the nineteen strings in the order writeToParcel wrote them. For example, the first
     * read goes to category_id and the eighteenth to long_name. readString gives back null where a
     * null was written, so null fields survive the round trip.
     */
    protected RebateBO(Parcel in) {
        this.category_id = in.readString();
        this.category_name = in.readString();
        this.offer_id = in.readString();
        this.offer_number = in.readString();
        this.name = in.readString();
        this.reward = in.readString();
        this.disclaimer = in.readString();
        this.additional_information = in.readString();
        this.start_date = in.readString();
        this.end_date = in.readString();
        this.submit_by_date = in.readString();
        this.online_offer = in.readString();
        this.rebate_form_url = in.readString();
        this.form_only = in.readString();
        this.submitted = in.readString();
        this.status = in.readString();
        this.reward_id = in.readString();
        this.long_name = in.readString();
        this.image_path = in.readString();
    }

    /**
     * Lets the Parcel framework rebuild instances: createFromParcel delegates to the protected
     * constructor, and newArray allocates a typed array of the requested size with null slots.
     */
    public static final Parcelable.Creator<RebateBO> CREATOR = new Parcelable.Creator<RebateBO>() {
        @Override
        public RebateBO createFromParcel(Parcel source) {
            return new RebateBO(source);
        }

        @Override
        public RebateBO[] newArray(int size) {
            return new RebateBO[size];
        }
    };
}
