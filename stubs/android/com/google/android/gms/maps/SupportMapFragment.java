// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A support-library fragment holding one GoogleMap. Its view is an empty FrameLayout: nothing
 * is drawn. Callbacks given to getMapAsync are posted to the main thread once the view exists.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		for (OnMapReadyCallback callback : pending) {
			deliver(callback);
		}
		pending.clear();
		return view;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() != null) {
			deliver(callback);
		} else {
			pending.add(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
