package com.belnelor.bl;

/**
 * Holds the listener type for SMS alerts; the alert screens keep such a listener but send their
 * messages through the SMS app.
 */
public class SMSSender {

	public interface OnSMSSentListener {
		void onComplete(int count);
	}
}
