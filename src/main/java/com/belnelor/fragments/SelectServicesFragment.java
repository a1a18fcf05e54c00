/*
 * Lists the services a shop offers with a checkbox each, and hands the checked ones to a
 * caller-supplied listener. The list is fetched with restricted OAuth for logged-in users and
 * basic OAuth otherwise. mListener builds the adapter from the reply. Each checkbox writes its
 * state into the item's isSelected flag, and the submit button collects the flagged items, passes
 * them to the listener and navigates back.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AvailableServicesParser;
import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.List;

public class SelectServicesFragment extends NapaBaseFragment implements View.OnClickListener {

	View parent;
	ListView lvServicesList;
	AdapterSelectServicesList adapater;
	Button btnSubmit;
	ProgressDialog dialog;

	/**
	 * Callback through which the chosen services reach the fragment that opened this one.
	 */
	public interface onservicesAdd {
		public void onUpdateService(List<AvailableServicesBo> services);
	}

	onservicesAdd listner;

	public SelectServicesFragment() {
		// Required empty public constructor
	}


	@Override
	public int getLayoutId() {
		return R.layout.fragment_select_services;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
	}

	private void initViews() {
		lvServicesList = (ListView) parent.findViewById(R.id.lvselect_services);
		btnSubmit  = (Button) parent.findViewById(R.id.btn_select_services_submit);
		btnSubmit.setOnClickListener(this);
		loadAvailableServices();

	}

	private void loadAvailableServices() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading Services...");
		// Only the request type differs by login state; the endpoint and parser are the same.
		if(UserManager.getInstance(getActivity()).isLoggedIn()) { 
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/services/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AvailableServicesParser(),mListener);
		task.execute();
		} else {
			HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/services/get/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AvailableServicesParser(), mListener);
			task.execute();
		}

	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(result.isSuccess()) {
				@SuppressWarnings("unchecked")
				ArrayList<AvailableServicesBo> list = (ArrayList<AvailableServicesBo>) result.getData();	
				adapater = new AdapterSelectServicesList(getActivity(), list);
				lvServicesList.setAdapter(adapater);
			} else {
				// On failure the server's message is shown as a short toast and the list stays
				// empty.
				Toast.makeText(getActivity(), result.message.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Selection is stored on each AvailableServicesBo rather than on the row view, so recycled
	 * rows can restore the correct state.
	 */
	class AdapterSelectServicesList extends BaseAdapter {

		private ArrayList<AvailableServicesBo> list;
		private Context context;
		LayoutInflater inflater;

		public AdapterSelectServicesList(Context context, ArrayList<AvailableServicesBo> list ) {	
			this.list= list;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService("layout_inflater");
		}


		/**
		 * Builds a new list of the flagged items in list order; it is empty when nothing is
		 * checked.
		 */
		public ArrayList<AvailableServicesBo> getSelectedServices() {
			ArrayList<AvailableServicesBo> selectedItems = new ArrayList<AvailableServicesBo>();
			
			
			for (int i = 0; i < list.size(); i++) {
				AvailableServicesBo model  = list.get(i);
				if(model.isSelected)
					selectedItems.add(model);
			}
			return selectedItems;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AvailableServicesBo getItem(int position) {
			return list.get(position);
		}


		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position ;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only the title and checkbox are rebound below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_select_services, null);
			}
			final AvailableServicesBo contact = getItem(position);

			TextView tvServiceName = (TextView) convertView.findViewById(R.id.adpater_select_services_tv_name);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.adpater_select_services_checkbox);
			
			if(contact.title != null) {
				tvServiceName.setText(contact.title);
			}

			// The listener is replaced before setChecked below, so on a recycled row setChecked
			// fires for this row's item and writes back its own value. In the reverse order the
			// old listener would overwrite the previous item's flag.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
						contact.isSelected = true;
					else
						contact.isSelected = false;
				}
			});

			// Restores the checkbox from the item's flag.
			if(contact.isSelected)	
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);

			return convertView;
		}
	}


	@Override
	public void onClick(View v) {
		// The listener must be set through setOnUpdateServicesListner before submit is pressed.
		// Submit does nothing until the services have loaded.
		if (adapater == null)
			return;
		// The listener receives the selection before navigation goes back.
		listner.onUpdateService(adapater.getSelectedServices());
		getFragmentHelper().onBack();
	}

	public void setOnUpdateServicesListner(onservicesAdd listener) {
		this.listner = listener;
	}

	@Override
	public String getFragmentTag() {
		// Returns the tag under which the base fragment identifies this screen.
		return "service-history";
	}

}
