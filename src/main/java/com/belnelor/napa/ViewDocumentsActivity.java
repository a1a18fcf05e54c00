package com.belnelor.napa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The documents list lives in HomeActivity (menu option 13, DocumentsListFragment), so this
 * returns to HomeActivity with that option as its "menu_id" and closes.
 */
public class ViewDocumentsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("menu_id", "13");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
