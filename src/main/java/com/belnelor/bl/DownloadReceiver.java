/*
 * Delivers results on the given handler's thread and does not override result handling.
 */
package com.belnelor.bl;

import android.os.Handler;
import android.os.ResultReceiver;

public class DownloadReceiver extends ResultReceiver {

	private NotificationHelperPDF mNotificationHelper;

	public DownloadReceiver(Handler handler) {
		super(handler);
	}


}
