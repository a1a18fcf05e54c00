/*
 * Displays one special as a page of the specials pager and routes its appointment button.
 * setSpecialItem must be called before initViews, because the image choice reads mSpecial
 * directly. Tablets prefer the zone 3 image and phones the zone 2 image, and each falls back to
 * fileName when that field is null. Picasso loads the chosen image into the pager image view. The
 * button opens the appointment form for a logged-in user and the login screen otherwise.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.Special;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class SpecialItemFragment extends NapaBaseFragment {
	
	View parent;
	Special mSpecial;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	Button btnMakeAppointment;
	
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		this.parent = view;
		
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.build();
		ImageView img = (ImageView) parent.findViewById(R.id.viewpager_image);
		btnMakeAppointment = (Button) parent.findViewById(R.id.btn_special_make_appoint);
		
		
	// The is_tablet boolean resource is resolved per device configuration, and it picks which
	// image field to try first.
	if(getActivity().getResources().getBoolean(R.bool.is_tablet)){
		
		if(mSpecial.zone_3_fileName!=null){
			Picasso.with(getActivity())
			  .load(mSpecial.zone_3_fileName)
			  .into(img);
		}else{
			Picasso.with(getActivity())
			  .load(mSpecial.fileName)
			  .into(img);
		}
		
	}else{
		if(mSpecial.zone_2_fileName!=null){
			Picasso.with(getActivity())
			  .load(mSpecial.zone_2_fileName)
			  .into(img);
		}else{
			Picasso.with(getActivity())
			  .load(mSpecial.fileName)
			  .into(img);
		}
		
	}
		
		btnMakeAppointment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Login state is read when the button is tapped, not when the page was built, so a
				// login made in the meantime takes effect on the next tap.
				if(UserManager.getInstance(getActivity()).isLoggedIn()){
					MakeAppointmentFragment mMakeAppointFrag  = new MakeAppointmentFragment();
				    getFragmentHelper().loadFragment(mMakeAppointFrag,"",true);
				}else{
					LoginFragment mLoginFragment = new LoginFragment();
					getFragmentHelper().loadFragment(mLoginFragment,null, true);
					
					}
			}
		});	
	}

	
	public void setSpecialItem(Special special){
		this.mSpecial = special;
	}
	
	
	@Override
	public int getLayoutId() {
		
		return R.layout.fragment_app_instruction_screen_slide_item;
	}

}
