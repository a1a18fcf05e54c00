/*
 * The route is chosen once in onCreate from the URL's path. When storage permission is held or
 * granted, startDownload shows a determinate dialog and starts the service. The receiver drives
 * that dialog until a path or a failure arrives, and openPdf then hands the file on and finishes.
 */
package com.belnelor.napa;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belnelor.bl.DownloadReceiver;
import com.belnelor.bl.DownloadServicePDF;

import java.io.File;

/**
 * Shows the document at the "url" extra. A .pdf address is downloaded to storage by
 * DownloadServicePDF, reporting to a DownloadReceiver, and the file is then handed to the device's
 * PDF viewer; any other address (the rebates login page) opens in a WebView.
 */
public class PdfActivity extends Activity {

	private static final int REQUEST_STORAGE = 0x0DF;
	String url;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		url = getIntent().getStringExtra("url");
		// For example, a path of /docs/Guide.PDF followed by a query lowercases to end in .pdf, so
		// it is downloaded. A null url gives a null path and falls to the WebView.
		String path = url == null ? null : Uri.parse(url).getPath();
		if (path == null || !path.toLowerCase().endsWith(".pdf")) {
			WebView webView = (WebView) findViewById(R.id.pdf_web_view);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		} else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			startDownload();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					REQUEST_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This activity makes only this one request, so requestCode goes unchecked. An empty
		// grantResults, as when the request is interrupted, counts as a refusal and closes the
		// screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startDownload();
		} else {
			Toast.makeText(this, "Storage permission is needed to open the document.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void startDownload() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Downloading...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.show();
		Intent intent = new Intent(this, DownloadServicePDF.class);
		intent.putExtra("url", url);
		// The saved file takes the URL's last path segment as its name, for example Guide.PDF.
		intent.putExtra("filename", Uri.parse(url).getLastPathSegment());
		intent.putExtra("receiver", new DownloadReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// Results that arrive after the activity is finishing or destroyed are dropped, so
				// no dialog or toast touches a dead window.
				if (isDestroyed() || isFinishing() || resultCode != DownloadServicePDF.UPDATE_PROGRESS)
					return;
				int progress = resultData.getInt("progress");
				// A path in the bundle marks completion and takes precedence over progress. A
				// progress of -1 marks failure, other non-negative values move the bar, and values
				// below -1 are ignored.
				if (resultData.containsKey("path")) {
					dialog.dismiss();
					openPdf(new File(resultData.getString("path")));
				} else if (progress == -1) {
					dialog.dismiss();
					Toast.makeText(PdfActivity.this, "The document could not be downloaded.", Toast.LENGTH_LONG).show();
					finish();
				} else if (progress >= 0) {
					dialog.setProgress(progress);
				}
			}
		});
		startService(intent);
	}

	private void openPdf(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority must match a provider declared as the package name plus .fileprovider, or
		// getUriForFile throws. The read grant lets the viewer open the content URI.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from leaking its window when the
		// activity is destroyed mid-download.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}
}
