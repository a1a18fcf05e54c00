package com.belnelor.bl;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads "url" into the NAPAAutoCare folder on external storage under "filename". Reports
 * percent progress to the "receiver" extra and to the notification.
 */
public class DownloadServicePDF extends IntentService {
	private NotificationHelperPDF mNotificationHelper;

	/**
	 * Result code for every message sent, including the final 100 and the failure -1.
	 */
	public static final int UPDATE_PROGRESS = 8344;
	public DownloadServicePDF() {
		super("DownloadServicePDF");
		mNotificationHelper =new NotificationHelperPDF(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mNotificationHelper.createNotification();

		String urlToDownload = intent.getStringExtra("url");
		Log.e("URL", urlToDownload);
		String filename = intent.getStringExtra("filename");

		ResultReceiver receiver = (ResultReceiver) intent
				.getParcelableExtra("receiver");

		InputStream input = null;
		OutputStream output = null;
		try {

			URL url = new URL(urlToDownload);
			
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			int fileLength = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(connection.getInputStream());

			String downloadPath = Environment.getExternalStorageDirectory().toString();

			String storeDirectory = downloadPath + "/NAPAAutoCare";
			File firefoxDir = new File(storeDirectory);

			// An existing folder is fine here. If it cannot be made, opening the output throws and
			// the failure path runs.
			firefoxDir.mkdirs();
			File outputFile = new File(firefoxDir, filename);

			output = new FileOutputStream(outputFile);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;

				if (fileLength > 0) {
				// Update the progress bar of the main page
				Bundle resultData = new Bundle();
				// Percent is computed in long before the cast so total * 100 stays exact, e.g.
				// 512000 * 100 / 1024000 = 50.
				resultData.putInt("progress" ,(int)((total * 100) / fileLength));
				receiver.send(UPDATE_PROGRESS, resultData);

				// Update notification bar
				mNotificationHelper.progressUpdate((int)((total * 100) / fileLength));
				}

				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			// Sent only after both streams are closed. When the length is known, the loop above also
			// reports 100 for the last read, so only this message carries the file's path.
			Bundle resultData = new Bundle();
			mNotificationHelper.completed(true);
			resultData.putInt("progress" ,100);
			resultData.putString("path", outputFile.getAbsolutePath());
			receiver.send(UPDATE_PROGRESS, resultData);
		} 
		catch (IOException e) {
			e.printStackTrace();
			Bundle resultData = new Bundle();
			mNotificationHelper.completed(false);
			// -1, not 0: the first reads of a large file also report 0.
			resultData.putInt("progress" ,-1);
			receiver.send(UPDATE_PROGRESS, resultData);
		}
		finally {
			try { if (output != null) output.close(); } catch (IOException ignored) { }
			try { if (input != null) input.close(); } catch (IOException ignored) { }
		}

	}
}
