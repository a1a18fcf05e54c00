package com.belnelor.bl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The progress notification of a document download. DownloadServicePDF builds this in its own
 * constructor, before it has a base context, so nothing is looked up until createNotification.
 */
public class NotificationHelperPDF {

	private static final int NOTIFICATION_ID = 0x0DF;
	private static final String CHANNEL_ID = "document_download";
	private Context mContext;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private int mLastPercent = -1;

	public NotificationHelperPDF(Context context) {
		mContext = context;
	}

	public void createNotification() {
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads",
					NotificationManager.IMPORTANCE_LOW));
		}
		mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("Downloading document")
				.setContentText("0%")
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.setProgress(100, 0, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * The service reports after every read; the notification is redrawn only when the percentage
	 * changes. A server that sends no length gives negative values: the bar then just spins.
	 */
	public void progressUpdate(int percent) {
		if (percent == mLastPercent)
			return;
		mLastPercent = percent;
		mBuilder.setProgress(100, percent, percent < 0).setContentText(percent < 0 ? "" : percent + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	public void completed(boolean ok) {
		mBuilder.setProgress(0, 0, false)
				.setOngoing(false)
				.setAutoCancel(true)
				.setSmallIcon(ok ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
				.setContentTitle(ok ? "Document downloaded" : "Document download failed")
				.setContentText("");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
