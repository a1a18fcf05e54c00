/*
 * Bare holder for an id and a title, set directly after default construction.
 */
package com.belnelor.bo;

public class District
{
	public String id;
	public String title;
}
