/*
 * Lists the ways a user can redeem points, under a line showing their current point total.
 * initViews binds the views, fills in the total from the fragment helper and starts the request.
 * mGiftsListener then puts the parsed options into a GiftRedeemOptionsAdapter, which also gets the
 * fragment helper, or shows the error as a toast.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelor.adapters.GiftRedeemOptionsAdapter;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.GiftRedeemOptionsParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class GiftCardsRedeemFragment extends NapaBaseFragment {

    @BindView(R.id.tv_total_points)
    TextView tvTotalPoints;
    @BindView(R.id.lv_redeem_options)
    ListView lvRedeemOptions;

    AsyncTaskListener mGiftsListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {

            // The response can arrive after the fragment is detached, so nothing is touched then.
            if (!isAdded()) {
                return;
            }

            if(result.isSuccess()) {
                // The raw list from GiftRedeemOptionsParser is passed to the adapter without an
                // element type check.
                ArrayList giftRedeemOptions = (ArrayList) result.getData();

                lvRedeemOptions.setAdapter(new GiftRedeemOptionsAdapter(getActivity(), getFragmentHelper(), giftRedeemOptions));

            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void initViews(View parent) {
        super.initViews(parent);

        ButterKnife.bind(this, parent);

        tvTotalPoints.setText("You currently have " + getFragmentHelper().getTotalPointsString() + " points");

        getGiftCards();

    }

    private void getGiftCards() {
        String url = "https://www.shopapp.example/webservice/gift_cards/get_redeemp_points_options/";
        new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new GiftRedeemOptionsParser(), mGiftsListener).execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gifts_redeem_options;
    }

}
