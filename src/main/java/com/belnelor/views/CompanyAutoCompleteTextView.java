package com.belnelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The company-name field of the accident report screens; it suggests places through its
 * PlacesAutocompleteAdapter.
 */
public class CompanyAutoCompleteTextView extends AutoCompleteTextView {

	public CompanyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
