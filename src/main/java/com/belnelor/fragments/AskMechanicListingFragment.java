/*
 * Shows the user's existing ask-a-mechanic requests as fetched from the web service, and opens the
 * new-request form instead when the list is empty or the call fails. initViews wires the create
 * button and starts the fetch, and mListenerFromWeb fills the ListView with the parsed requests. A
 * second path reads the requests from the local database through mTask and mListener, with the
 * same empty-list rule but showing an error label on failure.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.belnelor.adapters.AskMechanicRequestsAdapter;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bo.AskMechanicRequest;
import com.belnelor.bo.RunnableTask;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AskMechanicParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class AskMechanicListingFragment extends NapaBaseFragment
{
	ListView listView;
	View parent;
	AskMechanicRequestsAdapter adapter;
	ProgressDialog dialog;

	@Override
	public void initViews(View parent)
	{
		super.initViews(parent);
		this.parent = parent;

		listView = (ListView) this.parent.findViewById(R.id.listView);

		this.parent.findViewById(R.id.create_new_ask_mechanic_request).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getFragmentHelper().loadFragment(new AskMechanicFragment(), null, false);
			}
		});

		loadAskMechanicList();

	}

	private void loadAskMechanicList()
	{
		// The dialog is stored in a field before the task runs so that the listener can dismiss
		// it.
		dialog = ProgressDialog.show(getActivity(), null, "Loading Ask My Shop Reports...");
		HttpsAsyncTask mAskMechanicWebTask = new HttpsAsyncTask(getActivity(), "https://www.service-portal.example/webservice/forms/get_ask_mechanic_list/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AskMechanicParser(), mListenerFromWeb);
		mAskMechanicWebTask.execute();

	}

	AsyncTaskListener mListenerFromWeb = new AsyncTaskListener()
	{

		@Override
		public void onComplete(TaskResult result)
		{
			// The dialog is dismissed before the isAdded check, so the spinner closes even if the
			// fragment was detached while loading.
			dialog.dismiss();
			if (!isAdded())
				return;
			onLoadingComplete(5);
			if (result.isSuccess())
			{
				ArrayList<AskMechanicRequest> accidentRequests = (ArrayList<AskMechanicRequest>) result.getData();

				// An empty list skips the listing and goes straight to the new-request form.
				if (accidentRequests.size() == 0)
				{
					getFragmentHelper().loadFragment(new AskMechanicFragment(), null, false);
				}
				else
				{
					adapter = new AskMechanicRequestsAdapter(getActivity(), accidentRequests, getFragmentHelper());
					listView.setAdapter(adapter);
				}
			}
			else
			{
				// A failed fetch also goes to the new-request form, with no error shown.
				getFragmentHelper().loadFragment(new AskMechanicFragment(), null, false);
			}
		}
	};

	private void loadMechanicRequests()
	{
		BasicAsyncTask task = new BasicAsyncTask(mTask, mListener);
		task.execute();
	}

	RunnableTask mTask = new RunnableTask()
	{

		@Override
		public TaskResult executeTask()
		{
			TaskResult result = new TaskResult();
			try
			{
				ArrayList<AskMechanicRequest> requests = getDatabaseProcessor().getAskMechanicRequests();
				// code is set to 2 only after the query succeeds. An exception leaves the result
				// at its defaults, and it is returned as is.
				result.code = 2;
				result.setData(requests);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * False when a result arrived while the fragment was detached, and true once a result has been
	 * applied to the screen.
	 */
	boolean dataLoaded = false;

	AsyncTaskListener mListener = new AsyncTaskListener()
	{
		@Override
		public void onComplete(TaskResult result)
		{
			if (!isAdded())
			{
				Log.d("TAG", "oncomplete: waiting to be attached...");
				dataLoaded = false;
				return;
			}
			if (result.isSuccess())
			{
				ArrayList<AskMechanicRequest> requests = (ArrayList<AskMechanicRequest>) result.getData();
				if (requests.size() == 0)
				{
					getFragmentHelper().loadFragment(new AskMechanicFragment(), null, false);
				}
				else
				{
					adapter = new AskMechanicRequestsAdapter(getActivity(), requests, getFragmentHelper());
					listView.setAdapter(adapter);
				}
			}
			else
			{
				// Unlike the web path, a failed database read shows the error label and stays on
				// this screen.
				parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
			}
			dataLoaded = true;
			onLoadingComplete(5);
		}
	};

	@Override
	public String getFragmentTag()
	{
		return "ask-my-shop";
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_ask_mechanic_listing;
	}
}
