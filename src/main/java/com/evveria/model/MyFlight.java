/*
 * Holds one flight record as plain mutable fields, nearly all of them Strings, with a getter and a
 * setter for each. The full constructor sets every field, including the int _id. The other
 * constructor takes the same values minus the id, so _id keeps Java's default 0 until setID is
 * called. No method validates, parses or copies anything, so whatever a caller stores, null
 * included, comes back unchanged.
 */
package com.evveria.model;

public class MyFlight {
	/**
	 * Package-private like every field here, so other classes in com.evveria.model can read and
	 * write these directly without going through the accessors.
	 */
	int _id;
	String FlightNumber;
	String Airline;
	String From;
	String To;
	String Date;
	String Status;
	String imgLogo;
	String ScheduleTime;
	String EstimatedTime;
	String Terminal;
	String Gate;
	String CheckInRow;
	String SDnear;
	String AttractionsNear;
	String Flow;
	String Period;
	
	/**
	 * The belt_x/belt_y and check_x/check_y pairs are kept as raw Strings; nothing in this class
	 * turns them into numbers, so any numeric use must parse them and cope with bad or null text
	 * itself.
	 */
	String belt_x;
	String belt_y;
	String check_x;
	String check_y;
	String gateDes;
	String checkDes;
	String dateLine;

	// Empty constructor
	public MyFlight() {

	}

	// constructor
	public MyFlight(int id, String FlightNumber, String Airline, String From,
			String To, String Date, String Status, String imgLogo,
			String ScheduleTime, String EstimatedTime, String Terminal,
			String Gate, String CheckInRow, String SDnear,
			String AttractionsNear, String Flow, String Period,
			String belt_x, String belt_y, String check_x, String check_y,
			String gateDes, String checkDes, String dateLine
	) {
		// Assigns all twenty-four values in parameter order, the int id plus twenty-three Strings,
		// with no null or format checks.
		this._id = id;
		this.FlightNumber = FlightNumber;
		this.Airline = Airline;
		this.From = From;
		this.To = To;
		this.Date = Date;
		this.Status = Status;
		this.imgLogo = imgLogo;
		this.ScheduleTime = ScheduleTime;
		this.EstimatedTime = EstimatedTime;
		this.Terminal = Terminal;
		this.Gate = Gate;
		this.CheckInRow = CheckInRow;
		this.SDnear = SDnear;
		this.AttractionsNear = AttractionsNear;
		this.Flow = Flow;
		this.Period = Period;
		this.belt_x = belt_x;
		this.belt_y = belt_y;
		this.check_x = check_x;
		this.check_y = check_y;
		this.gateDes = gateDes;
		this.checkDes = checkDes;
		this.dateLine = dateLine;
	}

	// constructor
	public MyFlight(String FlightNumber, String Airline, String From,
			String To, String Date, String Status, String imgLogo,
			String ScheduleTime, String EstimatedTime, String Terminal,
			String Gate, String CheckInRow, String SDnear,
			String AttractionsNear, String Flow, String Period, String belt_x,
			String belt_y, String check_x, String check_y, String gateDes,
			String checkDes, String dateLine
	) {
		// Same as the full constructor except that _id is never written, so a flight built here
		// reports getID() == 0 until setID assigns one.
		this.FlightNumber = FlightNumber;
		this.Airline = Airline;
		this.From = From;
		this.To = To;
		this.Date = Date;
		this.Status = Status;
		this.imgLogo = imgLogo;
		this.ScheduleTime = ScheduleTime;
		this.EstimatedTime = EstimatedTime;
		this.Terminal = Terminal;
		this.Gate = Gate;
		this.CheckInRow = CheckInRow;
		this.SDnear = SDnear;
		this.AttractionsNear = AttractionsNear;
		this.Flow = Flow;
		this.Period = Period;
		this.belt_x = belt_x;
		this.belt_y = belt_y;
		this.check_x = check_x;
		this.check_y = check_y;
		this.gateDes = gateDes;
		this.checkDes = checkDes;
		this.dateLine = dateLine;
	}

	// getting ID
	public int getID() {
		// Returns 0 for objects made with the empty or the id-less constructor unless setID has
		// run since.
		return this._id;
	}

	// setting id
	public void setID(int id) {
		this._id = id;
	}
	/**
	 * Like every String getter here, returns null if the field was never set, for example after
	 * the empty constructor.
	 */
	public String getDateLine() {
		return this.dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	public String getBelt_x() {
		return this.belt_x;
	}

	public void setBelt_x(String belt_x) {
		this.belt_x = belt_x;
	}
	public String getBelt_y() {
		return this.belt_y;
	}

	public void setBelt_y(String belt_y) {
		this.belt_y = belt_y;
	}
	public String getCheck_x() {
		return this.check_x;
	}

	public void setCheck_x(String check_x) {
		this.check_x = check_x;
	}
	public String getCheck_y() {
		return this.check_y;
	}

	public void setCheck_y(String check_y) {
		this.check_y = check_y;
	}
	public String getGateDes() {
		return this.gateDes;
	}

	public void setGateDes(String gateDes) {
		this.gateDes = gateDes;
	}
	public String getCheckDes() {
		return this.checkDes;
	}

	public void setCheckDes(String checkDes) {
		this.checkDes = checkDes;
	}

	// getting flightNumber
	public String getFlightNumber() {
		return this.FlightNumber;
	}

	// setting flightNumber
	public void setFlightNumber(String FlightNumber) {
		this.FlightNumber = FlightNumber;
	}

	public String getAirline() {
		return this.Airline;
	}

	public void setAirline(String Airline) {
		this.Airline = Airline;
	}

	public String getFrom() {
		return this.From;
	}

	public void setFrom(String From) {
		this.From = From;
	}

	public String getTo() {
		return this.To;
	}

	public void setTo(String To) {
		this.To = To;
	}

	public String getDate() {
		return this.Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

	public String getStatus() {
		return this.Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	/**
	 * The accessor pair is spelled getimgLogo/setimgLogo with a lower-case "img", and callers must
	 * use exactly that spelling.
	 */
	public String getimgLogo() {
		return this.imgLogo;
	}

	public void setimgLogo(String imgLogo) {
		this.imgLogo = imgLogo;
	}

	public String getScheduleTime() {
		return this.ScheduleTime;
	}

	public void setScheduleTime(String ScheduleTime) {
		this.ScheduleTime = ScheduleTime;
	}

	public String getEstimatedTime() {
		return this.EstimatedTime;
	}

	public void setEstimatedTime(String EstimatedTime) {
		this.EstimatedTime = EstimatedTime;
	}

	public String getTerminal() {
		return this.Terminal;
	}

	public void setTerminal(String Terminal) {
		this.Terminal = Terminal;
	}

	public String getGate() {
		return this.Gate;
	}

	public void setGate(String Gate) {
		this.Gate = Gate;
	}

	public String getCheckInRow() {
		return this.CheckInRow;
	}

	public void setCheckInRow(String CheckInRow) {
		this.CheckInRow = CheckInRow;
	}

	public String getSDnear() {
		return this.SDnear;
	}

	public void setSDnear(String SDnear) {
		this.SDnear = SDnear;
	}

	/**
	 * The getter is named getAttractionNear (singular) while its setter is setAttractionsNear;
	 * both act on the AttractionsNear field.
	 */
	public String getAttractionNear() {
		return this.AttractionsNear;
	}

	public void setAttractionsNear(String AttractionsNear) {
		this.AttractionsNear = AttractionsNear;
	}

	public String getFlow() {
		return this.Flow;
	}

	public void setFlow(String Flow) {
		this.Flow = Flow;
	}

	public String getPeriod() {
		return this.Period;
	}

	public void setPeriod(String Period) {
		this.Period = Period;
	}

}
