/*
 * Mutable record of one flight, filled through setters after the no-argument constructor. Every
 * value is a string except the codeshare flight list. Each getter returns its field unchanged
 * except getScheduled_time, which reformats the stored time through Utils.
 */
package com.belnevo.model;

import com.belnevo.Utils;

import java.util.ArrayList;

public class FlightData {

	/**
	 * All fields start null and stay null until their setter is called.
	 */
	private String id;
	private String flightno;
	private String origin;
	private String destination;
	private String flow;
	private String display_date;
	private String display_time;
	/**
	 * Holds the text exactly as set. Because only getScheduled_time reformats it, copying it
	 * through the getter and then the setter stores the reformatted text instead of the original.
	 */
	private String scheduled_time;
	private String timestamp;
	private String remarks;
	private String terminal;
	private String carpark;
	private String transit1;
	/**
	 * Kept apart from remarks; the two are set and read independently, and nothing in this class
	 * derives one from the other.
	 */
	private String display_remarks;
	private String date_time;
	/**
	 * The getter and setter hand the same list object in and out without copying, so a change made
	 * through any reference to that list shows up in this record.
	 */
	private ArrayList<String> codeshare_flights;

	public FlightData() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlightno() {
		return flightno;
	}

	public void setFlightno(String flightno) {
		this.flightno = flightno;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getDisplay_date() {
		return display_date;
	}

	public void setDisplay_date(String display_date) {
		this.display_date = display_date;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public void setDisplay_time(String display_time) {
		this.display_time = display_time;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * This getter does not return the stored text. It reparses it with the pattern "HHmm" and
	 * reformats it with "HH:mm", so "0930" reads back as "09:30". With the HH pattern, hours print
	 * from 0 to 23.
	 */
	public String getScheduled_time() {
		return Utils.convertDateToString(Utils.convertDateStringToDate(scheduled_time,"HHmm"),"HH:mm");
	}

	public void setScheduled_time(String scheduled_time) {
		this.scheduled_time = scheduled_time;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getCarpark() {
		return carpark;
	}

	public void setCarpark(String carpark) {
		this.carpark = carpark;
	}

	public ArrayList<String> getCodeshare_flights() {
		return codeshare_flights;
	}

	public void setCodeshare_flights(ArrayList<String> codeshare_flights) {
		this.codeshare_flights = codeshare_flights;
	}

	public String getTransit1() {
		return transit1;
	}

	public void setTransit1(String transit) {
		this.transit1 = transit;
	}

	public String getDisplay_remarks() {
		return display_remarks;
	}

	public void setDisplay_remarks(String display_remarks) {
		this.display_remarks = display_remarks;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

}
