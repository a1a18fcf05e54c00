package com.belnelor.napa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Has the device camera take a picture into the file named by the "file_path" extra, which the
 * caller has created. RESULT_OK when the camera saved the picture there.
 */
public class TakePictureActivity extends Activity {

	private static final int ACTION_CAPTURE = 1;

	File outputFile;

	protected String getCaptureAction() {
		return MediaStore.ACTION_IMAGE_CAPTURE;
	}

	protected String getOutputExtra() {
		return "file_path";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outputFile = new File(getIntent().getStringExtra(getOutputExtra()));
		// After a re-creation the camera is already running and its result comes back here.
		if (savedInstanceState == null) {
			Intent intent = new Intent(getCaptureAction());
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputFile));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, ACTION_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode == RESULT_OK && outputFile.length() > 0 ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
