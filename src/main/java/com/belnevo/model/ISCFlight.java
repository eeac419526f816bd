package com.belnevo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fields are package-private and have no accessors. Gson fills them by reflection from the
 * names given in the annotations.
 */
public class ISCFlight {
	@SerializedName("flight_number")
	String flightNo;

	@SerializedName("flight_time")
	String flightTime;

	@SerializedName("collection_date")
	String collectionDate;

	@SerializedName("flight_type")
	String flight_type;

}
