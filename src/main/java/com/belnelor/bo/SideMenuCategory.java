/*
 * Groups side-menu options under a category id and title and can order them by each option's
 * index.
 */
package com.belnelor.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SideMenuCategory {
	ArrayList<SideMenuOption> options;
	public String id,title;
	public int sort_order;

	public SideMenuCategory(String _id, String _title)
	{
		this.id = _id;
		this.title = _title;
		this.options = new ArrayList<SideMenuOption>();
	}

	/**
	 * Replaces the empty list made by the two-argument constructor with the given list object
	 * itself, which may be null.
	 */
	public SideMenuCategory(String _id, String _title, ArrayList<SideMenuOption> _options) {
		this(_id, _title);
		this.options = _options;
	}
	
	public Comparator<SideMenuOption> sorter = new Comparator<SideMenuOption>() {

		@Override
		public int compare(SideMenuOption a, SideMenuOption b) {
			// Sorts ascending by index. Collections.sort is stable, so options with equal indexes
			// keep their insertion order; for example, indexes 3, 1, 3 sort to 1, 3, 3.
			return a.index > b.index ? 1 : a.index < b.index ? -1 : 0;
		}
	};

	public void addOption(SideMenuOption _smo)
	{
		this.options.add(_smo);
	}

	public ArrayList<SideMenuOption> getOptionsList()
	{
		return this.options;
	}
	
	public void sortOptions() {
		if(options != null) {
			Collections.sort(options, sorter);
		}
	}
}
