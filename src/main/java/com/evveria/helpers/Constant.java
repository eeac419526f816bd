/*
 * Each field is a plain string used as a key wherever a preference, extra, JSON field or file name
 * is needed; the keys from OPT_IN_FLAG to LINKED_EVVERIA_ID_ISC hold their own field name as their
 * value.
 */
package com.evveria.helpers;

/**
 * Keys of the evveria app (preferences, intent extras, JSON fields, file names); the same thing as
 * com.belnevo.helpers.Constant, with the keys evveria uses.
 */
public class Constant {
    public static String OPT_IN_FLAG = "OPT_IN_FLAG";
    public static String LOG_IN_FLAG = "LOG_IN_FLAG";
    public static String deviceid = "deviceid";
    public static String COMMON_LOGIN_DETAIL = "COMMON_LOGIN_DETAIL";
    public static String CNECHANGI_SESSION_ID = "CNECHANGI_SESSION_ID";
    public static String CR_REG_POST_JSON = "CR_REG_POST_JSON";
    public static String ISC_REG_POST_JSON = "ISC_REG_POST_JSON";
    public static String CR_FLOW_CHANGED = "CR_FLOW_CHANGED";
    public static String ISC_FLOW_CHANGED = "ISC_FLOW_CHANGED";
    public static String MYCHANGI_OLD_ACC_DATA = "MYCHANGI_OLD_ACC_DATA";
    public static String LINKED_EVVERIA_ID_CR = "LINKED_EVVERIA_ID_CR";
    public static String LINKED_EVVERIA_ID_ISC = "LINKED_EVVERIA_ID_ISC";
    /**
     * From here on most values differ from their field names, so trace a key by its value rather
     * than its field.
     */
    public static String location_status = "location";
    public static String bluetooth_status = "bluetooth";
    public static String beacon_setting = "beacon_setting";
    /**
     * Already contains ".json", so FileReadWriteHelper's readAutoUpdateFile and folder
     * readFromFile use it without appending another suffix.
     */
    public static String FILE_ATTRACTION = "attraction.json";
    public static String Category = "category";
    /**
     * MapName and Mapname are two distinct keys; keys compare case-sensitively, so they do not
     * match each other.
     */
    public static String MapName = "mapName";
    public static String Mapname = "mapname";
    public static String Url = "url";
    public static String AttrID = "attraction_id";
    public static String Name = "name";
    public static String Description = "description";
    public static String Img = "img";
    public static String FromService = "fromService";
}
