package com.belnelor.napa;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the "youtube_video_id" video from its embed address in a WebView. Every caller also sends
 * "is_youtube" true; no other kind of video comes here.
 */
public class YouTubeVideoPlayerActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_player);
		String videoId = getIntent().getStringExtra("youtube_video_id");
		webView = (WebView) findViewById(R.id.youtube_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
