/*
 * Feeds a contact directory into an ExpandableListView: each ContactUsBo is a group headed by its
 * contact type, and its contsctsList entries are the child rows. A child row shows name, email and
 * formatted number, and its call, text and email buttons appear only when the contact's flags
 * allow. Each of the three actions awards "contact-us" points through the fragment helper, the
 * call only after confirmation. Calls and texts hand off to the phone's dialer or messaging app,
 * while email opens a fragment given the contact and its group type. Group headers force their
 * group open whenever they are drawn.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.ContactInfo;
import com.belnelor.bo.ContactUsBo;
import com.belnelor.fragments.ContactUsSubmitEmailfragment;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class ExpandAdapter extends BaseExpandableListAdapter {

	private Context myContext;
	private ArrayList<ContactUsBo> groups;
	NapaBaseFragment.FragmentHelper helper;

	public ExpandAdapter(Context inContext, ArrayList<ContactUsBo> inGroups,NapaBaseFragment.FragmentHelper helper) {
		myContext = inContext;
		groups = inGroups;
		this.helper=helper;
	}

	/**
	 * Children come straight from the group's contsctsList; a position out of range throws from
	 * ArrayList.get.
	 */
	public ContactInfo getChild(int groupPosition, int childPosition) {
		ArrayList<ContactInfo> chList = groups.get(groupPosition).contsctsList;
		return chList.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

		View v = convertView;

		// Recycled rows are reused, and visibility, text and listeners are all reset below on
		// every call, so nothing carries over from the previous contact.
		if (v == null) {
			LayoutInflater li = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.adpater_contactus, null);
		}
		TextView name = (TextView) v.findViewById(R.id.tv_adapter_contactus_name);
		TextView address = (TextView) v.findViewById(R.id.tv_adapter_contactus_address);
		TextView number = (TextView) v.findViewById(R.id.tv_adapter_contactus_number);

		Button btnEmail = (Button) v.findViewById(R.id.btn_adapter_contactUs_Email);
		Button btnCall = (Button) v.findViewById(R.id.btn_adapter_contactUs_call);
		Button btnText = (Button) v.findViewById(R.id.btn_adapter_contactUs_text);

		final ContactInfo info = getChild(groupPosition, childPosition);
		// A flag of 0 hides the button and any other value shows it; INVISIBLE rather than GONE
		// keeps its space so the other buttons do not shift.
		if(info.phone_available==0){
			btnCall.setVisibility(View.INVISIBLE);
		}else{
			btnCall.setVisibility(View.VISIBLE);
		}
		
		if(info.text==0){
			btnText.setVisibility(View.INVISIBLE);
		}else{
			btnText.setVisibility(View.VISIBLE);
		}
		
		if(info.email_available==0){
			btnEmail.setVisibility(View.INVISIBLE);
		}else{
			btnEmail.setVisibility(View.VISIBLE);
		}
		
		final String groupType=groups.get(groupPosition).contact_type;
		number.setText(PhoneNumberUtils.formatNumber(info.getContact_number()));
		address.setText(info.getContact_email());
		name.setText(info.getContact_name() +" "+info.getContact_last_name());
		
		// Call
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String yourNumber = null;
				TelephonyManager tMgr = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);
				// A null line-1 number is taken as no telephony support and only a toast is shown;
				// otherwise the call goes through the confirmation dialog.
				yourNumber=tMgr.getLine1Number();
				if(yourNumber ==null){
					Toast.makeText(myContext, "Your device does not support this function.", Toast.LENGTH_LONG).show();
				}else{
					confirmCallDialog(myContext,info.getContact_number(), info.getContact_number()).show();
				}
			}
		});
		// Send Email
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Points are awarded as soon as the email fragment opens, before anything is sent.
				helper.awardPoints("contact-us");
				ContactUsSubmitEmailfragment sendEmail = new ContactUsSubmitEmailfragment();
				sendEmail.setEmailObject(info);
				sendEmail.setGroupType(groupType);
				helper.loadFragment(sendEmail, "", false);
			}
		});

		// Send Text
		btnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendSMS(info.getContact_number());
			}
		});
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<ContactInfo> chList = groups.get(groupPosition).contsctsList;
		return chList.size();
	}

	public ContactUsBo getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Every group reports id 0; hasStableIds returns false, so ids are not presented as stable.
	 */
	public long getGroupId(int groupPosition) {
		return 0L;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.contact_us_header_item, null);
		}
		TextView tv = (TextView) v.findViewById(R.id.tv_maintence_mileage_intervals);
		String str = groups.get(groupPosition).contact_type;
		tv.setText(str);
		((ExpandableListView) parent).expandGroup(groupPosition);
		return v;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Child rows are not selectable; taps are handled only by their buttons.
	 */
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	/**
	 * Returns a builder for the caller to show; the message displays callBackPhone through
	 * formatNumbersAsCode, and only the Call button awards points and dials.
	 */
	public AlertDialog.Builder confirmCallDialog(Context context, final String callBackPhone,String name) {
		
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage("Are you sure you would like to call the following number?\n"+ formatNumbersAsCode(callBackPhone))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int arg1) {
					}
				})
				.setPositiveButton("Call", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int arg1) {
						// Hit the call
						helper.awardPoints("contact-us");
						HomeActivity.reLoadUserInfo=false;
						final Intent phoneCallIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + callBackPhone));
						myContext.startActivity(phoneCallIntent);
					}
				});
	}

	private String formatNumbersAsCode(String phone) {
		// Rewrites each run of ten digits as (xxx) xxx-xxxx, so 5551234567 becomes (555) 123-4567;
		// text with separators or fewer digits comes back unchanged.
		return phone.replaceAll("(\\d{3})(\\d{3})(\\d{4})", "($1) $2-$3");
	}
		
	/**
	 * Opens the messaging app addressed to the number through an smsto: URI with an empty body;
	 * the user still has to send the message.
	 */
	private void sendSMS(String number) {
				helper.awardPoints("contact-us");
				HomeActivity.reLoadUserInfo=false;
				Uri uri = Uri.parse("smsto:" + number);
				Intent i = new Intent(Intent.ACTION_SENDTO, uri);
				i.putExtra("sms_body","");
				myContext.startActivity(i);
	}
}
