/*
 * Shows the stored emergency alert contacts in a list and opens a separate screen for adding one.
 * Contacts are read from the database through DatabaseProcessor when the view is built, and the
 * alert-sending code reads recipients back from the resulting adapter. Sending an alert gathers
 * every usable SMS number and email address from those contacts, then hands off to the device's
 * SMS app and an email chooser instead of sending them itself. An empty list hides the ListView
 * and shows a no-records label instead.
 */
package com.belnelor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapters.MyEmergencyAlertContactsAdatper;
import com.belnelor.backgroundmaillibrary.BackgroundMail;
import com.belnelor.bl.SMSSender;
import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class MyEmergencyAlertsFragment extends NapaBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final int MAX_CONTACTS_COUNT=2;

    /**
     * Filled from the database in onCreateView or initViews; sendEmergencyAlert and onItemClick
     * read contacts from it by position, so it must be set before either of them runs.
     */
    MyEmergencyAlertContactsAdatper adapter;
    ListView listView;
    View parent;


/**
 * Builds the view from the layout and loads the contacts; the item click listener is attached only
 * when at least one contact exists.
 */
@Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      parent  = inflater.inflate(R.layout.fragment_my_emergency_alert_contants, null);
      parent.findViewById(R.id.add_new_emergency_alert).setOnClickListener(this);
      listView= (ListView) parent.findViewById(R.id.listView);
      adapter =new MyEmergencyAlertContactsAdatper(getActivity(), getFragmentHelper(),
              DatabaseProcessor.getIntance(getActivity().getApplicationContext()).getEmergencyAlertContacts());
        listView.setAdapter(adapter);
      if(adapter.getCount()==0){

          listView.setVisibility(View.GONE);
          parent.findViewById(R.id.no_records_label).setVisibility(View.VISIBLE);
      }else{
          listView.setOnItemClickListener(this);

      }

     return  parent;
    }

    /**
     * Repeats the setup of onCreateView on the view passed in by the base class, replacing the
     * adapter with a fresh database read; unlike onCreateView, it attaches the item click listener
     * even when the list is empty.
     */
    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;
        this.parent.findViewById(R.id.add_new_emergency_alert).setOnClickListener(this);
        listView= (ListView) this.parent.findViewById(R.id.listView);
        adapter =new MyEmergencyAlertContactsAdatper(getActivity(), getFragmentHelper(),
                DatabaseProcessor.getIntance(getActivity().getApplicationContext()).getEmergencyAlertContacts());
        listView.setAdapter(adapter);
        if(adapter.getCount()==0){

            listView.setVisibility(View.GONE);
            this.parent.findViewById(R.id.no_records_label).setVisibility(View.VISIBLE);
        }
            listView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Opens the add-contact screen through the fragment helper under a fixed tag, passing
            // false as the third argument.
            case R.id.add_new_emergency_alert:
                AddEmergencyAlertContactFragment fragment= new AddEmergencyAlertContactFragment();
                getFragmentHelper().loadFragment(fragment, "AddEmergencyAlertContactFragment", false);
                break;
        }
    }
/**
 * Needs the adapter to be set. It shows a toast and stops if there are no contacts; otherwise it
 * gathers recipients and, if at least one number was found, launches the SMS app and then an email
 * chooser one after the other.
 */
private void sendEmergencyAlert( ) {
    if(adapter.getCount()==0) {
      Toast.makeText(getActivity(), "Please add Emergency Contacts first", Toast.LENGTH_LONG).show();
    }else{

        ArrayList<String> numbers= new ArrayList<String>();;
         ArrayList<String> messages= new ArrayList<String>();
         ArrayList<String> emails = new ArrayList<String>();
         for (int i=0;i<adapter.getCount();i++){
             EmergencyAlertContact alertContact= adapter.getItem(i);
             ArrayList<String> phoneNumbers= alertContact.getSMSNumbersList();
             if(phoneNumbers!=null && phoneNumbers.size()>0){
                 for(int j=0;j<phoneNumbers.size();j++){
                     String number= phoneNumbers.get(j);
                     // Skips null or blank entries, so a contact with numbers ["555", " ", null]
                     // adds only "555"; accepted numbers are stored untrimmed.
                     if(number!=null && number.trim().length()>0){
                         numbers.add(number);
                         // Adds one message per accepted number, naming the contact, so that
                         // messages stays index-aligned with numbers.
                         messages.add( alertContact.getName()+", you have received a emergency message from  HARD CODED NAME . Here is her current location." + "  http://maps.google.com/maps?saddr="+31.476106+","+74.2763758);
                     }
                 }
             }
             // Emails are collected from every contact, including contacts with no usable number.
             emails.addAll(alertContact.getEmailsList());
        }

        // Email is offered only when at least one SMS number exists, so contacts that have only
        // email addresses end up at this toast.
        if(numbers.size() ==0){

            Toast.makeText(getActivity(), "No number found in Emergency Alert contacts", Toast.LENGTH_LONG).show();

        }else{
            // Samsung devices get comma-separated recipients, others semicolon-separated
            String separator= ", ";
            if(Build.MANUFACTURER.equalsIgnoreCase("Samsung"))
            {
                separator=", ";
            }else
                separator="; ";

            // The numbers are joined with the separator chosen above.
            Uri smsUri = Uri.parse("smsto:"+TextUtils.join(separator, numbers));
            Intent smsIntent = new Intent(
                    Intent.ACTION_SENDTO, smsUri);
            // The body is the generic text from createSMSMessage, not the per-contact messages
            // built in the loop.
            smsIntent.putExtra("sms_body",createSMSMessage());

            startActivity(smsIntent);


            String emailLines="";
            for (int i = 0; i < emails.size(); i++) {
                if(i==0){
                    emailLines=emails.get(i).trim();
                }else{
                    emailLines=emailLines+","+emails.get(i).trim();
                }
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,emailLines.split(",") );
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Emergency Alert");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, createSMSMessage());
            startActivity(Intent.createChooser(emailIntent, "Send Email"));

        }

    }
}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        EmergencyAlertContact alertContact= adapter.getItem(position);

    }
    /**
     * Returns the fixed alert body used by both the SMS and the email intents.
     */
    public String createSMSMessage(){
         return  "You have received a emergency message from  HARD CODED NAME . Here is her current location." + "  http://maps.google.com/maps?saddr="+31.476106+","+74.2763758;
    }



    @Override
public int getLayoutId() {
    return R.layout.fragment_my_emergency_alert_contants;
}

    /**
     * Reports how many numbers an SMS send was requested for, for example "SMS alert sent to 3
     * numbers.".
     */
    private SMSSender.OnSMSSentListener smsSendListener = new SMSSender.OnSMSSentListener() {
        @Override
        public void onComplete(int requestedSmsCount) {

            Toast.makeText(getActivity(), "SMS alert sent to "+requestedSmsCount+" numbers.", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Shows a toast when an email is sent, or the error text passed to onFailure.
     */
    private BackgroundMail.OnEmailSendListener onEmailSendListener= new BackgroundMail.OnEmailSendListener() {
        @Override
        public void onSuccess() {
            Toast.makeText(getActivity(),"Email sent", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(String error) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

        }
    };

}
