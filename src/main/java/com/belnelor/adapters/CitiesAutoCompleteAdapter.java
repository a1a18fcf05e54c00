/*
 * Supplies city suggestions for an autocomplete field by querying a server with the typed text and
 * listing each result as "city, state". The filter builds results off the UI thread, and
 * publishResults makes them the adapter's list.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belnelor.bo.CitiesInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.CitiesParser;
import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.List;

public class CitiesAutoCompleteAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Starts empty and is replaced, not appended to, each time a filter run returns at least one
	 * city.
	 */
	private List<CitiesInfo> resultList = new ArrayList<>();
	private Context mContext;


	public CitiesAutoCompleteAdapter(Context mContext) {
		this.mContext = mContext;

	}
	
	@Override
	public int getCount() {
		return resultList.size();
	}
	
	@Override
	public CitiesInfo getItem(int position) {
		return resultList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.autocomplete_item, parent,
					false);
		}
		((TextView) convertView.findViewById(R.id.text1))
				.setText(
						getItem(position ).city+ ", "+
								getItem(position).state


				);
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// Queries only for input of three or more characters that is not a whole integer.
				// For example, "Bo" and "123" send nothing, while "Bos" and "12a" do.
				if (constraint != null && constraint.length() >= 3 && !returnIfIntenger(constraint.toString())) {
					final ArrayList<CitiesInfo> mInfo = new ArrayList<>();
					// mInfo is read right after execute, so the results only reach the filter if
					// onComplete has filled it before execute returns.
					HttpsAsyncTask task = new HttpsAsyncTask(mContext, "https://www.roadside-app.example/webservice/cities/get/", HttpsAsyncTask.RequestType.SYNC_REQUEST, new CitiesParser(), new AsyncTaskListener() {

						@Override
						public void onComplete(TaskResult result) {
							ArrayList<CitiesInfo> citiesInfo = (ArrayList<CitiesInfo>) result.getData();
							mInfo.addAll(citiesInfo);
						}
					});
					task.addParam("city_name", constraint.toString());
					task.execute();


					filterResults.values = mInfo;
					filterResults.count = mInfo.size();
				}
				return filterResults;
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty or skipped query keeps the previous resultList and invalidates the view
				// instead of clearing it.
				if (results != null && results.count > 0) {
					resultList = (List<CitiesInfo>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}


    /**
     * True only when the whole string parses as an int, such as "42", but not "42a" or a number
     * beyond int range.
     */
    private boolean returnIfIntenger(String charSequence) {
		try {
			Integer.parseInt(charSequence);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}

	}
}
