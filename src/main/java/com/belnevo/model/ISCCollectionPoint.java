package com.belnevo.model;

import com.google.gson.annotations.SerializedName;

/** An iShopChangi collection point of an order, read with Gson; type is the kind it was listed under. */
public class ISCCollectionPoint {
    @SerializedName(value = "collection_name", alternate = {"name"})
    private String collectionName;
    private String terminal;
    private String level;
    @SerializedName("id_for_app")
    private String idForApp;
    private String tel;
    private String hours;
    private String type;

    public String getCollectionName() { return collectionName; }
    public String getTerminal() { return terminal; }
    public String getLevel() { return level; }
    public String getIdForApp() { return idForApp; }
    public String getTel() { return tel; }
    public String getHours() { return hours; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
