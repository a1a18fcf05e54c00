/*
 * Shows the user's punch card. When the view is set up, it fetches the card over an
 * OAuth-restricted HTTPS request. It then fills in a title, a description, the count of punches
 * still needed and a grid with one cell per required punch plus one final redeem cell. Two dialogs
 * let the user send a shop number with a punch count, or a shop code to redeem. All three requests
 * parse their reply with PunchCardParser and report to mPunchCardListener, so every successful
 * reply redraws the card. The progress dialog field and punchVal are shared across these requests.
 */
package com.belnelor.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelor.adapters.PunchGridAdapter;
import com.belnelor.bo.PunchCard;
import com.belnelor.bo.PunchGridModel;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.PunchCardParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

import java.util.ArrayList;

public class PunchCardFragment extends NapaBaseFragment {

    /**
     * Request code checked in onActivityResult; a result with this code opens the punch dialog
     * with the returned "code" extra already in the shop field.
     */
    private static final int DECODER_ACTIVITY_CODE = 9;

    View parent;

    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.tv_description) TextView tvDescription;
    @BindView(R.id.gv_punch) GridView gvPunch;
    @BindView(R.id.btn_get_punch) Button btnGetPunch;
    @BindView(R.id.tv_legal) TextView tvLegal;
    @BindView(R.id.tv_punch_count) TextView tvPuchCount;
    PunchGridAdapter punchGridAdapter;
    ProgressDialog dialog;
    /**
     * Punch count typed into the punch dialog, kept until the next successful reply so it can
     * appear in the thank-you alert; onRedeem clears it so a redeem reply shows no such alert.
     */
    String punchVal = null;

    AsyncTaskListener mPunchCardListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The spinner is dismissed before the isAdded check so it closes even when the
            // fragment has left its activity; after that check no views are touched.
            dialog.dismiss();
            if (!isAdded())
                return;

            if (result.isSuccess()) {
                PunchCard punchCard = (PunchCard) result.getData();
                tvTitle.setText(punchCard.title);
                tvDescription.setText(punchCard.description);
                // With 10 required and 3 punches this gives 7; with 12 punches it gives -2, which
                // is clamped to 0.
                int remaining = punchCard.punches_required - punchCard.user_punches ;
                remaining = remaining < 0 ? 0 : remaining;
                tvPuchCount.setText(remaining + " Punches Required");
                ArrayList<PunchGridModel> listModels = new ArrayList<>();
                // Cells are numbered from 1, so with 10 required and 3 punches, cells 1 to 3 are
                // punched and cells 4 to 10 are unpunched.
                for (int i = 1; i <= punchCard.punches_required; i++) {
                    if (i <= punchCard.user_punches)
                        listModels.add(new PunchGridModel("punched", i + "",punchCard.redeemable,null));
                    else
                        listModels.add(new PunchGridModel("unpunched", i + "",punchCard.redeemable,null));
                }
                // One trailing redeem cell labelled "0" is added, so the grid holds
                // punches_required + 1 cells (11 in the example); onGridItemClickListener checks
                // for this cell.
                listModels.add(new PunchGridModel("redeemed", "0",punchCard.redeemable,null));
                // The first reply creates the adapter and the click listener, and later replies
                // only swap the data. The thank-you alert can therefore appear only on a refresh,
                // such as the one after a punch is sent.
                if (punchGridAdapter != null) {
                    if(punchVal!=null) {
                        UtilsMethods.showAlertDialog(getActivity(), "Thank you for your patronage, today you received " + punchVal + " punches.").show();
                    }
                    punchGridAdapter.resetData(listModels);
                }
                else {
                    punchGridAdapter = new PunchGridAdapter(getActivity(), listModels);
                    gvPunch.setAdapter(punchGridAdapter);
                    gvPunch.setOnItemClickListener(onGridItemClickListener);
                }
                // Clearing after a successful reply keeps the same punch count from being
                // announced again on the next refresh.
                punchVal = null;

            } else
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ButterKnife.bind(this,view);
        btnGetPunch.setOnClickListener(mOnPunchCardClickListener);
        tvLegal.setOnClickListener(mOnLegalClickListener);
        getPunchCard();
    }


    /**
     * The progress dialog is stored in the shared field so that the listener can dismiss it when
     * the reply arrives.
     */
    private void getPunchCard() {
        dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
        new HttpsAsyncTask(getActivity(), "https://www.loyaltyshop.example/webservice/punch_card/get/",
                HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new PunchCardParser(), mPunchCardListener).execute();
    }


    View.OnClickListener mOnPunchCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // An empty code leaves the shop field blank for the user to type in.
            showPunchDialog("");

        }
    };



    AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PunchGridModel tempPunchModel = (PunchGridModel) parent.getItemAtPosition(position);
            // Only the trailing redeem cell with its redeemed flag set opens the redeem dialog;
            // taps on punched or unpunched cells do nothing.
            if (tempPunchModel.type.equals("redeemed") && tempPunchModel.redeemed)
                onRedeem();
        }
    };

    View.OnClickListener mOnLegalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LegalFragment fragment = new LegalFragment();
            fragment.setData(true);
            getFragmentHelper().addFragment(fragment, "", false);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_punch_card;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with this request code reads the "code" extra and passes it to the punch
        // dialog.
        if (requestCode == DECODER_ACTIVITY_CODE) {
            showPunchDialog(data.getExtras().getString("code"));
        }

    }


    /**
     * Builds a cancelable, title-less dialog with a transparent window and the given code in the
     * shop field. Submitting sends the shop number and punches, and the reply goes to
     * mPunchCardListener.
     */
    private void showPunchDialog(String code)
    {
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mLayoutInflater.inflate(R.layout.custom_dialog_punch, null);
        final EditText etShop = (EditText) mView.findViewById(R.id.et_shop);
        final EditText etPunch = (EditText) mView.findViewById(R.id.et_punch);


        etShop.setText(code);
        Button btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });

        final Button btnSubmit = (Button) mView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The shop number must be non-blank after trimming, while the punches field only
                // needs to be non-empty.
                if(etShop.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter shop number!", Toast.LENGTH_SHORT).show();
                } else if(etPunch.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter punch(s)!", Toast.LENGTH_SHORT).show();
                } else {
                    dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
                    HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                            "https://www.loyaltyshop.example/webservice/punch_cards/punch/%s/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                            new PunchCardParser(), mPunchCardListener);

                    // punchVal keeps the untrimmed text for the alert, while the value sent in the
                    // request is trimmed.
                    punchVal = etPunch.getText().toString();
                    task.addParam("shop_number", etShop.getText().toString().trim());
                    task.addParam("punches", etPunch.getText().toString().trim());
                    // The input dialog closes before the request starts, and the progress dialog
                    // covers the wait.
                    mDialog.dismiss();
                    task.execute();
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }



    private void onRedeem()
    {
        // With punchVal cleared, the refresh after a redeem reply shows no thank-you alert.
        punchVal = null;
        final Dialog mDialog = new Dialog(getActivity());
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mLayoutInflater.inflate(R.layout.custom_dialog_punch_redeem, null);
        final EditText etShop = (EditText) mView.findViewById(R.id.et_shop);

        Button btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });

        final Button btnRedeem = (Button) mView.findViewById(R.id.btn_redeem);
        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(etShop.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Please enter shop code!", Toast.LENGTH_SHORT).show();
                } else {
                    dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
                    HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                            "https://www.loyaltyshop.example/webservice/punch_cards/redeem/%s/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
                            new PunchCardParser(), mPunchCardListener);

                    // The trimmed shop code is sent under the parameter name "code".
                    task.addParam("code", etShop.getText().toString().trim());
                    mDialog.dismiss();
                    task.execute();
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

}
