/*
 * Pairs a String ID with an int progress value; the setters replace either one without checking
 * for null or range.
 */
package com.evveria.model;

public class MyAPXItem {

	int progress;
	String ItemID;

	public MyAPXItem(String ID, int progress) {
		this.ItemID = ID;
		this.progress = progress;

	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;

	}
}
