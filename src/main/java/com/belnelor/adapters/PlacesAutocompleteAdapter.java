/*
 * Supplies place suggestions to an autocomplete field from an HTTP JSON service. The Filter's
 * worker-thread step calls autocomplete, which builds the request URL through
 * Constants.serviceUrl, reads the whole reply and turns each "predictions" entry into a
 * GooglePlace. publishResults then swaps in the new list on the UI thread. getCount and getItem
 * read only resultList, not ArrayAdapter's own storage.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belnelor.bo.GooglePlace;
import com.belnelor.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter that asks the Places autocomplete service for place suggestions as the user
 * types. Each row shows the place's description in the given TextView layout.
 */
public class PlacesAutocompleteAdapter extends ArrayAdapter<GooglePlace> implements Filterable {

	private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

	/**
	 * Starts empty, so the count is 0 before the first result. It is replaced as a whole and never
	 * edited in place.
	 */
	private List<GooglePlace> resultList = new ArrayList<GooglePlace>();

	public PlacesAutocompleteAdapter(Context context, int layoutRes) {
		super(context, layoutRes);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public GooglePlace getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the filter's worker thread, so the request may block here.
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves the count at 0, which sends publishResults to the
				// invalidate branch.
				if (constraint != null) {
					ArrayList<GooglePlace> places = autocomplete(constraint.toString());
					filterResults.values = places;
					filterResults.count = places.size();
				}
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// With no results, resultList keeps its previous contents and the views are only
				// invalidated.
				if (results != null && results.count > 0) {
					resultList = (List<GooglePlace>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Returns the suggestions for the input; an empty list when the request or its answer fails.
	 */
	private ArrayList<GooglePlace> autocomplete(String input) {
		ArrayList<GooglePlace> places = new ArrayList<GooglePlace>();
		HttpURLConnection conn = null;
		try {
			// The input is URL-encoded so spaces or & cannot break the query; for example, "Main
			// St" becomes "Main+St".
			URL url = new URL(Constants.serviceUrl(AUTOCOMPLETE_URL + "?input=" + URLEncoder.encode(input, "UTF-8")));
			conn = (HttpURLConnection) url.openConnection();
			StringBuilder json = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close();

			// optJSONArray gives null when the key is missing, for example on an error reply, and
			// the method then returns an empty list.
			JSONArray predictions = new JSONObject(json.toString()).optJSONArray("predictions");
			if (predictions != null) {
				for (int i = 0; i < predictions.length(); i++) {
					JSONObject prediction = predictions.getJSONObject(i);
					// The details lookup sends the id as "reference".
					String id = prediction.optString("reference", prediction.optString("place_id"));
					places.add(new GooglePlace(id, prediction.optString("description")));
				}
			}
		} catch (IOException e) {
			Log.e("PlacesAutocomplete", "Error connecting to Places API", e);
		} catch (JSONException e) {
			Log.e("PlacesAutocomplete", "Cannot process JSON results", e);
		} finally {
			if (conn != null) {
				// The connection is released in finally, so it is freed on failure as well.
				conn.disconnect();
			}
		}
		return places;
	}
}
