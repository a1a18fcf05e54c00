package com.belnelor.napa;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.DownloadReceiver;
import com.belnelor.bl.DownloadServicePDF;

import java.io.File;
import java.io.IOException;

/**
 * Shows the document at the "url" extra. A .pdf address is downloaded to storage by
 * DownloadServicePDF, reporting to a DownloadReceiver, and then shown page by page; any other
 * address opens in a WebView.
 */
public class PdfActivity extends Activity {

	private static final int REQUEST_STORAGE = 0x0DF;
	String url;
	ProgressDialog dialog;
	PdfRenderer renderer;
	ParcelFileDescriptor descriptor;
	int pageIndex;
	ImageView ivPage;
	TextView tvPageNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		url = getIntent().getStringExtra("url");
		String path = url == null ? null : Uri.parse(url).getPath();
		if (path == null || !path.toLowerCase().endsWith(".pdf")) {
			WebView webView = (WebView) findViewById(R.id.pdf_web_view);
			findViewById(R.id.pdf_page_image).setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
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
		intent.putExtra("filename", Uri.parse(url).getLastPathSegment());
		intent.putExtra("receiver", new DownloadReceiver(new Handler()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (isFinishing() || resultCode != DownloadServicePDF.UPDATE_PROGRESS)
					return;
				int progress = resultData.getInt("progress");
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
		try {
			descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(descriptor);
		} catch (IOException | SecurityException e) {
			Toast.makeText(this, "The document could not be opened.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ivPage = (ImageView) findViewById(R.id.pdf_page_image);
		tvPageNumber = (TextView) findViewById(R.id.pdf_page_number);
		findViewById(R.id.pdf_pager).setVisibility(View.VISIBLE);
		findViewById(R.id.pdf_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(pageIndex - 1);
			}
		});
		findViewById(R.id.pdf_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(pageIndex + 1);
			}
		});
		showPage(0);
	}

	/**
	 * Draws one page across the screen's width; indexes outside the document are ignored.
	 */
	private void showPage(int index) {
		if (index < 0 || index >= renderer.getPageCount())
			return;
		pageIndex = index;
		PdfRenderer.Page page = renderer.openPage(index);
		int width = getResources().getDisplayMetrics().widthPixels;
		Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		page.close();
		ivPage.setImageBitmap(bitmap);
		tvPageNumber.setText("Page " + (index + 1) + " of " + renderer.getPageCount());
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		try {
			if (renderer != null)
				renderer.close();
			if (descriptor != null)
				descriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
