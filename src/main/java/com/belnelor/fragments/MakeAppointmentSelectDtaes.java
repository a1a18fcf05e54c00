/*
 * Collects one or two appointment slots for a vehicle and checks each against the shop's opening
 * hours before moving on. Tapping a date field or date button opens a combined date-and-time
 * slider, and the shared isFirst flag records which slot the pending dialog's callback fills. Each
 * callback writes display text into the fields and stores display and server forms of the date and
 * time in the fragment-arguments bundle, keeping English weekday names and raw times in fields. On
 * Next, isValidTimings compares those with the logged-in user's store hours, then either shows its
 * error or passes the same bundle to MakeAppointmentSelectedDetails.
 */
package com.belnelor.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateTimeSlider;
import com.belnelor.bl.CustomTimePickerDialog;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.User;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MakeAppointmentSelectDtaes extends NapaBaseFragment implements View.OnClickListener {
	View parent;
	TextView tvName,tvMake,tvMilage;
	ListView lvServicesList;
	ProgressDialog dialog;
	ImageLoader loader;
	DisplayImageOptions options;
	/**
	 * Tells the next picker callback which slot to fill: true for the first, false for the second;
	 * each show method sets it.
	 */
	boolean isFirst;
	/**
	 * The fragment's own arguments object; callbacks add keys to it and the same object is handed
	 * to the next fragment.
	 */
	Bundle bundle;
	EditText et_date_One,et_date_Two;
	EditText et_timeOne,et_timeTwo;
	EditText et_mileage;
	Button btnSelectDateOne,btnSelectDateTwo,btnSelectTimeOne,btnSelectTimeTwo;
	Button btnNext;
	MakeAppointmentSelectServices.AdapterSelectServicesList adapater;
	/**
	 * time1 and time2 hold the picked time as unpadded 24-hour hour:minute, so 14:05 is kept as
	 * 14:5; calValidTime appends :00 before parsing.
	 */
	private String	time2;
	/**
	 * date1 and date2 hold the display form from convertDate and are used only in the closed-shop
	 * message.
	 */
	private String date1;
	private String time1;
	/**
	 * weekDay1 and weekDay2 are English day names that select which store hours isValidTimings
	 * checks.
	 */
	private String weekDay1;
	/**
	 * Set as a side effect of each isValidTimings call, so an alert shows the message from the
	 * last slot checked.
	 */
	private String notValidTimingsError;
	private String weekDay2;
	private String date2;
	
	DateSlider.OnDateSetListener mOnDateSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider dateSlider, Calendar calendar) {
			// Rejects any pick that is not strictly after the current moment, so accepting the
			// slider's starting value of now fails too.
			long time600 = Calendar.getInstance().getTimeInMillis();
			long time = calendar.getTimeInMillis();
			if (time600 >= time) {
				Toast.makeText(
						getActivity(),
						"Date Should Be greater than current Date",
						Toast.LENGTH_SHORT).show();
			} else {
				int hr = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				// Both forms go into the bundle: the raw H:m string for the server and the am/pm
				// text for display, e.g. 14:5 and 2:05 pm.
				if (isFirst) {
					time1 = hr + ":" + min;
					et_timeOne.setText(convertTo(hr + ":" + min, hr));
					bundle.putString("time_first", et_timeOne.getText()
							.toString());
					bundle.putString("time_first_server", time1);
				} else {
					time2 = hr + ":" + min;
					et_timeTwo.setText(convertTo(hr + ":" + min, hr));
					bundle.putString("time_second", et_timeTwo.getText()
							.toString());
					bundle.putString("time_second_server", time2);
				}
				// The day name is formatted in English, as isValidTimings compares it against
				// English names such as "Monday".
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE",Locale.ENGLISH);
				if (isFirst) {
					weekDay1 = sdf.format(calendar.getTime());
				}else{
					weekDay2 = sdf.format(calendar.getTime());
				}
				
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				// Calendar months count from 0, so one is added; month and day are then
				// zero-padded to build yyyy-MM-dd, e.g. month index 2 and day 7 give -03-07.
				month = month + 1;
				String monthStr = "";
				String dayStr = "";
				if (month < 10) {
					monthStr = "0" + month;
				} else {
					monthStr = month + "";
				}

				if (day < 10) {
					dayStr = "0" + day;
				} else {
					dayStr = day + "";
				}
				String tmpDateServer = year + "-" + monthStr + "-" + dayStr;
				// The padded server string is reparsed to get the display form shown to the user.
				String tmpDate = convertDate(tmpDateServer);
				if (isFirst) {
					date1 = tmpDate;
					// The time field was filled above, so the date field can show the date
					// followed by the time.
					et_date_One.setText(tmpDate+", "+et_timeOne.getText().toString());
					bundle.putString("date_first", tmpDate);
					bundle.putString("date_first_server", tmpDateServer);
				} else {
					date2 = tmpDate;
					et_date_Two.setText(tmpDate+", "+et_timeTwo.getText().toString());
					bundle.putString("date_second", tmpDate);
					bundle.putString("date_second_server", tmpDateServer);
				}
			}
		}
	};
	
	/**
	 * Time-only counterpart of the slider's time branch, fed by showTimePicker; it writes the same
	 * time keys but leaves dates and weekdays untouched.
	 */
	TimePickerDialog.OnTimeSetListener mTimeChange=new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (isFirst) {
				time1=hourOfDay+":"+minute;
				et_timeOne.setText(convertTo(hourOfDay + ":" + minute,
						hourOfDay));
				bundle.putString("time_first",  et_timeOne.getText().toString());
				bundle.putString("time_first_server", time1);
				
			} else {
				time2=hourOfDay+":"+minute;
				et_timeTwo.setText(convertTo(hourOfDay + ":" + minute,
						hourOfDay));
				bundle.putString("time_second",  et_timeTwo.getText().toString());
				bundle.putString("time_second_server", time2);
			}
			
		}
	};
	

	@Override
    public int getLayoutId() {
        return R.layout.fragment_select_date_time_apointment;
    }

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();
		initViews();
	}
	
	/**
	 * To initialize the views
	 */
	private void initViews() {
		tvName=(TextView) parent.findViewById(R.id.date_select_car_name);
		tvMake=(TextView) parent.findViewById(R.id.date_select_car_make_model);
		tvMilage=(TextView) parent.findViewById(R.id.date_select_car_description);
		btnNext=(Button) parent.findViewById(R.id.btn_select_date_next);
		btnSelectDateOne=(Button) parent.findViewById(R.id.btn_select_date_date_one);
		btnSelectTimeOne=(Button) parent.findViewById(R.id.btn_select_date_time_one);
		btnSelectDateTwo=(Button) parent.findViewById(R.id.btn_select_date_date_two);
		btnSelectTimeTwo=(Button) parent.findViewById(R.id.btn_select_date_time_two);
		et_timeOne = (EditText) parent.findViewById(R.id.et_select_date_time_one);
		et_timeTwo = (EditText) parent.findViewById(R.id.et_select_date_time_two);
		et_date_One = (EditText) parent.findViewById(R.id.et_select_date_date_one);
		et_date_Two = (EditText) parent.findViewById(R.id.et_select_date_date_two);
		et_mileage = (EditText) parent.findViewById(R.id.et_select_dates_mileage);
		
		btnSelectDateOne.setOnClickListener(this);
		btnSelectTimeOne.setOnClickListener(this);
		btnSelectDateTwo.setOnClickListener(this);
		btnSelectTimeTwo.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		et_date_One.setOnClickListener(this);
		et_date_Two.setOnClickListener(this);
		et_timeOne.setOnClickListener(this);
		et_timeTwo.setOnClickListener(this);
		
		// Arguments may be absent here; the labels and image then keep their layout values.
		bundle = getArguments();
		 if(bundle!=null){
				tvName.setText(bundle.getString("nicname"));
				tvMake.setText(bundle.getString("makemodel"));
				tvMilage.setText(bundle.getString("mileage"));
				
				ImageView imgView=(ImageView) parent.findViewById(R.id.im_myvehicles);
				 loader.displayImage(bundle.getString("thumbnail"), imgView, options);
		 }
		 
		 // Pressing Enter in the mileage field opens the date-only picker for the first slot,
		 // which fills date one but not time one.
		 et_mileage.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// if keydown and "enter" is pressed
			    if ((event.getAction() == KeyEvent.ACTION_DOWN)
			            && (keyCode == KeyEvent.KEYCODE_ENTER)) {

			    	showDatePicker(true);

			    return true;
			    }
				return false;
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Date fields and date buttons open the combined picker, for slot one or slot two.
		case R.id.et_select_date_date_one:
			showDateTimePicker(true);
			break;
		case R.id.et_select_date_date_two:
			showDateTimePicker(false);
			break;
		case R.id.btn_select_date_date_one:
			showDateTimePicker(true);
			break;
		case R.id.btn_select_date_time_one:
			
     		break;
		case R.id.btn_select_date_date_two:
			showDateTimePicker(false);
			break;
		case R.id.btn_select_date_time_two:
			
			break;
		case R.id.btn_select_date_next:
			// Slot one needs both date and time text; setError marks whichever is empty first.
			if(et_date_One.getText().toString().length()==0){
				et_date_One.setError("Select Date One");
			}else if(et_timeOne.getText().toString().length()==0){
				et_timeOne.setError("Select time One");
			}else{
				
				// Slot one must fall within store hours; slot two is checked only when a second
				// time was picked, and it also needs its weekday.
				if(isValidTimings(weekDay1,time1,date1)){
					if(time2!=null && time2.length()>0){
						if(weekDay2!=null && isValidTimings(weekDay2,time2,date2)){
							// Both success paths pass the same bundle, now holding the chosen date
							// and time keys, to the details fragment.
							MakeAppointmentSelectedDetails selectedDetailsAppointmentFragment = new MakeAppointmentSelectedDetails();
		    		        selectedDetailsAppointmentFragment.setArguments(bundle);
		    		        getFragmentHelper().addFragment(selectedDetailsAppointmentFragment, "name", false);
						}else{
							UtilsMethods.showAlertDialog(getActivity(), notValidTimingsError).show();
						}
					}else{
						MakeAppointmentSelectedDetails selectedDetailsAppointmentFragment = new MakeAppointmentSelectedDetails();
	    		        selectedDetailsAppointmentFragment.setArguments(bundle);
	    		        getFragmentHelper().addFragment(selectedDetailsAppointmentFragment, "name", false);
					}
				}else{
					UtilsMethods.showAlertDialog(getActivity(), notValidTimingsError).show();
				}
				
			
			}
			
			break;

		default:
			break;
		}
		
	}
	
	
	/**
	 * The slider starts at the current moment; isFirst can be set after show() because the
	 * listener fires only on a later user action.
	 */
	protected void showDateTimePicker(boolean isDate) {
		DateTimeSlider d = new DateTimeSlider(getActivity(), mOnDateSetListener, Calendar.getInstance());
		d.setMainTitle("Select Date and Time");
		d.show();
		isFirst = isDate;

	}
	
	
	/**
	 * Opens a 12-hour time dialog at the current time; the result goes to mTimeChange.
	 */
	public void showTimePicker(boolean isFirst) {
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog dilog=new CustomTimePickerDialog(getActivity(),mTimeChange, hour, minute,
				false);
		dilog.setTitle("Select Appointment Time");
		dilog.show();
		this.isFirst=isFirst;
	}
	
	/**
	 * The am/pm suffix comes from hr, not from the parsed string: the lenient hh:mm parse reads
	 * 14:5 as 14:05, h:mm formats it as 2:05, and hr 14 adds pm, giving 2:05 pm.
	 */
	public String convertTo(String time, int hr) {
		String conTime = hr < 12 ? "am" : "pm";
		String dateInputFormat = "hh:mm";
		String dateOutPutFormat = "h:mm";
		SimpleDateFormat timeFormat = new SimpleDateFormat(dateInputFormat);
		Date dateTime = null;
		try {
			dateTime = timeFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat outTimeFormat = new SimpleDateFormat(dateOutPutFormat);
		return outTimeFormat.format(dateTime).toLowerCase() + " " + conTime;
	}
	
	/**
	 * Date-only dialog starting at today and titled with today's date in the EEE, MMM d, yyyy
	 * pattern; mDateSetListener handles the result.
	 */
	public void showDatePicker(boolean isFirst) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog mDateSet = new DatePickerDialog(getActivity(),
				mDateSetListener, year, month, day);
		SimpleDateFormat titleFormat = new SimpleDateFormat(
				"EEE, MMM d, yyyy");
		String dialogTitle = titleFormat.format(cal.getTime());
		mDateSet.setTitle(dialogTitle);
		mDateSet.show();
		this.isFirst = isFirst;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			 // This Calendar keeps the current time of day but takes the picked date, and the
			 // weekday is read from it.
			 Calendar cal = Calendar.getInstance();
             cal.set(year, monthOfYear, dayOfMonth);
			// Accepted dates store only date keys and weekday; no time is set on this path.
			if (!checkPastDate(year, monthOfYear, dayOfMonth)) {
             SimpleDateFormat sdf = new SimpleDateFormat("EEEE",Locale.ENGLISH);
 			if (isFirst) {
 				weekDay1 = sdf.format(cal.getTime());
 			}else{
 				weekDay2 = sdf.format(cal.getTime());
 			}
				monthOfYear = monthOfYear + 1;
				String monthStr = "";
				String dayStr = "";
				if (monthOfYear < 10) {
					monthStr = "0" + monthOfYear;
				} else {
					monthStr = monthOfYear + "";
				}

				if (dayOfMonth < 10) {
					dayStr = "0" + dayOfMonth;
				} else {
					dayStr = dayOfMonth + "";
				}
				String tmpDateServer = year + "-" + monthStr + "-" + dayStr;
				String tmpDate = convertDate(tmpDateServer);
				if (isFirst) {
					date1 = tmpDate;
					// Only the date text is set, unlike the slider, which appends the time.
					et_date_One.setText(tmpDate);
					bundle.putString("date_first", tmpDate);
					bundle.putString("date_first_server", tmpDateServer);
				} else {
					date2 = tmpDate;
					et_date_Two.setText(tmpDate);
					bundle.putString("date_second", tmpDate);
					bundle.putString("date_second_server", tmpDateServer);
				}

			} else {
				Toast.makeText(getActivity(),
						"Date Should Be greater than current Date",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Reformats yyyy-MM-dd as MMM dd, yyyy, with the month name in the default locale, e.g. -03-07
	 * becomes Mar 07 followed by the year.
	 */
	public String convertDate(String dateString) {
		String inputFormat = "yyyy-MM-dd";
		String outPutFormat = "MMM dd, yyyy";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputFormat);
		Date format = null;
		try {
			format = simpleDateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(outPutFormat);
		return sdf.format(format);
	}
	
	/**
	 * Returns true when the picked day, carrying the current time of day, is not after now. The
	 * current time is read after the Calendar is built, so picking today counts as past and only
	 * tomorrow or later passes.
	 */
	public boolean checkPastDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, monthOfYear, dayOfMonth);
		long time = cal.getTimeInMillis();
		long time600 = System.currentTimeMillis();
		return time600 >= time;

	}
	
	 /**
	  * Picks the store's open and close strings for the weekday name and asks calValidTime whether
	  * the time falls between them. With no user, or a weekday outside the seven English names, it
	  * returns false and leaves notValidTimingsError as it was.
	  */
	 private boolean isValidTimings(String weekDay, String availbleTime,String date) {
	        boolean isValidTime=false;
	   	     User mUser=UserManager.getInstance(getActivity()).getUser();
			 if(mUser!=null)
	   		 {
	   			 if(weekDay.equals("Monday"))
	   			 {
		   				isValidTime=calValidTime(mUser.userStore.monday_open,mUser.userStore.monday_close,availbleTime);
		   				// The message is set whatever the result: a closed-on-date text when
		   				// either value is the literal string null, otherwise the opening range.
		   				// onClick shows it only when the check fails.
		   				if(mUser.userStore.monday_open.equals("null") || mUser.userStore.monday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.monday_open)+" and "+timeConversion(mUser.userStore.monday_close);
		   				}
	   			 }
	   			 else if(weekDay.equals("Tuesday"))
	   			 {
	   				 isValidTime=calValidTime(mUser.userStore.tuesday_open,mUser.userStore.tuesday_close,availbleTime);
	   				 if(mUser.userStore.tuesday_open.equals("null") || mUser.userStore.tuesday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.tuesday_open)+" and "+timeConversion(mUser.userStore.tuesday_close);
		   				}
	   			 }
	   			 else if(weekDay.equals("Wednesday"))
	   			 {
	   				 isValidTime=calValidTime(mUser.userStore.wedenesday_open,mUser.userStore.wedenesday_close,availbleTime);
	   				 if(mUser.userStore.wedenesday_open.equals("null") || mUser.userStore.wedenesday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.wedenesday_open)+" and "+timeConversion(mUser.userStore.wedenesday_close);
		   				}
	   			 }
	   			 else if(weekDay.equals("Thursday"))
	   			 {
	   				 isValidTime=calValidTime(mUser.userStore.thursday_open,mUser.userStore.thursday_close,availbleTime);
	   				 if(mUser.userStore.thursday_open.equals("null") || mUser.userStore.thursday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.thursday_open)+" and "+timeConversion(mUser.userStore.thursday_close);
		   				}
	   			 }
	   			else if(weekDay.equals("Friday"))
	   			 {
	   				 isValidTime=calValidTime(mUser.userStore.friday_open,mUser.userStore.friday_close,availbleTime);
	   				 if(mUser.userStore.friday_open.equals("null") || mUser.userStore.friday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.friday_open)+" and "+timeConversion(mUser.userStore.friday_close);
		   				}
	   			 }
	   			else if(weekDay.equals("Saturday"))
	   			 {
	   				 isValidTime=calValidTime(mUser.userStore.saturday_open,mUser.userStore.saturday_close,availbleTime);
	   				 if(mUser.userStore.saturday_open.equals("null") || mUser.userStore.saturday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.saturday_open)+" and "+timeConversion(mUser.userStore.saturday_close);
		   				}
	   			 }
	   			else if(weekDay.equals("Sunday"))
	   			 {
	   				 isValidTime=calValidTime(mUser.userStore.sunday_open,mUser.userStore.sunday_close,availbleTime);
	   				 if(mUser.userStore.sunday_open.equals("null") || mUser.userStore.sunday_close.equals("null")){
		   					notValidTimingsError="We are sorry!  Your shop is closed on "+date+".";
		   				}else{
		   					notValidTimingsError="Appointment Time must be between "+timeConversion(mUser.userStore.sunday_open)+" and "+timeConversion(mUser.userStore.sunday_close);
		   				}
	   			 }
	   			 
	   		 
	   		 }
	        return isValidTime ;
	    }
	    
	    
	    /**
	     * Parses all three values as HH:mm:ss on the same base day, so they compare by time of day
	     * alone; opening is included and closing is excluded. With open 09:00:00 and close
	     * 17:00:00, 16:45 passes and 17:0 fails. Any parse failure, such as the string null, gives
	     * false.
	     */
	    private boolean calValidTime(String openingTime,String closingTime,String selectdTime){
	   	 
	    	 SimpleDateFormat parser=new SimpleDateFormat("HH:mm:ss");
	   
	    	 Date userTime=null,openTime = null,closeTime=null;
	    	   	 try{
	    	            openTime = parser.parse(openingTime);
	    	            closeTime = parser.parse(closingTime);
	    	           
	    	            // Picked times carry only hour and minute, so seconds are appended to
	    	            // match the parser's pattern.
	    	            selectdTime=selectdTime+":00";
	    	            userTime=parser.parse(selectdTime);
	    	    }
	    	    catch (ParseException e){
	    	        return false;
	    	    }
	    	 
	    	    if (userTime.compareTo(openTime)>=0 && userTime.compareTo(closeTime)<0){
	    	        return true;
	    	    }
	    	    else{
	    	        return false;
	    	    }
	    	 
	    }
	    
		  /**
		   * Formats "H:mm:ss" as "h:mm a", so "13:30:00" gives "1:30 PM" and noon gives "12:00 PM".
		   * Unparsable input yields an empty string.
		   */
		  private String timeConversion(String time){
		       SimpleDateFormat parser=new SimpleDateFormat("H:mm:ss");
		       Date date;
		 
		       String cTime="";
		       try{
		            date=parser.parse(time);
		            SimpleDateFormat mParser=new SimpleDateFormat("h:mm a");
		            cTime=mParser.format(date);
		             
		       }
		       catch(ParseException e){
		       }
		       return cTime;
		 }

		@Override
		public String getFragmentTag() {
			return "schedule-appointment";
		}
	
	
}
