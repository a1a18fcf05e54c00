package com.belnelor.napa;

import android.provider.MediaStore;

/**
 * Has the device camera record a video into the file named by the "output_file_path" extra
 * (a pre-created empty .mp4). RESULT_OK when the video was recorded there.
 */
public class RecordVideoActivity extends TakePictureActivity {

	@Override
	protected String getCaptureAction() {
		return MediaStore.ACTION_VIDEO_CAPTURE;
	}

	@Override
	protected String getOutputExtra() {
		return "output_file_path";
	}
}
