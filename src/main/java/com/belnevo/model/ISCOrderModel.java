/*
 * Gson-mapped order record with cancellation dates, collection points, statuses, member name, date
 * and flight list, plus helpers that parse a raw JSON response into collection points. The helpers
 * return their results and never write the fields. A caller that wants the parsed points kept on
 * the order must pass them to setArrivalCollectionPointList or setDepartureCollectionPoint itself.
 */
package com.belnevo.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISCOrderModel {

	/**
	 * Each order object has its own Gson instance, which both parsing helpers use to map single
	 * JSON point objects to ISCCollectionPoint.
	 */
	Gson gson = new GsonBuilder().create();

	@SerializedName("order_no")
	String OrderNo;

	@SerializedName("arrival_cancel_date")
	String arrCancelDate;

	@SerializedName("departure_cancel_date")
	String depCancelDate;

	@SerializedName("collection_point_arrive")
	String ColArr;

	@SerializedName("collection_point_depart")
	String ColDept;

	@SerializedName("order_status_arrival")
	String OrderStatusArrival;

	@SerializedName("order_status_departure")
	String OrderStatusDeparture;

	@SerializedName("member_name")
	String memberName;

	@SerializedName("date")
	String date;

	@SerializedName("flight")
	List<ISCFlight> flightList;

	List<ISCCollectionPoint> arrivalCollectionPointList;

	ISCCollectionPoint departureCollectionPoint;

	/**
	 * Parses the response anew on every call. It returns null when the text is not valid JSON,
	 * when there is no departure key, or when that value is not an object, because getJSONObject
	 * then throws and the catch leaves dpt null.
	 */
	public ISCCollectionPoint getDepartureCollectionPointList(String response) {

		ISCCollectionPoint dpt = null;

		try {
			JSONObject jResponse = new JSONObject(response);

			if (jResponse.has("departure")) {
				JSONObject jDeparture = jResponse.getJSONObject("departure");
				dpt = gson.fromJson(jDeparture.toString(), ISCCollectionPoint.class);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dpt;

	}

	/**
	 * The list starts empty, so this never returns null: invalid JSON or a missing arrival key
	 * both give an empty list.
	 */
	public List<ISCCollectionPoint> getArrivalCollectionPointList(String response) {
		List<ISCCollectionPoint> collectionPoints = new ArrayList<ISCCollectionPoint>();

		try {
			JSONObject jResponse = new JSONObject(response);

			if (jResponse.has("arrival")) {
				JSONObject jArrival = jResponse.getJSONObject("arrival");
				collectionPoints = getArrCollectionPoints(jArrival);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return collectionPoints;

	}

	/**
	 * Flattens an object of arrays into one list and tags each point with the key it came from.
	 * For {"a":[p1,p2],"b":[p3]} it gives three points, the first two typed a and the third b. A
	 * value that is not an array, or an element that is not an object, throws, which ends the loop
	 * and returns the points gathered so far.
	 */
	private List<ISCCollectionPoint> getArrCollectionPoints(JSONObject jsonObject) {

		List<ISCCollectionPoint> points = new ArrayList<>();

		try {
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				// each key names a kind of collection point and maps to an array of points
				String pointKind = iter.next();
				JSONArray jsonKind = jsonObject.getJSONArray(pointKind);

				for (int i = 0; i < jsonKind.length(); i++) {
					JSONObject jsonPoint = jsonKind.getJSONObject(i);
					ISCCollectionPoint point = gson.fromJson(jsonPoint.toString(), ISCCollectionPoint.class);
					point.setType(pointKind);
					points.add(point);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return points;

	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getArrCancelDate() {
		return arrCancelDate;
	}

	public void setArrCancelDate(String arrCancelDate) {
		this.arrCancelDate = arrCancelDate;
	}

	public String getDepCancelDate() {
		return depCancelDate;
	}

	public void setDepCancelDate(String depCancelDate) {
		this.depCancelDate = depCancelDate;
	}

	public String getColArr() {
		return ColArr;
	}

	public void setColArr(String colArr) {
		ColArr = colArr;
	}

	public String getColDept() {
		return ColDept;
	}

	public void setColDept(String colDept) {
		ColDept = colDept;
	}

	public String getOrderStatusArrival() {
		return OrderStatusArrival;
	}

	public void setOrderStatusArrival(String orderStatusArrival) {
		OrderStatusArrival = orderStatusArrival;
	}

	public String getOrderStatusDeparture() {
		return OrderStatusDeparture;
	}

	public void setOrderStatusDeparture(String orderStatusDeparture) {
		OrderStatusDeparture = orderStatusDeparture;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<ISCFlight> getFlightList() {
		return flightList;
	}

	public void setFlightList(List<ISCFlight> flightList) {
		this.flightList = flightList;
	}

	public List<ISCCollectionPoint> getArrivalCollectionPointList() {
		return arrivalCollectionPointList;
	}

	public void setArrivalCollectionPointList(List<ISCCollectionPoint> arrivalCollectionPointList) {
		this.arrivalCollectionPointList = arrivalCollectionPointList;
	}

	public ISCCollectionPoint getDepartureCollectionPoint() {
		return departureCollectionPoint;
	}

	public void setDepartureCollectionPoint(ISCCollectionPoint departureCollectionPoint) {
		this.departureCollectionPoint = departureCollectionPoint;
	}

}
