/*
 * Node of a guide menu tree: each node carries a title, a title_zh and an htmlName (default ""),
 * plus two child lists that stay null until a caller assigns them.
 */
package com.evveria.model;

import java.util.ArrayList;

public class PassengerGuideObj {
	public boolean isHasChild;
	public String title;
	public String title_zh;
	public String htmlName = "";
	public int idx;
	public ArrayList<PassengerGuideObj> childList;
	public ArrayList<PassengerGuideObj> subChildList;
	
	public PassengerGuideObj(String title,String title_zh,String htmlName)
	{
		this.title = title;
		this.title_zh = title_zh;
		this.htmlName = htmlName;
		this.isHasChild = false;
	}
	public PassengerGuideObj()
	{
	}
	/**
	 * Builds a fresh, unattached node from the three values; it neither reads nor changes this
	 * object, so the caller must add the result to a list itself.
	 */
	public PassengerGuideObj GetChildObj(String title,String title_zh,String htmlName)
	{
		PassengerGuideObj child = new PassengerGuideObj();
		child.title = title;
		child.title_zh = title_zh;
		child.htmlName = htmlName;
		child.isHasChild = false;
		return child;
	}
	
}
