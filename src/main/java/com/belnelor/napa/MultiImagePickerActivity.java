package com.belnelor.napa;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.belnelor.utils.SDCardUtils;

import java.util.ArrayList;

/**
 * Lets the user choose images from the gallery and returns their local paths in the "urls"
 * extra (an ArrayList of String). RESULT_CANCELED when nothing readable was chosen.
 */
public class MultiImagePickerActivity extends Activity {

	private static final int ACTION_PICK_IMAGES = 1;

	protected boolean allowMultiple() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple());
			startActivityForResult(intent, ACTION_PICK_IMAGES);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> urls = new ArrayList<String>();
		if (resultCode == RESULT_OK && data != null) {
			// Several images come back as clip data, a single one as the data Uri.
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					addPath(urls, SDCardUtils.getPath(this, clip.getItemAt(i).getUri()));
				}
			} else {
				addPath(urls, SDCardUtils.getPath(this, data.getData()));
			}
		}
		if (urls.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("urls", urls));
		}
		finish();
	}

	private void addPath(ArrayList<String> urls, String path) {
		if (path != null && (allowMultiple() || urls.isEmpty())) {
			urls.add(path);
		}
	}
}
