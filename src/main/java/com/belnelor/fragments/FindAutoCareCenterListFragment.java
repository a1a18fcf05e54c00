/*
 * Shows the auto care centers held in the static AutoCenterParser.auto_care collection in a list,
 * reading that collection once when the views are built.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belnelor.adapters.FindAutoCareCenterAdapter;
import com.belnelor.httpparsers.AutoCenterParser;
import com.belnelor.napa.R;

public class FindAutoCareCenterListFragment extends NapaBaseFragment {

	ListView list;
	Button btnList;
	Button btnMap;
	FindAutoCareCenterAdapter adapter;
	View parent;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_find_center_list;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;

		initVariables();

	}

	public void initVariables() {

		list = (ListView) parent.findViewById(R.id.lv_center_list);
		adapter = new FindAutoCareCenterAdapter(getActivity(), AutoCenterParser.auto_care);
		list.setAdapter(adapter);

	}
}
