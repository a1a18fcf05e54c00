/*
 * Lists service-assistance options for one chosen category. Loading is chained: loadAssistanceList
 * fetches every category, mListenerFromWeb stores them in requests, and mOptionsListener then
 * fetches the options of each category one at a time, using index to match each response to its
 * category. When the last response arrives, populateAssistants picks the first or the second
 * category based on tipCategoryId and inflates one row per option. Tapping a row opens
 * ServiceAssistanceDetailFragment. setData must be called before the views are built, so that the
 * title and the category choice take effect.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.ServiceAssitanceListAdapter;
import com.belnelor.bo.ServiceAssistant;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.ServiceAssistantParser;
import com.belnelor.httpparsers.ServiceAssistantSubCategoryParser;
import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Service Assistance fragment
 */
public class ServiceAssistanceListFragment extends NapaBaseFragment {
    private ProgressDialog dialog;
    private ListView listView;
    private ServiceAssitanceListAdapter adapter;
    /**
     * Holds the categories from the first request; mOptionsListener later attaches each category's
     * options to its entry.
     */
    ArrayList<ServiceAssistant> requests;
    /**
     * Position of the category whose options are being fetched. It starts at 0 and ends equal to
     * the number of categories.
     */
    int index = 0;
    private TextView tv_title;
    View view;
    /**
     * A value of "1" selects the first category; any other value selects the second. Both this and
     * pageTitle are set through setData.
     */
    public String tipCategoryId = "1";
    public String pageTitle = "Title";

    public ServiceAssistanceListFragment() {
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
    public void initViews(View view) {
        super.initViews(view);
        this.view = view;
        tv_title = (TextView) view.findViewById(R.id.title_bar);
        tv_title.setText(pageTitle.toUpperCase());
        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_serviceassistant, 0, 0, 0);
        listView = (ListView) view.findViewById(R.id.listView);
        loadAssistanceList();
    }

    private void loadAssistanceList() {

        // A single dialog stays up across the whole chain: the categories request plus one options
        // request per category.
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        String url = "https://www.assistant-app.example/webservice/service_assistant/categories/";

        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                url,
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                new ServiceAssistantParser(),
                mListenerFromWeb);
        task.execute();
    }

    AsyncTaskListener mListenerFromWeb = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // Everything below uses getActivity or the views, so it stops when the fragment is
            // detached.
            if (!isAdded()) {
                return;
            }

            if (result.isSuccess()) {
                // The cast must match what ServiceAssistantParser returns.
                requests = (ArrayList<ServiceAssistant>) result.getData();
                // A non-empty list starts the options chain at index; an empty list shows a toast
                // and closes the dialog.
                if (requests.size() != 0) {
                    loadAssistanceOptionsList(requests.get(index).getId());
                } else {
                    Toast.makeText(getActivity(), "Not found.", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }

            } else {
                // On failure the dialog closes and nothing is shown.
                dialog.dismiss();
            }
        }
    };

    private void loadAssistanceOptionsList(String assistanceId) {
        String url = "https://www.assistant-app.example/webservice/service_assistant/options/%s/";
        // For example, an id of "7" gives an address ending in options/7/. The response is
        // delivered to mOptionsListener.
        url = String.format(url, assistanceId);
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                url,
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                new ServiceAssistantSubCategoryParser(),
                mOptionsListener);
        task.execute();
    }

    // Loads the options of each category one after another, then shows them
    AsyncTaskListener mOptionsListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            if (!isAdded())
                return;

            if (result.isSuccess()) {
                final ArrayList<ServiceAssistant> options = (ArrayList<ServiceAssistant>) result.getData();
                // The response belongs to requests[index] because each request is made only after
                // the previous response arrives, so responses come back in order.
                ServiceAssistant tmp = requests.get(index);
                tmp.setOptionsList(options);
                // Trace with 3 categories: the responses for 0 and 1 start the requests for 1 and
                // 2; the third response raises index to 3, which equals the size, so the list is
                // populated.
                index++;
                if (index < requests.size()) {
                    loadAssistanceOptionsList(requests.get(index).getId());
                } else {
                    dialog.dismiss();
                    populateAssistants();
                }

            } else {
                dialog.dismiss();
            }
            dialog.dismiss();
        }
    };

    /**
     * Builds one expanded category block with a row for each option, and appends it to
     * main_scroll_view.
     */
    private void populateAssistants() {
        LayoutInflater m_inflater = getActivity().getLayoutInflater();
        LinearLayout main_view = (LinearLayout) view.findViewById(R.id.main_scroll_view);

        // At least two categories are needed because tipCategoryId can select index 1; with fewer,
        // nothing is added.
        if (requests.size() < 2)
            return;

        ServiceAssistant item = null;
        if (tipCategoryId.equals("1")) {
            item = requests.get(0);
        } else {
            item = requests.get(1);
        }

        View itemView = m_inflater.inflate(R.layout.service_assistant_category_item, null);
        LinearLayout submenuContainer = (LinearLayout) itemView
                .findViewById(R.id.category_child_container);
        // The option container starts expanded, so every row is visible without a tap.
        submenuContainer.setVisibility(View.VISIBLE);

        List<ServiceAssistant> subItems = item.getOptionsList();

        if (subItems != null) {
            for (int j = 0; j < subItems.size(); j++) {

                ServiceAssistant subItem = subItems.get(j);
                View subMenuView = m_inflater.inflate(
                        R.layout.service_assistant_options_item, null);
                subMenuView.setVisibility(View.VISIBLE);
                // The tag carries the option so that mMenuChildClickListener can read it back on
                // click.
                subMenuView.setTag(subItem);
                subMenuView.setOnClickListener(mMenuChildClickListener);
                TextView textView = (TextView) subMenuView
                        .findViewById(R.id.submenu_title);
                textView.setText(subItem.getName());
                // Rows are added in the same order as the options list.
                submenuContainer.addView(subMenuView);
            }
        }
        main_view.addView(itemView);

    }

    /**
     * The child container most recently opened by mCategoryClickListener; it is hidden whenever
     * another container opens, so only one stays open through that listener.
     */
    View lastOpenedView;
    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the clicked view's parent to be a RelativeLayout that contains
            // category_child_container.
            RelativeLayout rl_parent = (RelativeLayout) v.getParent();
            LinearLayout ll_child = (LinearLayout) rl_parent.findViewById(R.id.category_child_container);

            // A second click on an open container closes it.
            if (ll_child.getVisibility() == View.VISIBLE) {
                ll_child.setVisibility(View.GONE);
            } else {
                if (lastOpenedView != null)
                    lastOpenedView.setVisibility(View.GONE);

                ll_child.setVisibility(View.VISIBLE);
                lastOpenedView = ll_child;
            }
        }
    };
    View.OnClickListener mMenuChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is set in populateAssistants; views without a tag are ignored.
            ServiceAssistant tmpCategory = (ServiceAssistant) v.getTag();

            if (tmpCategory == null)
                return;

            // The option's name and id, together with this fragment's pageTitle, become the detail
            // fragment's three arguments.
            ServiceAssistanceDetailFragment fragment = ServiceAssistanceDetailFragment.newInstance(tmpCategory.getName(),
                    tmpCategory.getId(), pageTitle);
            // The tag passed here is the same text that ServiceAssistanceDetailFragment returns
            // from getFragmentTag.
            getFragmentHelper().addFragment(fragment, "service-assistance-detail", false);
        }
    };

    /**
     * Call before initViews: initViews reads pageTitle, and populateAssistants reads tipCategoryId
     * after loading ends.
     */
    public void setData(String pageTitle, String tipCategoryId) {
        this.pageTitle = pageTitle;
        this.tipCategoryId = tipCategoryId;
    }
}
