/*
 * Gson target for one country record: the names in country and countryZH, a value, and code as a
 * list, so one country can carry several codes.
 */
package com.belnevo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryModel {

    @SerializedName("country")
    @Expose
    public String country;
    @SerializedName("code")
    @Expose
    public List<String> code;
    @SerializedName("value")
    @Expose
    public String value;
    @SerializedName("country_zh")
    @Expose
    public String countryZH;

}
