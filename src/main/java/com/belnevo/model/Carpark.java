/*
 * Holds one carpark entry as three strings (keyword, carpark_name and msg); the constructor sets
 * all three, the setters replace them, and nothing checks or transforms the values.
 */
package com.belnevo.model;

public class Carpark {
	String keyword;
	String carpark_name;
	String msg;
	
	public Carpark(String keyword, String carpark_name, String msg) {
		super();
		this.keyword = keyword;
		this.carpark_name = carpark_name;
		this.msg = msg;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getCarpark_name() {
		return carpark_name;
	}
	public void setCarpark_name(String carpark_name) {
		this.carpark_name = carpark_name;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
