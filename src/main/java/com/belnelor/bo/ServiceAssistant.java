/*
 * A mutable holder whose optionsList holds further ServiceAssistant instances, so a category and
 * its options share one type.
 */
package com.belnelor.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * A service assistant category or option. A category's options are attached after they load.
 */
public class ServiceAssistant {

	private String id;
	private String name;
	private String slug;
	private String active;
	private ArrayList<ServiceAssistant> optionsList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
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

	/**
	 * Returns the stored list itself, not a copy, and null until setOptionsList runs.
	 */
	public List<ServiceAssistant> getOptionsList() {
		return optionsList;
	}

	public void setOptionsList(ArrayList<ServiceAssistant> optionsList) {
		this.optionsList = optionsList;
	}
}
