/*
 * Shows the details of one rebate passed in as a Parcelable argument and sends button taps to
 * booking, redemption, going back or an email chooser. newInstance stores the rebate in the
 * arguments, onCreate reads it back into rebat, and initViews fills each text field, showing empty
 * text for null or empty values, and points all four buttons at onClick. Redeem first calls a web
 * service: success opens RebatesRedeemFragment directly, failure opens RebatesRegistration, whose
 * callback opens the same redeem fragment once the user registers. A rebate whose form_only is "1"
 * shows an online-only button instead of Redeem, and that button offers to email the form link.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.RebateBO;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.squareup.picasso.Picasso;

public class RebatesDetailFragment extends NapaBaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    TextView name;
    ImageView ivRebates;
    TextView offerId;
    TextView startDate;
    TextView endDate;
    TextView submissionDeadLine;
    TextView rebateAmount;
    TextView disclaimerText;
    TextView additionalInfo;
    TextView offerDetail;
    Button btnScheduleAppointment;
    Button btnRedeem;
    Button btnCancel;
    Button btnRedeemOnline;
    TextView tvOnlineRedemptionOnly;
    ProgressDialog dialog;
    private String mParam1;
    private String mParam2;

    /**
     * Null when the fragment has no arguments; initViews then binds no views and sets no
     * listeners.
     */
    private RebateBO rebat;

    /**
     * Passes the rebate through the arguments Bundle, which the framework keeps when it recreates
     * the fragment, so onCreate can read it back each time.
     */
    public static RebatesDetailFragment newInstance(RebateBO param1) {
        RebatesDetailFragment fragment = new RebatesDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public RebatesDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rebates_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rebat = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);

        if (rebat != null) {
            name = (TextView) v.findViewById(R.id.name);
            // Every field follows the same rule: a null or empty value shows as empty text, and
            // dates go through UtilsMethods.convertDate only when present.
            name.setText(UtilsMethods.isNullOrEmpty(rebat.getName()) ? "" : rebat.getName());

            TextView longName = (TextView) v.findViewById(R.id.longName);
            longName.setText(UtilsMethods.isNullOrEmpty(rebat.getLong_name()) ? "" : rebat.getLong_name());

            ivRebates = (ImageView) v.findViewById(R.id.iv_rebates);
            // Picasso loads the image asynchronously and sets it on ivRebates when it arrives.
            Picasso.with(getActivity()).load(rebat.getImage_path()).into(ivRebates);

            offerId = (TextView) v.findViewById(R.id.offerId);
            offerId.setText(UtilsMethods.isNullOrEmpty(rebat.getOffer_number()) ? "" : rebat.getOffer_number());

            startDate = (TextView) v.findViewById(R.id.startDate);
            startDate.setText(UtilsMethods.isNullOrEmpty(rebat.getStart_date()) ? "" : UtilsMethods.convertDate(rebat.getStart_date()));

            endDate = (TextView) v.findViewById(R.id.endDate);
            endDate.setText(UtilsMethods.isNullOrEmpty(rebat.getEnd_date()) ? "" : UtilsMethods.convertDate(rebat.getEnd_date()));

            submissionDeadLine = (TextView) v.findViewById(R.id.submissionDeadLine);
            submissionDeadLine.setText(UtilsMethods.isNullOrEmpty(rebat.getSubmit_by_date()) ? "" : UtilsMethods.convertDate(rebat.getSubmit_by_date()));

            rebateAmount = (TextView) v.findViewById(R.id.rebateAmount);
            rebateAmount.setText(UtilsMethods.isNullOrEmpty(rebat.getReward()) ? "" : rebat.getReward());

            disclaimerText = (TextView) v.findViewById(R.id.disclaimerText);

            // The disclaimer is parsed as HTML so its markup shows as styled text, not literal
            // tags.
            if (UtilsMethods.isNullOrEmpty(rebat.getDisclaimer()))
                disclaimerText.setText("");
            else
                disclaimerText.setText(Html.fromHtml(rebat.getDisclaimer()));

            additionalInfo = (TextView) v.findViewById(R.id.additionalInfo);
            additionalInfo.setText(UtilsMethods.isNullOrEmpty(rebat.getAdditional_information()) ? "" : rebat.getAdditional_information());

            tvOnlineRedemptionOnly = (TextView) v.findViewById(R.id.tv_online_only);

            btnScheduleAppointment = (Button) v.findViewById(R.id.btnScheduleAppointment);
            btnRedeem = (Button) v.findViewById(R.id.btnRedeem);
            btnCancel = (Button) v.findViewById(R.id.btnCancel);
            btnRedeemOnline = (Button) v.findViewById(R.id.btnRedeemOnline);

            btnRedeem.setOnClickListener(this);
            btnScheduleAppointment.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            btnRedeemOnline.setOnClickListener(this);

            // Only the exact string "1" switches to online-only mode; any other value keeps the
            // layout's default button visibility.
            if (rebat.getForm_only().equals("1")) {
                tvOnlineRedemptionOnly.setVisibility(View.VISIBLE);
                btnRedeem.setVisibility(View.GONE);
                btnRedeemOnline.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.btnScheduleAppointment:
                MakeAppointmentFragment fragment = new MakeAppointmentFragment();
                // The rebate name is handed to the appointment screen as its notes.
                fragment.setNotesFromRebates(rebat.getName());
                getFragmentHelper().loadFragment(fragment, null, true);
                break;
            case R.id.btnRedeem:
                checkRebateRegistered();
                break;
            case R.id.btnCancel:
                getFragmentHelper().onBack();
                break;
            case R.id.btnRedeemOnline:
                showRedeemOnlinePopup().show();
                break;
            default:
                break;
        }
    }

    /**
     * Run by RebatesRegistration after the user registers; it opens the same redeem fragment, with
     * the same tag, as the registered path in checkRebateRegistered.
     */
    RebatesRegistration.OnRegisterCallBack onRegisterCallBack = new RebatesRegistration.OnRegisterCallBack() {
        @Override
        public void onRegistered() {
            RebatesRedeemFragment rebatsRedeemFragment = RebatesRedeemFragment.newInstance(rebat);
            getFragmentHelper().addFragment(rebatsRedeemFragment, "rebates_redeem", false);
        }
    };

    /**
     * Returns a builder that onClick shows; it cannot be cancelled, so the user must pick No,
     * which only closes it, or Yes, which opens the email chooser.
     */
    private AlertDialog.Builder showRedeemOnlinePopup() {
        return new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name))
                .setMessage("We apologize, but this rebate can only be submitted via an on-line form, would you like the link to this form sent to you?").setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.belnelor.napa.HomeActivity.reLoadUserInfo = false;
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Auto Shop Mobile App");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Here is the URL to the Auto Shop rebate form you requested. " + rebat.getRebate_form_url());
                        // The message/rfc822 type limits the chooser to apps that handle email
                        // messages.
                        emailIntent.setType("message/rfc822");
                        startActivityForResult(Intent.createChooser(emailIntent, "Choose an email client:"), 100);
                    }
                });
    }

    /**
     * this method makes api call and checks to see if user is registered user
     */
    private void checkRebateRegistered() {
        dialog = ProgressDialog.show(getActivity(), "", "Please wait...");
        new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/rebates/login/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), new AsyncTaskListener() {
            @Override
            public void onComplete(TaskResult result) {
                dialog.dismiss();
                // Any unsuccessful result, not only an unregistered user, sends the user to
                // registration rather than showing an error.
                if (result.isSuccess()) {
                    RebatesRedeemFragment rebatsRedeemFragment = RebatesRedeemFragment.newInstance(rebat);
                    getFragmentHelper().addFragment(rebatsRedeemFragment, "rebates_redeem", false);
                } else {
                    RebatesRegistration rebatsRegistration = new RebatesRegistration();
                    rebatsRegistration.setOnRegisterCallBack(onRegisterCallBack);
                    getFragmentHelper().addFragment(rebatsRegistration, null, false);
                }
            }
        }).execute();
    }

    @Override
    public String getFragmentTag() {
        return "rebates-detail-fragment";
    }

}
