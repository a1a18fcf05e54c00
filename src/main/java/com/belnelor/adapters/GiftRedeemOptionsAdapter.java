/*
 * Lists gift redemption options, each row showing a description and a redeem button that opens a
 * Yes/No confirmation. On Yes, the helper's current point total is compared with the option's
 * required points. A shortfall shows a toast. Otherwise the remaining total is stored in newTotal
 * and an HTTPS request sends the required points. The shared newTotal field carries that remaining
 * value to mGiftsListener, which on success pushes it to the helper's points text and navigates
 * back, so newTotal must be set before the task starts.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.GiftRedeemPointsOptions;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class GiftRedeemOptionsAdapter  extends ArrayAdapter<GiftRedeemPointsOptions> {
	Context context;
	ArrayList<GiftRedeemPointsOptions> list;
	LayoutInflater inflater;
	NapaBaseFragment.FragmentHelper mFragmentHelper;
	public GiftRedeemOptionsAdapter(Context context,NapaBaseFragment.FragmentHelper helper,ArrayList<GiftRedeemPointsOptions> list)
	{
		// Resource id 0 works here only because getView inflates its own row layout; the same list
		// instance backs both the superclass and this.list.
		super(context, 0,list);
		this.list=list;
		this.context=context;
		this.mFragmentHelper = helper;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public GiftRedeemPointsOptions getItem(int position) {
		return list.get(position);
	}
	/**
	 * Clears and refills the existing list instead of replacing it, so the superclass, which
	 * shares that instance, sees the new rows; passing the adapter's own list leaves it empty,
	 * since clear runs before addAll.
	 */
	public void resetData(ArrayList<GiftRedeemPointsOptions> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Recycled rows keep their old views, so the description, tag and listener are all reset
		// on every bind to match the current gift.
		if(convertView==null)
		{
			convertView= inflater.inflate(R.layout.gift_redeem_options_item, null);
		}
		GiftRedeemPointsOptions gift = getItem(position);
		((TextView)convertView.findViewById(R.id.tv_description)).setText(gift.description);
		Button btn_redeem=((Button)convertView.findViewById(R.id.btn_redeem));
		// The tag is how the single shared click listener learns which gift's button was tapped.
		btn_redeem.setTag(gift);
		btn_redeem.setOnClickListener(mOnRedeemClickListener);
		
		return convertView;
	}
	
	View.OnClickListener mOnRedeemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final GiftRedeemPointsOptions gift= (GiftRedeemPointsOptions) v.getTag();
			
			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					newTotal = mFragmentHelper.getTotalPointsString();
					// Both values are numeric strings; for example, a total of "500" and a
					// requirement of "200" give diff 300, while a requirement of "600" gives -100
					// and the toast.
					int diff = Integer.parseInt(newTotal) - Integer.parseInt(gift.reward_points_required);
					if(diff<0)
					{
						Toast.makeText(context, "You do not have enough points for this redemption.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// newTotal is stored before the request runs, but it reaches the screen
						// only through mGiftsListener on success, so a failed request leaves the
						// displayed points unchanged.
						newTotal = diff+"";
						HttpsAsyncTask task = new HttpsAsyncTask(context, "https://www.motorline-app.example/webservice/gift_cards/redeem_reward_points_for_entries/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mGiftsListener);
						task.addParam("points", gift.reward_points_required);
						task.execute();
					}
				}
			};
	
			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			};
			
			// setCancelable(false) means the dialog closes only through Yes or No.
			AlertDialog alert= new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
					.setMessage("Are you sure you want to redeem " + gift.reward_points_required + " points for " + gift.gift_card_entires_received + " Gift Card Entry(ies)?")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(false)
					.setNegativeButton("No",noListener)
					.setPositiveButton("Yes", yesListener)
					.create();
			
			alert.show();
			
			
		}  
	};
	
	/**
	 * Written by the Yes handler and read by mGiftsListener once the request completes.
	 */
	String newTotal;
	AsyncTaskListener mGiftsListener = new AsyncTaskListener() 
	{	
		@Override
		public void onComplete(TaskResult result) 
		{
			if(result.isSuccess())
			{
				Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
				// The displayed points are updated before onBack, so the new total is shown when
				// the previous screen returns.
				mFragmentHelper.updatePointsText(newTotal);
				mFragmentHelper.onBack();
			}
			else
			{
				Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
