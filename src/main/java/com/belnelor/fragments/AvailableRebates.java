/*
 * Lists rebate offers fetched from the rebates web service and opens a detail screen for the offer
 * the user taps. initViews shows a progress dialog and starts an HTTPS request with the restricted
 * OAuth type. AvailableRebatesParser turns the reply into a list of RebateBO, and mListener puts
 * that list into the list view. newInstance stores two strings in the arguments bundle, and
 * onCreate reads them back into mParam1 and mParam2.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapters.AvailableRebatesAdapter;
import com.belnelor.bo.RebateBO;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AvailableRebatesParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * Use the {@link AvailableRebates#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AvailableRebates extends NapaBaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ProgressDialog dialog;

    private String mParam1;
    private String mParam2;
    private View view;

    /**
     * Android recreates fragments through this no-argument constructor, so values must travel in
     * the arguments bundle rather than in constructor parameters.
     */
    public AvailableRebates() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AvailableRebates.
     */
    public static AvailableRebates newInstance(String param1, String param2) {
        AvailableRebates fragment = new AvailableRebates();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor, and then both
        // fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        // The root view is kept so the listener can find the list view once the reply arrives.
        view = parent;

        dialog = ProgressDialog.show(getActivity(), null, "Loading...");

        new HttpsAsyncTask(getActivity(),
                "https://www.carcare-app.example/webservice/rebates/offers/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new AvailableRebatesParser(),
                mListener
        ).execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_available_rebates;
    }

    @Override
    public String getFragmentTag() {
        return "rebates_list";
    }

    AsyncTaskListener mListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The dialog is closed before the isAdded check so it does not stay on screen when the
            // fragment has already been detached.
            dialog.dismiss();

            if(!isAdded()) return;

            if(result.isSuccess()){
                // The data field is read directly and may be null. A null or empty list leaves the
                // list view without an adapter and shows no message.
                final ArrayList<RebateBO> rebateBOList = (ArrayList<RebateBO>) result.data;
                if(rebateBOList != null && rebateBOList.size() > 0 ){
                    ListView listView = (ListView) view.findViewById(R.id.listView);
                    listView.setAdapter(new AvailableRebatesAdapter(getContext(),rebateBOList));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // rebateBOList is final so the click listener can capture it. position
                            // indexes the same list the adapter displays, so it picks the tapped
                            // offer.
                            RebatesDetailFragment fragment = RebatesDetailFragment.newInstance(rebateBOList.get(position));
                            getFragmentHelper().loadFragment(fragment,getFragmentTag(),false);
                        }
                    });
                }
            }else{
                // A failure only shows the task's message briefly, and the list stays empty.
                Toast.makeText(getActivity(),result.message,Toast.LENGTH_SHORT).show();
            }
        }
    };
}
