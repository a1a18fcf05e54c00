/*
 * Fetches the app instructions from the server and shows them as swipeable image pages.
 * loadAppInstructions starts the request in initViews, and mInstructionsListener puts a pager
 * adapter in place only when a non-empty list comes back. The adapter builds an
 * AppInstructionItemFragment for each item, passing the item's URL and the outer isFirstLaunch
 * flag. The cancel button uses that same flag to go either to login or back.
 */
package com.belnelor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belnelor.bo.AppInstructionItem;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AppInstructionsParser;
import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppInstructionsFragment extends NapaBaseFragment {

    /**
     * Creates pages on demand, and the state adapter may discard and recreate them as the user
     * swipes, so getItem can run again for the same position.
     */
    private class AppInstructionsViewPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<AppInstructionItem> items;

        public AppInstructionsViewPagerAdapter(FragmentManager fm, ArrayList<AppInstructionItem> list) {
            super(fm);
            items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Fragment getItem(int position) {

            AppInstructionItemFragment fragment = new AppInstructionItemFragment();
            fragment.setUrl(items.get(position).url);
            fragment.setIsFirstLaunch(isFirstLaunch);
            // The last page is at index count minus 1; with 4 items the "end" toast appears when
            // position 3 is built, and again if that page is recreated.
            if (getCount() - 1 == position) {
                Toast.makeText(getActivity(), "end", Toast.LENGTH_SHORT).show();
            }
            return fragment;
        }

    }

    AppInstructionsViewPagerAdapter adapter;
    boolean isFirstLaunch = false;
    View parent;
    ViewPager mViewPager;
    ImageView btnCancel;

    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_instructions;
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;
        mViewPager = (ViewPager) this.parent.findViewById(R.id.viewpager);
        btnCancel = (ImageView) this.parent.findViewById(R.id.btn_instractions_cancel);

        // When arguments exist, their value replaces anything set through setIsFirstLaunch, and a
        // missing key reads as false.
        Bundle args = getArguments();

        if (args != null) {
            isFirstLaunch = args.getBoolean("isFirstLaunch");
        }
        loadAppInstructions();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On first launch cancel replaces this screen with login; otherwise it simply goes
                // back.
                if (isFirstLaunch) {
                    LoginFragment login = new LoginFragment();
                    getFragmentHelper().loadFragment(login, "", true);
                } else {
                    getFragmentHelper().onBack();
                }
            }
        });
    }

    private void loadAppInstructions() {

        // Uses basic OAuth rather than the restricted kind used for the user's vehicle calls.
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.vehicle-service.example/webservice/app/instructions/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
                new AppInstructionsParser(), mInstructionsListener);
        task.execute();
    }

    AsyncTaskListener mInstructionsListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            // The spinner is hidden on every outcome. On failure or an empty list the pager gets
            // no adapter and stays empty. getChildFragmentManager() throws on a detached fragment,
            // so late responses are dropped.
            parent.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                ArrayList<AppInstructionItem> items = (ArrayList<AppInstructionItem>) result.getData();
                // A successful but empty or null list is treated like a failure, and no adapter is
                // set.
                if (items != null && items.size() > 0) {
                    adapter = new AppInstructionsViewPagerAdapter(getChildFragmentManager(), items);
                    mViewPager.setAdapter(adapter);
                }
            }

        }
    };

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
    }

}
