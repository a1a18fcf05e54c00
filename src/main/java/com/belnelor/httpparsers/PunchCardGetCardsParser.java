/*
 * Turns the punch-card list response into a TaskResult. A failing error_code yields code 1 with
 * the server's message. Otherwise each element of the "contents" array becomes a
 * PunchCardGetCards, and the whole list is stored with code 2. Unlike the redeem variant, no card
 * is dropped.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.PunchCardGetCards;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the response for the punch card get cards service. Slightly different from the PunchCardGetCardsRedeem service
 * @see PunchCardGetCardsRedeemParser
 */
public class PunchCardGetCardsParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonData) {

        TaskResult result = new TaskResult();

        try {
            JSONObject respObject = new JSONObject(jsonData);

            // A missing error_code defaults to 1, so such a response counts as a failure.
            int errorCode = respObject.optInt("error_code", 1);

            if (errorCode != 0) {
                String errorMessage = respObject.optString("error_message", "Error");
                result.code = 1;
                result.message = errorMessage;
                return result;
            }

            List<PunchCardGetCards> punchCards = new ArrayList<PunchCardGetCards>();

            JSONArray jsonArray = respObject.getJSONArray("contents");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                punchCards.add(new PunchCardGetCards(jsonObject));
            }

            result.setData(punchCards);
            result.code = 2;

        } catch (Exception e) {
            // Catches every exception, so a missing "contents" array or a non-object element ends
            // here with code left unset.
            result.message = "Some error occured." + e.getMessage();
        }

        return result;

    }

}
