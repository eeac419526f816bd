/*
 * Selectable language entry with a title, a short form and a key. Only the selected flag can
 * change after construction. toString returns the title, so any code that lists the entry by
 * toString shows that title.
 */
package com.belnevo.model;

public class Language {

	String title;
	String key;
	String shortForm;
	boolean selected;

	/**
	 * Leaves shortForm and key null.
	 */
	public Language(String title) {
		super();
		this.title = title;
		this.selected = false;
	}

	/**
	 * selected is first set to false and then overwritten by the parameter, so the argument
	 * decides the initial state.
	 */
	public Language(String title, String shortForm, String key, boolean selected) {
		super();
		this.title = title;
		this.selected = false;
		this.shortForm = shortForm;
		this.key = key;
		this.selected = selected;
	}


	public Language(String title, String shortForm, String key) {
		super();
		this.title = title;
		this.selected = false;
		this.shortForm = shortForm;
		this.key = key;
		this.selected = false;
	}

	public String getTitle() {
		return title;
	}

	public String getKey() {
		return key;
	}

	public String getShortForm() {
		return shortForm;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public String toString() {
		return title;
	}

}
