/*
 * Shows one punch card's name, disclaimer and point cost, and lets the user spend points on it
 * after a confirmation dialog. setRedemption_id must supply the card, the callback and the current
 * total before initViews runs, because initViews reads the card at once. Confirming calls the
 * exchange endpoint with the card's id. On success the new balance goes to the helper and the
 * callback, and a PunchCardV2Fragment opens; on failure or Cancel the screen goes back.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelor.bo.PunchCardGetCards;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;

public class RedeemPointsDetailFragment extends NapaBaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_points)
    TextView tvPoints;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.btn_redeem_now)
    Button btnRedeemNow;
    PunchCardGetCards punchCardGetCards;
    /**
     * Current balance as a decimal string, parsed by exchangePoints to work out the new balance.
     */
    private String totalPoints;
    RedeemPointsFragment.OnRedeemInterface onRedeemInterface;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_rewards_redeem_details;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ButterKnife.bind(this,view);
        btnRedeemNow.setOnClickListener(mOnRedeemNowClickListener);

        tvTitle.setText(punchCardGetCards.name);
        tvDescription.setText(punchCardGetCards.disclaimer);
        // The point cost is shown as given; after redeeming, the same value is parsed as an
        // integer.
        tvPoints.setText(punchCardGetCards.points);
    }

    View.OnClickListener mOnRedeemNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmRedeemDialog().show();
        }
    };

    /**
     * The dialog cannot be cancelled, so the user must choose: Cancel leaves this screen, OK
     * starts the exchange. Returns the builder, and the caller calls show().
     */
    public AlertDialog.Builder confirmRedeemDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.app_name))
                .setMessage(
                        "Are you sure you want to use " + punchCardGetCards.points
                                + " points to redeem a punch for " + punchCardGetCards.name + " punch card?")
                .setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getFragmentHelper().onBack();
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exchangePoints();
                    }
                });
    }

    ProgressDialog dialog;
    public void setRedemption_id(
            PunchCardGetCards punchCardGetCards,
            RedeemPointsFragment.OnRedeemInterface onRedeemInterface,
            String totalPoints){
        this.punchCardGetCards = punchCardGetCards;
        this.onRedeemInterface = onRedeemInterface;
        this.totalPoints = totalPoints;
    }

    /**
     * The new balance is the total minus the card's cost. For example, total "120" and cost "50"
     * give "70", which goes both to the points display and to onRedeemInterface. The punch screen
     * then opens with the card's id. On failure the server message is shown and the screen goes
     * back.
     */
    private void exchangePoints() {
        dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
        final String url = String.format("https://www.service-host.example/webservice/punch_cards/exchange_points/%s/",punchCardGetCards.id);
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                new Baseparser(), new AsyncTaskListener() {
            @Override
            public void onComplete(TaskResult result) {
                // Dismissed first, so the spinner closes whatever the outcome.
                dialog.dismiss();
                if(result.isSuccess()){
                    getFragmentHelper().updatePointsText(""+(Integer.parseInt(totalPoints)
                            - Integer.parseInt(punchCardGetCards.points)));
                    onRedeemInterface.onRedeemed(""+(Integer.parseInt(totalPoints) - Integer.parseInt(punchCardGetCards.points)));
                    PunchCardV2Fragment fragment = new PunchCardV2Fragment();
                    fragment.setPunchAwardedId(punchCardGetCards.id);
                    getFragmentHelper().addFragment(fragment,"",true);
                }else {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                    getFragmentHelper().onBack();
                }
            }
        });
        asyncTask.execute();
    }
}
