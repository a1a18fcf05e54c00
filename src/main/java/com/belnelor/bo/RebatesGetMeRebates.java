/*
 * Holds one rebate submission parsed from a flat JSON object. It takes receipt and submission
 * details from camelCase keys and the offer's own fields from snake_case keys, all in the same
 * object. All reading happens in the constructor through opt lookups, so a missing key gives a
 * default value instead of throwing.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RebatesGetMeRebates {

    /**
     * A missing key leaves these fields as "", since optString defaults to the empty string.
     */
    public String      submissionId ,submissionGroupId ,  purchaseDate , storeNumber,transactionNumber
    , registerNumber,offerId,rewardId,submissionDate,submissionType,offerNumber,status,rewardChoice
     , statusDetail , category_id,category_name,name,reward,disclaimer,additional_information,start_date,end_date,submit_by_date,online_offer,rebate_form_url,form_only;

    /**
     * Read with optInt, so a missing or non-numeric value gives 0, and a decimal such as 12.75 is
     * truncated to 12.
     */
    public int       receiptTotal;
    /**
     * optBoolean gives false for a missing key; a boolean or the strings "true" and "false" in any
     * case are accepted, and any other value gives false.
     */
    public boolean   isUpdateable ,isRewardUpdateable;

    /**
     * The argument must not be null, since every field is read directly from it.
     */
    public RebatesGetMeRebates(JSONObject jsonObject){

        submissionId = jsonObject.optString("submissionId");
        submissionGroupId = jsonObject.optString("submissionGroupId");
        purchaseDate = jsonObject.optString("purchaseDate");
        storeNumber = jsonObject.optString("storeNumber");
        transactionNumber = jsonObject.optString("transactionNumber");
        registerNumber = jsonObject.optString("registerNumber");
        receiptTotal= jsonObject.optInt("receiptTotal");
        offerId = jsonObject.optString("offerId");
        rewardId = jsonObject.optString("rewardId");
        submissionDate = jsonObject.optString("submissionDate");
        submissionType = jsonObject.optString("submissionType");
        offerNumber = jsonObject.optString("offerNumber");
        status = jsonObject.optString("status");
        rewardChoice = jsonObject.optString("rewardChoice");
        statusDetail = jsonObject.optString("statusDetail");

        isUpdateable = jsonObject.optBoolean("isUpdateable");
        isRewardUpdateable = jsonObject.optBoolean("isRewardUpdateable");

        category_id = jsonObject.optString("category_id");
        category_name = jsonObject.optString("category_name");
        name = jsonObject.optString("name");
        reward = jsonObject.optString("reward");
        disclaimer = jsonObject.optString("disclaimer");
        additional_information = jsonObject.optString("additional_information");
        start_date = jsonObject.optString("start_date");
        end_date = jsonObject.optString("end_date");
        submit_by_date = jsonObject.optString("submit_by_date");
        online_offer = jsonObject.optString("online_offer");
        rebate_form_url = jsonObject.optString("rebate_form_url");
        form_only = jsonObject.optString("form_only");
    }
}
