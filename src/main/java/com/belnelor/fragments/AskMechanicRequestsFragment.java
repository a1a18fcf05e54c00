/*
 * Shows the user's saved ask-a-mechanic requests from the local database, or sends the user to the
 * request form when there are none. initViews wires the create button and starts BasicAsyncTask,
 * which runs mTask in the background and hands its TaskResult to mListener. mListener fills
 * listView, so initViews must run first. dataLoaded records whether a result was applied to the
 * views.
 */
package com.belnelor.fragments;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.belnelor.adapters.AskMechanicRequestsAdapter;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bo.AskMechanicRequest;
import com.belnelor.bo.RunnableTask;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.TaskResult;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class AskMechanicRequestsFragment extends NapaBaseFragment {

    View parent;
    ListView listView;
    AskMechanicRequestsAdapter adapter;
    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;

        listView = (ListView) this.parent.findViewById(R.id.listView);

        this.parent.findViewById(R.id.create_new_ask_mechanic_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the request form on top of this list, passing false as the third
                // loadFragment argument, unlike the automatic redirect for an empty result.
                getFragmentHelper().loadFragment(new AskMechanicFragment(),null,false);
            }
        });

        loadMechanicRequests();
    }

    private void loadMechanicRequests() {
        new BasicAsyncTask(mTask, mListener).execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_mechanic_listing;
    }

    boolean dataLoaded = false;
    RunnableTask mTask = new RunnableTask() {
        @Override
        public TaskResult executeTask() {
            TaskResult result = new TaskResult();
            try{
                ArrayList<AskMechanicRequest> list  = getDatabaseProcessor().getAskMechanicRequests();
                result.code = 2;
                result.setData(list);
            }catch (Exception e){
                e.printStackTrace();;
            }
            return result;
        }
    };

    AsyncTaskListener mListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // A result that arrives while the fragment is detached is dropped, and dataLoaded
            // stays false, since getActivity and the views cannot be used then.
            if(!isAdded()){
                Log.d("TAG","oncomplete: waiting to be attached...");
                dataLoaded = false;
                return;
            }

            if(result.isSuccess()){
                ArrayList<AskMechanicRequest> list = (ArrayList<AskMechanicRequest>) result.getData();
                // An empty list replaces this screen with the form rather than showing an empty
                // list.
                if(list.size() == 0){
                    getFragmentHelper().loadFragment(new AskMechanicFragment(),null,true);
                }else{
                    adapter = new AskMechanicRequestsAdapter(getActivity(),list,getFragmentHelper());
                    listView.setAdapter(adapter);
                }
            }else {
                parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
            }
            dataLoaded = true;
            onLoadingComplete(5);
        }
    };
}
