/*
 * Shows the options of one category as a tappable list. newInstance stores a name and a category
 * id, onCreate reads them, and initViews sets a fixed title before requesting the options for that
 * id. The listener fills the ListView through ServiceAssitanceListAdapter, and tapping an item
 * loads a ServiceAssistanceDetailFragment with that item's name and id. The progress dialog is
 * shared by the request start, the listener and onDestroyView.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.adapters.ServiceAssitanceListAdapter;
import com.belnelor.bo.ServiceAssistant;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.ServiceAssistantSubCategoryParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * Service Assistance fragment
 */
public class ServiceAssistanceSubCategoryListFragment extends NapaBaseFragment {
    /**
     * Bundle keys: the first holds the name and the second the category id used in the request
     * URL.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String title;
    private String id;

    /**
     * Set when the request starts; whichever runs first, the listener or onDestroyView, closes it.
     */
    private ProgressDialog dialog;
    private ListView listView;
    private ServiceAssitanceListAdapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ServiceAssistanceSubCategoryListFragment.
     */
    public static ServiceAssistanceSubCategoryListFragment newInstance(String param1, String param2) {
        ServiceAssistanceSubCategoryListFragment fragment = new ServiceAssistanceSubCategoryListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments survive recreation of the fragment, and onCreate reads them back.
        fragment.setArguments(args);
        return fragment;
    }

    public ServiceAssistanceSubCategoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_service_assistance_fragment_list;
    }

    @Override
    public String getFragmentTag() {
        return "service-assistance_list";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, id stays null, and String.format then writes the text "null" into the
        // URL.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
            id = getArguments().getString(ARG_PARAM2);
        }
    }

    private TextView tv_title;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        tv_title = (TextView) view.findViewById(R.id.title_bar);
        // The title is fixed text, unlike the detail fragment, which takes its title from its
        // arguments.
        tv_title.setText("SERVICE ASSISTANT");

        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_serviceassistant, 0, 0, 0);
        listView = (ListView) view.findViewById(R.id.listView);
        loadAssistanceList();
    }

    @Override
    public void onDestroyView() {
        // dialog is null if the views are destroyed before any request starts; otherwise it is
        // closed so it does not outlive the view.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    private void loadAssistanceList() {

        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        String url = "https://www.assistant-app.example/webservice/service_assistant/options/%s/";
        // For example, an id of "12" gives an address ending in options/12/, the same endpoint the
        // list fragment uses for each category.
        url = String.format(url, id);

        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                url,
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                new ServiceAssistantSubCategoryParser(),
                mListenerFromWeb);
        task.execute();
    }

    AsyncTaskListener mListenerFromWeb = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The dialog is also dismissed in onDestroyView, so a detached fragment leaves none open.
            if (!isAdded()) {
                return;
            }
            // Closes the dialog before any result is used, on both success and failure.
            dialog.dismiss();

            if (result.isSuccess()) {
                // The cast must match what ServiceAssistantSubCategoryParser returns; an empty
                // list leaves the ListView with no adapter.
                ArrayList<ServiceAssistant> requests = (ArrayList<ServiceAssistant>) result.getData();
                if (requests.size() != 0) {
                    adapter = new ServiceAssitanceListAdapter(getActivity(), requests);
                    listView.setAdapter(adapter);
                    // The click listener is attached only when the list has items.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Reads the item through the adapter, so position i maps to the same
                            // object the tapped row shows.
                            ServiceAssistant item = (ServiceAssistant) adapterView.getAdapter().getItem(i);
                            if (item != null) {
                                ServiceAssistanceDetailFragment fragment = ServiceAssistanceDetailFragment.newInstance(item.getName(),
                                        item.getId(), "Service Assistant");
                                // Goes through the helper's loadFragment, using the detail
                                // fragment's own tag.
                                getFragmentHelper().loadFragment(fragment, "service-assistance-detail", false);
                            }
                        }
                    });
                }
            }
        }
    };
}
