package com.belnelor.backgroundmaillibrary;

/**
 * Holds the listener type for e-mail alerts; the alert screens keep such a listener but send their
 * e-mails through the mail app.
 */
public class BackgroundMail {

	public interface OnEmailSendListener {
		void onSuccess();

		void onFailure(String error);
	}
}
