/*
 * Holds one dashboard light record as ten public strings set straight from the constructor; the
 * record keeps a separate icon and file name for its on and off states, and the active flag stays
 * a string rather than a boolean.
 */
package com.belnelor.bo;

public class DashBoardLights {
	public String id;
	public String title;
	public String slug;
	public String descrption;
	public String icon_on;
	public String icon_off;
	public String active;
	public String fileName_off;
	public String fileName_on;
	public String lastmodified;
	
	public DashBoardLights(String id, String title, String slug, String descrption, String icon_on, String icon_off, String active, String fileName_off, String fileName_on, String lastmodified) {
		this.id = id;
		this.title = title;
		this.slug = slug;
		this.descrption = descrption;
		this.icon_on = icon_on;
		this.icon_off = icon_off;
		this.active = active;
		this.fileName_off = fileName_off;
		this.fileName_on = fileName_on;
		this.lastmodified = lastmodified;
	}
}
