/*
 * Wraps a single URL string, set once by the constructor.
 */
package com.belnelor.bo;

public class AppInstructionItem {

	public String url;
	
	public AppInstructionItem(String url) {
		this.url = url;
	}
}
