/*
 * Parses the same punch-card list response as the plain get-cards parser, but keeps only cards
 * whose ignore_punches field is exactly "0". Server errors give code 1 with the server's message.
 * Any exception during parsing leaves code unset and sets an error text.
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
 * Parses the response for the punch card get cards service, keeping only cards whose punches are not ignored
 */
public class PunchCardGetCardsRedeemParser implements BaseParser {

    @Override
    public TaskResult parse(String jsonData) {
        TaskResult result = new TaskResult();

        try {
            JSONObject respObject = new JSONObject(jsonData);

            // A missing error_code defaults to 1 and counts as a failure.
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
                PunchCardGetCards punchCard = new PunchCardGetCards(jsonObject);
                // Only the string "0" passes. A card with "1", or any other value, is built but
                // left out, so the list can be empty even when "contents" is not.
                if (punchCard.ignore_punches.equals("0"))
                    punchCards.add(punchCard);
            }

            result.setData(punchCards);
            result.code = 2;

        } catch (Exception e) {
            result.message = "Some error occured." + e.getMessage();
        }

        return result;
    }
}
