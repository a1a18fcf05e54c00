/*
 * Shows the user's punch cards as an accordion of collapsible rows loaded from a web service, and
 * lets the user add punches to a card or redeem a full one. initViews shows a progress dialog and
 * calls getPunchCards. punchListener dismisses that dialog, keeps the parsed list and calls
 * populatePunchCards, which rebuilds every row with a grid of punch slots and, when ignore_punches
 * is "0", a grid of redeemable cards. The punch and redeem dialogs post a verification code, set
 * punchAwardedId to the card's id and reload on success, so the reloaded row for that card opens
 * expanded. lastOpenedView and ivArrowLastOpened track the open row, so opening another row
 * through the title or arrow first closes it.
 */
package com.belnelor.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.PunchGridAdapter;
import com.belnelor.adapters.PunchGridRedeemAdapter;
import com.belnelor.bo.PunchCardGetCards;
import com.belnelor.bo.PunchGridModel;
import com.belnelor.bo.PunchGridRedeemModel;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.PunchCardGetCardsParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

import java.util.ArrayList;

public class PunchCardV2Fragment extends NapaBaseFragment {

    private static final int DECODER_ACTIVITY_CODE = 0x09;
    /**
     * Cards from the last successful fetch, which populatePunchCards walks in order; null until
     * the first fetch succeeds.
     */
    ArrayList<PunchCardGetCards> punchCardGetCardsArrayList;
    /**
     * Arrow of the row recorded as open, reset to the down arrow when another row is opened.
     */
    ImageView ivArrowLastOpened;
    /**
     * Child container of the row recorded as open; set by populatePunchCards for the awarded card
     * and by mCategoryClickListener, and null until a row is opened.
     */
    View lastOpenedView;
    /**
     * Progress dialog shared by the initial load and by punch and redeem requests; each request
     * reassigns it, and after a successful punch or redeem it stays up until the reload's
     * punchListener dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Root view kept from initViews so populatePunchCards can still find the container when it
     * runs later from the network callback.
     */
    View view;
    /**
     * Id of the card whose row should open on the next rebuild; populatePunchCards clears it at
     * its end, so it affects only one rebuild.
     */
    String punchAwardedId = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_punch_card_v2;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        this.view = view;
        view.findViewById(R.id.tv_legal).setOnClickListener(mOnLegalClickListener);
        dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
        getPunchCards();
    }

    /**
     * this method connects to the web service and gets punch cards
     */
    private void getPunchCards() {
        // PunchCardGetCardsParser makes the result data the list of cards that punchListener
        // casts; the request runs asynchronously and reports only to punchListener.
        new HttpsAsyncTask(getActivity(), "https://www.shopapp.example//webservice/punch_cards/cards/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new PunchCardGetCardsParser(), punchListener).execute();
    }

    AsyncTaskListener punchListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // Dismissed before the isAdded check so the dialog does not stay up when the fragment
            // was detached while the request ran.
            dialog.dismiss();
            // Once detached, getActivity() returns null, so neither the toast nor the rebuild may
            // run.
            if (!isAdded()) return;
            if (result.isSuccess()) {
                punchCardGetCardsArrayList = (ArrayList<PunchCardGetCards>) result.getData();
                populatePunchCards();
            } else
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * this method populates the punch card data in accordian
     */
    private void populatePunchCards() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.main_scroll_view);
        // Clearing first makes every reload replace the rows instead of appending duplicates.
        layout.removeAllViews();
        for (int i = 0; i < punchCardGetCardsArrayList.size(); i++) {
            PunchCardGetCards cards = punchCardGetCardsArrayList.get(i);
            // This local view shadows the field and is the row root, so the lookups below stay
            // inside the current row.
            View view = layoutInflater.inflate(R.layout.punch_card_v2_category_item, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.category_title);
            tvTitle.setText(cards.name);
            tvTitle.setOnClickListener(mCategoryClickListener);
            LinearLayout categoryChildContainer = (LinearLayout) view.findViewById(R.id.category_child_container);
            ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
            ivArrow.setOnClickListener(mCategoryClickListener);
            // The awarded card's row opens and is recorded as last opened, so a later tap on
            // another row closes it; for example, after punching the card with id "7", only the
            // reloaded row whose id equals "7" opens.
            if (punchAwardedId != null && punchAwardedId.equals(cards.id)) {
                categoryChildContainer.setVisibility(View.VISIBLE);
                ivArrow.setImageResource(R.drawable.pointbar_uparrow);
                lastOpenedView = categoryChildContainer;
                ivArrowLastOpened = ivArrow;
            } else if (punchCardGetCardsArrayList.size() == 1) {
                // Other rows are collapsed here only when there is exactly one card; with several
                // cards each row keeps the visibility from its layout.
                categoryChildContainer.setVisibility(View.GONE);
                ivArrow.setImageResource(R.drawable.pointbar_downarrow);
            }
            View child = layoutInflater.inflate(R.layout.punch_card_v2_child_items, null);
            child.setVisibility(View.VISIBLE);
            Button button = (Button) child.findViewById(R.id.btn_get_punch);
            // The card rides on the button's tag so the single shared click listener knows which
            // card was tapped.
            button.setTag(cards);
            button.setOnClickListener(mOnPunchCardClickListener);
            GridView gvPunch = (GridView) child.findViewById(R.id.gv_punch);
            GridView gvRedeem = (GridView) child.findViewById(R.id.gv_redeem);
            ((TextView) child.findViewById(R.id.tv_disclaimer)).setText("Disclaimer: " + cards.disclaimer);
            ArrayList<PunchGridModel> punchGridModelArrayList = new ArrayList<>();
            // One slot per punch on the card, numbered from 1; with punches "10" and
            // current_punches 3, slots 1 to 3 are "punched" and 4 to 10 "unpunched". A non-numeric
            // punches string makes parseInt throw NumberFormatException.
            for (int j = 1; j <= Integer.parseInt(cards.punches); j++) {
                if (j <= cards.user.current_punches) {
                    punchGridModelArrayList.add(new PunchGridModel("punched", j + "", cards.user.cardRedeemable, cards));
                } else {
                    punchGridModelArrayList.add(new PunchGridModel("unpunched", j + "", cards.user.cardRedeemable, cards));
                }
            }
            gvPunch.setAdapter(new PunchGridAdapter(getActivity(), punchGridModelArrayList));
            // The redeem grid appears only when ignore_punches is exactly "0"; it holds one entry
            // per redeemable card plus a trailing entry, so two redeemable cards give three cells.
            if (cards.ignore_punches.equals("0")) {
                gvRedeem.setVisibility(View.VISIBLE);
                ArrayList<PunchGridRedeemModel> punchGridRedeemModelArrayList = new ArrayList<>();
                for (int j = 0; j < cards.user.redeemable_cards.size(); j++) {
                    punchGridRedeemModelArrayList.add(new PunchGridRedeemModel(true, cards, cards.user.redeemable_cards.get(j)));
                }
                // Trailing entry with redeemed false and no card; the grid click handler treats it
                // as not redeemable.
                punchGridRedeemModelArrayList.add(new PunchGridRedeemModel(false,null,null));
                gvRedeem.setAdapter(new PunchGridRedeemAdapter(getActivity(), punchGridRedeemModelArrayList));
                gvRedeem.setOnItemClickListener(onGridItemClickListener);
            } else gvRedeem.setVisibility(View.GONE);
            categoryChildContainer.addView(child);
            layout.addView(view);
        }
        punchAwardedId = null;
    }

    AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PunchGridRedeemModel punchGridRedeemModel = (PunchGridRedeemModel) parent.getItemAtPosition(position);
            // The && short-circuits on redeemed false, so the trailing entry's null card is never
            // dereferenced and the user gets the refusal alert instead.
            if (punchGridRedeemModel.redeemed && punchGridRedeemModel.punchCardGetCards.ignore_punches.equals("0")) {
                onRedeem(punchGridRedeemModel.punchCardGetCards, punchGridRedeemModel.punchCardGetCardsRedeemableCards);
            } else {
                UtilsMethods.showAlertDialog(getActivity(), "Sorry! You can not redeem this punch card.").show();
            }
        }
    };


    /**
     * punch card category click listener
     */
    View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the title and arrow being direct children of a RelativeLayout that also
            // holds the child container; a different row layout makes this cast throw
            // ClassCastException.
            RelativeLayout parent = (RelativeLayout) (ViewGroup) v.getParent();
            LinearLayout categoryChildContainer = (LinearLayout) parent.findViewById(R.id.category_child_container);
            ImageView ivArrow = (ImageView) parent.findViewById(R.id.iv_arrow);
            // Tapping an open row only closes it; opening a row first closes the previously opened
            // one, so taps keep one row open at a time.
            if (categoryChildContainer.getVisibility() == View.VISIBLE) {
                categoryChildContainer.setVisibility(View.GONE);
                ivArrow.setImageResource(R.drawable.pointbar_downarrow);
            } else {
                if (lastOpenedView != null) {
                    lastOpenedView.setVisibility(View.GONE);
                    ivArrowLastOpened.setImageResource(R.drawable.pointbar_downarrow);
                }
                categoryChildContainer.setVisibility(View.VISIBLE);
                ivArrow.setImageResource(R.drawable.pointbar_uparrow);
                lastOpenedView = categoryChildContainer;
                ivArrowLastOpened = ivArrow;
            }
        }
    };
    View.OnClickListener mOnPunchCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PunchCardGetCards punchCardGetCards = (PunchCardGetCards) v.getTag();
            // A card already marked redeemable cannot take more punches, so the user gets an alert
            // instead of the punch dialog.
            if (punchCardGetCards.user.cardRedeemable) {
                com.belnelor.utils.UtilsMethods.showAlertDialog(getActivity(), "This card is already full and ready to be redeemed.").show();
            } else showPunchDialog("", punchCardGetCards);
        }
    };

    View.OnClickListener mOnLegalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LegalFragment legalFragment = new LegalFragment();
            legalFragment.setData(true);
            getFragmentHelper().addFragment(legalFragment, "", false);
        }
    };

    /**
     * Builds a titleless dialog with a transparent window so only the inflated layout shows;
     * sStore prefills the verification code field, and the only caller passes an empty string.
     */
    private void showPunchDialog(String sStore, PunchCardGetCards punchCardGetCards) {
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View alertContent = inflater.inflate(R.layout.custom_dialog_punch, null);

        final EditText etShop = (EditText) alertContent.findViewById(R.id.et_shop);
        final EditText etPunch = (EditText) alertContent.findViewById(R.id.et_punch);
        etShop.setText(sStore);
        alertContent.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        alertContent.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The verification code is trimmed before the emptiness check, while the punch
                // count is checked as typed and trimmed only when sent.
                if (etShop.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter verification code!", Toast.LENGTH_SHORT).show();
                } else if (etPunch.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter punch(s)!", Toast.LENGTH_SHORT).show();
                } else {
                    // Set before the request so the reload after a successful punch opens this
                    // card's row.
                    punchAwardedId = punchCardGetCards.id;
                    dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
                    HttpsAsyncTask https = new HttpsAsyncTask(getActivity(), String.format("https://www.shopapp.example/webservice/punch_cards/punch/%s/", punchCardGetCards.id), HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), new AsyncTaskListener() {
                        @Override
                        public void onComplete(TaskResult result) {
                            // When detached, only the dialog is dismissed; on success it is left
                            // up because getPunchCards reuses it and its listener dismisses it
                            // after the reload.
                            if (!isAdded()) {
                                dialog.dismiss();
                                return;
                            }
                            if (result.isSuccess()) {
                                getPunchCards();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    https.addParam("latitude", "33.125121");
                    https.addParam("longitude", "-86.125121");
                    https.addParam("verify_code", etShop.getText().toString().trim());
                    https.addParam("count", etPunch.getText().toString().trim());
                    // The input dialog closes before the request starts, leaving only the progress
                    // dialog visible while it runs.
                    mDialog.dismiss();
                    https.execute();
                }
            }
        });
        mDialog.setContentView(alertContent);
        mDialog.show();
    }

    /**
     * Same dialog pattern as showPunchDialog but asks only for the verification code; the request
     * path uses the redeemable entry's punch_card_user_id, while punchAwardedId takes the card's
     * id so the reload reopens that card's row.
     */
    private void onRedeem(final PunchCardGetCards punchCardGetCards, final PunchCardGetCards.Redeemable_cards redeemable_cards) {
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View alertContent = inflater.inflate(R.layout.custom_dialog_punch_redeem, null);

        final EditText etShop = (EditText) alertContent.findViewById(R.id.et_shop);
        alertContent.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        alertContent.findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (etShop.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter verification code!", Toast.LENGTH_SHORT).show();
                } else {
                    punchAwardedId = punchCardGetCards.id;
                    dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
                    HttpsAsyncTask https = new HttpsAsyncTask(getActivity(), String.format("https://www.shopapp.example/webservice/punch_cards/redeem/%s/", redeemable_cards.punch_card_user_id), HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), new AsyncTaskListener() {
                        @Override
                        public void onComplete(TaskResult result) {
                            if (!isAdded()) {
                                dialog.dismiss();
                                return;
                            }
                            // The success alert is shown first, then the reload runs behind it
                            // with the progress dialog still up until punchListener dismisses it.
                            if (result.isSuccess()) {
                                com.belnelor.utils.UtilsMethods.showAlertDialog(getActivity(), "Your card has been successfully redeemed.").show();
                                getPunchCards();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    https.addParam("latitude", "33.125121");
                    https.addParam("longitude", "-86.125121");
                    https.addParam("verify_code", etShop.getText().toString().trim());
                    mDialog.dismiss();
                    https.execute();
                }
            }
        });
        mDialog.setContentView(alertContent);
        mDialog.show();
    }

    /**
     * Lets a caller pick the row to open on the first load; it has to be set before the first
     * fetch returns, because populatePunchCards clears it.
     */
    public void setPunchAwardedId(String punchAwardedId) {
        this.punchAwardedId = punchAwardedId;
    }

}
