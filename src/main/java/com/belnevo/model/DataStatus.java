/*
 * Selectable list item with a title, a title_zh and a type. Only the selected flag can change
 * after construction. toString returns the title, so code that prints or lists the item by
 * toString shows that title.
 */
package com.belnevo.model;

public class DataStatus {

	String title;
	String title_zh;
	String type;
	boolean selected;

	/**
	 * Leaves title_zh and type null.
	 */
	public DataStatus(String title) {
		super();
		this.title = title;
		this.selected = false;
	}

	public DataStatus(String title, String title_zh, boolean selected, String type) {
		super();
		this.title = title;
		this.title_zh = title_zh;
		this.selected = selected;
		this.type = type;
	}

	public DataStatus(String title, String title_zh, String type) {
		super();
		this.title = title;
		this.title_zh = title_zh;
		this.selected = false;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleZH() {
		return title_zh;
	}

	public String getType() {
		return type;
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
