/*
 * Shows the current gift-card giveaway and a list of past cards, fetched from the web service when
 * the views are set up. initViews binds the views, sets up the two buttons and starts the request.
 * The parsed Gift reaches mGiftsListener, which fills the card views and the past-cards list, or
 * shows the error message as a toast. convertDate reformats the server dates for display, and the
 * Get Entries button opens GiftCardsRedeemFragment.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelor.adapters.GiftPastCardsAdapter;
import com.belnelor.bo.Gift;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.GiftParser;
import com.belnelor.napa.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GiftCardsFragment extends NapaBaseFragment {


    @BindView(R.id.tv_giveaway_period)
    TextView tvGiveawayPeriod;
    @BindView(R.id.tv_redeem_points_title)
    TextView tvRedeemPointsTitle;
    @BindView(R.id.tv_redeem_points_count)
    TextView tvRedeemPointsCount;
    @BindView(R.id.tv_total_entries_count)
    TextView tvTotalEntriesCount;
    @BindView(R.id.btn_view_winners)
    Button btnViewWinners;
    @BindView(R.id.btn_get_entries)
    Button btnGetEntries;
    @BindView(R.id.lv_past_cards)
    ListView lvPastCards;
    @BindView(R.id.iv_card)
    ImageView ivCard;
    @BindView(R.id.tv_card_title)
    TextView tvCardTitle;
    @BindView(R.id.tv_card_detail)
    TextView tvCardDetail;

    AsyncTaskListener mGiftsListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {

            // The request finishes asynchronously, so the fragment may already be detached;
            // returning here avoids touching views or a null activity.
            if (!isAdded()) {
                return;
            }

            if(result.isSuccess()) {
                Gift gift = (Gift) result.getData();

                Picasso.with(getActivity())
                        .load(gift.giftCurrentCard.filepath)
                        .into(ivCard);

                tvCardTitle.setText(gift.giftCurrentCard.title);
                tvCardDetail.setText(gift.giftCurrentCard.details);
                // Both ends of the period go through convertDate, so a null date shows as empty
                // and an unparsable one is shown as received.
                tvGiveawayPeriod.setText("Giveaway Period: " + convertDate(gift.giftCurrentCard.start_date) + " - " + convertDate(gift.giftCurrentCard.end_date));
                tvRedeemPointsTitle.setText("Redeemed Points (as of " + convertDate(gift.giftCurrentCard.start_date) + ")");
                tvRedeemPointsCount.setText(gift.giftCurrentCard.reward_points_converted);
                tvTotalEntriesCount.setText(gift.giftCurrentCard.user_entries);

                // Each successful response sets a new adapter over gift.giftPastCardsList,
                // replacing any earlier one.
                lvPastCards.setAdapter(new GiftPastCardsAdapter(getActivity(), gift.giftPastCardsList));

            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
            }

        }
    };

    View.OnClickListener mOnGetEntriesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getFragmentHelper().loadFragment(new GiftCardsRedeemFragment(), "", false);
        }
    };

    @Override
    public void initViews(View parent) {
        super.initViews(parent);

        // Binding must come before any use of the annotated fields below; until then they are
        // null.
        ButterKnife.bind(this, parent);

        // Only the entries button gets a listener; the winners button stays disabled.
        btnViewWinners.setEnabled(false);
        btnGetEntries.setEnabled(true);
        btnGetEntries.setOnClickListener(mOnGetEntriesListener);

        getGiftCards();

    }

    /**
     * Sends an OAuth-restricted request; GiftParser turns the response into the Gift that
     * mGiftsListener casts result.getData() to.
     */
    private void getGiftCards() {
        String url = "https://www.shopapp.example/webservice/gift_cards/get/";
        new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new GiftParser(), mGiftsListener).execute();
    }

    /**
     * Reorders a year-month-day string into month-day-year with dashes. A parse failure is
     * logged and the original string is returned; a null string gives an empty string.
     */
    public String convertDate(String dateString){
        if (dateString == null) {
            return "";
        }
        Date date = null;
        // New formatters are built on each call, so no formatter state is shared between calls.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyy-MM-dd");
        SimpleDateFormat sendServerFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {
            date = dateFormatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateString;
        }
        String String = sendServerFormat.format(date);
        return String;
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_gifts_cards;
    }

}
