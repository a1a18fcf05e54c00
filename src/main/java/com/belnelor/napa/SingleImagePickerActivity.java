package com.belnelor.napa;

/**
 * Lets the user choose one image from the gallery; its local path is the only entry of the
 * "urls" extra.
 */
public class SingleImagePickerActivity extends MultiImagePickerActivity {

	@Override
	protected boolean allowMultiple() {
		return false;
	}
}
