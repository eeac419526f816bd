/*
 * Serves both as a redemption category and as one redeemable option inside it. setCategoryObject
 * builds a category holding a name, an icon number and a list of value objects made by
 * setCategoryValueObject. The class is Serializable and its fields are primitives, strings and an
 * ArrayList of the same type, so a whole category tree can be put in a Bundle or Intent extra.
 * getCateoryIDType maps a numeric category id to CategoryIDType.
 */
package com.belnevo.changirewards.models;

import java.io.Serializable;
import java.util.ArrayList;

public class CRRedeemObject implements Serializable {
    public int categoryID;
    public int pointsAvailable;
    public int redeemValue;
    public double rebateValue;
    public String programmeYear;
    public boolean isCurrentYear;
    /**
     * Filled only on category objects; value objects built by setCategoryValueObject leave it
     * null.
     */
    public ArrayList<CRRedeemObject> redeemValueList;

    public boolean isCurrentYear() {
        return isCurrentYear;
    }

    public void setCurrentYear(boolean currentYear) {
        isCurrentYear = currentYear;
    }

    public String categoryName;
    public int categoryIcon;

    public String redeemName;
    public String redeemPoints;
    /**
     * A text value kept apart from redeemValue; setCategoryValueObject fills redeemValue, not
     * this.
     */
    public String value;
    public int redeemImage;

    /**
     * Ordinals do not match category ids. Parking has ordinal 0 but id 1, and ExclusiveItems has
     * ordinal 3 but id 4, so convert ids only through getCateoryIDType.
     */
    public static enum CategoryIDType {
        Parking,
        eVoucher,
        OneForOneDeal,
        ExclusiveItems,
        Events,
        iShopChangi,
        PartnerDeals,
        TravelAndAirlineMiles,
        TuriBeachResort

    }

    /**
     * Ids 1 and 3 to 9 each have their own case, while 2 and every other value, including 0 and
     * negatives, fall to eVoucher. For example, 8 gives TravelAndAirlineMiles and 2 gives
     * eVoucher.
     */
    public CategoryIDType getCateoryIDType(int type) {
        switch (type) {
            case 1:
                return CategoryIDType.Parking;

            case 3:
                return CategoryIDType.OneForOneDeal;

            case 4:
                return  CategoryIDType.ExclusiveItems;

            case 5:
                return CategoryIDType.Events;

            case 6:
                return CategoryIDType.iShopChangi;

            case 7:
                return CategoryIDType.PartnerDeals;

            case 8:
                return CategoryIDType.TravelAndAirlineMiles;

            case 9:
                return CategoryIDType.TuriBeachResort;

            default:
                return CategoryIDType.eVoucher;
        }
    }

    /**
     * Stores the same valueList reference, so later changes to that list show in the category.
     */
    public static CRRedeemObject setCategoryObject(String name, int icon, ArrayList<CRRedeemObject>valueList) {
        CRRedeemObject obj = new CRRedeemObject();
        obj.setCategoryName(name);
        obj.setCategoryIcon(icon);
        obj.setRedeemValueList(valueList);

        return obj;
    }

    /**
     * Points are kept as text while value goes into the int redeemValue; categoryID and the other
     * fields stay at their defaults.
     */
    public static CRRedeemObject setCategoryValueObject(String name, String points, int image, int value) {
        CRRedeemObject obj = new CRRedeemObject();
        obj.setRedeemName(name);
        obj.setRedeemPoints(points);
        obj.setRedeemImage(image);
        obj.setRedeemValue(value);
        return obj;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getPointsAvailable() {
        return pointsAvailable;
    }

    public void setPointsAvailable(int pointsAvailable) {
        this.pointsAvailable = pointsAvailable;
    }

    public int getRedeemValue() {
        return redeemValue;
    }

    public void setRedeemValue(int redeemValue) {
        this.redeemValue = redeemValue;
    }

    public double getRebateValue() {
        return rebateValue;
    }

    public void setRebateValue(double rebateValue) {
        this.rebateValue = rebateValue;
    }

    public String getProgrammeYear() {
        return programmeYear;
    }

    public void setProgrammeYear(String programmeYear) {
        this.programmeYear = programmeYear;
    }

    public ArrayList<CRRedeemObject> getRedeemValueList() {
        return redeemValueList;
    }

    public void setRedeemValueList(ArrayList<CRRedeemObject> redeemValueListArrayList) {
        this.redeemValueList = redeemValueListArrayList;
    }

    public String getRedeemName() {
        return redeemName;
    }

    public void setRedeemName(String redeemName) {
        this.redeemName = redeemName;
    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(String redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getRedeemImage() {
        return redeemImage;
    }

    public void setRedeemImage(int redeemImage) {
        this.redeemImage = redeemImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(int categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

}
