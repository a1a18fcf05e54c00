/*
 * Shows the user's punch cards for redemption along with their current point total. initViews
 * shows or hides the total, wires the legal link and starts the punch-card request. On success,
 * punchListener fills the list with a RedeemPointsAdapter built from the cards, onRedeemInterface
 * and the stored total. When onRedeemed is called, the fragment refreshes the label, rebuilds the
 * adapter from the same card list and requests the redeem options. setTotalPoints must run before
 * initViews for the total to show when the view first appears.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.RedeemPointsAdapter;
import com.belnelor.bo.PunchCardGetCards;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.PunchCardGetCardsRedeemParser;
import com.belnelor.httpparsers.RedeemOptionsParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class RedeemPointsFragment extends NapaBaseFragment {

    View parent;
    TextView tvTotalPoints;
    ArrayList<PunchCardGetCards> punchCardGetCardsArrayList;
    View.OnClickListener mOnLegalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            LegalFragment legalFragment = new LegalFragment();
            legalFragment.setData(false);
            getFragmentHelper().addFragment(legalFragment, "", false);
        }
    };
    /**
     * Acts only on failure: shows the server message and leaves the screen. A successful result is
     * ignored.
     */
    AsyncTaskListener mRedeemPointsListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {            
            if (!result.isSuccess()) {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                getFragmentHelper().onBack();
            }
        }
    };

    OnRedeemInterface onRedeemInterface = new OnRedeemInterface() {

        @Override
        public void onRedeemed(String totalPoints) {
            if (totalPoints != null) {
                tvTotalPoints.setText("Current Points: " + totalPoints);
                // Stored so that an adapter rebuilt later by punchListener uses the new total
                // rather than the old one.
                RedeemPointsFragment.this.totalPoints = totalPoints;
                ((ListView) parent.findViewById(R.id.lv_points)).setAdapter(new RedeemPointsAdapter(getActivity(),
                        getFragmentHelper(), onRedeemInterface, punchCardGetCardsArrayList, totalPoints));
            } else {
                // With no total, only the label is hidden; the list keeps its current adapter.
                tvTotalPoints.setVisibility(View.GONE);
            }
            // Runs in both branches, so each redemption report fires a redeem_options request.
            getRedeemPoints();
        }
    };

    @Override
    public void initViews(View view) {
        super.initViews(view);
        parent = view;
        tvTotalPoints = (TextView) view.findViewById(R.id.tv_current_points);

        // totalPoints comes from setTotalPoints; if it was never called, the label is hidden.
        if (totalPoints != null) {
            tvTotalPoints.setText("Current Points: " + totalPoints);
        } else {
            tvTotalPoints.setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_legal).setOnClickListener(mOnLegalClickListener);
        // The card list is requested every time the view is built, so returning to this screen
        // fetches it again.
        getPunchCards();
    }

    private void getRedeemPoints() {
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                "https://www.service-portal.example/webservice/rewards/redeem_options/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new RedeemOptionsParser(),
                mRedeemPointsListener);
        task.execute();
    }

    String totalPoints;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rewards_redeem_list_fragment;
    }

    public interface OnRedeemInterface {

        void onRedeemed(String totalPoints);
    }

    /**
     * Call before the fragment's view is created; initViews reads this value only once.
     */
    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    AsyncTaskListener punchListener = new AsyncTaskListener() {
        public void onComplete(TaskResult result) {
            // The reply can arrive after the fragment has left its activity, when getActivity and
            // the helper are no longer usable.
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                // Kept in a field because onRedeemed rebuilds the adapter from this same list
                // without fetching it again.
                punchCardGetCardsArrayList = (ArrayList<PunchCardGetCards>) result.getData();

                ((ListView) parent.findViewById(R.id.lv_points)).setAdapter(new RedeemPointsAdapter(getActivity(),
                        getFragmentHelper(), onRedeemInterface, punchCardGetCardsArrayList, totalPoints));
            } else {

                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }
        }

    };

    private void getPunchCards() {
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                "https://www.service-portal.example//webservice/punch_cards/cards/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new PunchCardGetCardsRedeemParser(),
                punchListener);
        task.execute();
    }

}
