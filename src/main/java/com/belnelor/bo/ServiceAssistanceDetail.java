/*
 * A mutable holder that is filled one field at a time through its setters. Of its values, only
 * content and youtube_video_id have getters, so those are the two that callers can read back.
 */
package com.belnelor.bo;

/**
 * One service assistant article: its HTML content and the video that goes with it.
 */
public class ServiceAssistanceDetail {

	/**
	 * Every field is a String, the active flag and the ids included. Nothing here converts or
	 * checks them, and each stays null until its setter runs.
	 */
	private String id;
	private String name;
	private String slug;
	private String active;
	private String category_name;
	private String category_slug;
	private String category_id;
	private String content;
	private String youtube_video_id;
	private String youtube_video_url;
	private String youtube_thumbnail_url;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public void setCategory_slug(String category_slug) {
		this.category_slug = category_slug;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	/**
	 * The article's HTML body, or null if setContent was never called.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getYoutube_video_id() {
		return youtube_video_id;
	}

	public void setYoutube_video_id(String youtube_video_id) {
		this.youtube_video_id = youtube_video_id;
	}

	public void setYoutube_video_url(String youtube_video_url) {
		this.youtube_video_url = youtube_video_url;
	}

	public void setYoutube_thumbnail_url(String youtube_thumbnail_url) {
		this.youtube_thumbnail_url = youtube_thumbnail_url;
	}
}
