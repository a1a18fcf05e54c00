package com.belnelor.utils;

import android.content.Context;

import com.belnelor.fragments.NapaBaseFragment;

/**
 * Contest handling for the home screen. HomeActivity creates it with itself as both the context
 * and the navigator; nothing else in the app calls it.
 */
public class ContestHandling {

	Context mContext;
	NapaBaseFragment.FragmentHelper mHelper;

	public ContestHandling(Context context, NapaBaseFragment.FragmentHelper helper) {
		mContext = context;
		mHelper = helper;
	}
}
