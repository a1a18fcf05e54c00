// Stand-in for the VIN scanner activity of a proprietary barcode-scanner library, which is not
// served here and needs its scanning device. Own code, written from the callers.
package com.bees4honey.vinscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Plays the scanner device: the code it "reads" is typed into a field. Scan returns RESULT_OK
 * with the text under "scanned_code"; Back returns RESULT_CANCELED. Callers start it with
 * "single_scan" = true, which is the only mode here: one code, then the activity finishes.
 */
public class Scanner extends Activity {

	private EditText codeField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		codeField = new EditText(this);
		codeField.setHint("VIN");
		codeField.setSingleLine(true);
		codeField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		root.addView(codeField);

		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("scanned_code", codeField.getText().toString());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		root.addView(scan);

		setContentView(root);
		setResult(RESULT_CANCELED);
	}
}
