/*
 * Holds one member's rewards profile as strings and can rebuild it from the JSON reply that
 * CR_CRTWelcome saves through Prefs.setCrOfflineData. createCRObject reads that saved text and
 * copies member, card and token fields from its results object. It writes the active voucher count
 * back into Prefs, then hands the nested previous and current JSON texts to setPreviousPointsObj
 * and setCurrentPointsObj. The tier fields are filled only through their setters; createCRObject
 * does not set them.
 */
package com.belnevo.changirewards.models;

import com.belnevo.helpers.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CRObject {
    /*Member info*/
    private String crName;
    private String crMemberID;
    private String crEmail;
    private String rewardsTier;

    /*Membership card*/
    private String cardNumber;
    private String barcode;

    /*Changi rewards points*/
    private String curWithoutHoldingPoints;
    /**
     * Set from the total_point_expiring key of the current block.
     */
    private String curTotalPoints;
    private String curExpDate;
    private String prevWithoutHoldingPoints;
    /**
     * Set from the total_point_expiring key of the previous block.
     */
    private String prevTotalPoints;
    private String prevExpDate;

    private String tierStatus;
    private String tierValidDate;
    private String tierCurrentNett;
    private String tierEndDate;
    private String tierStartDate;
    private String tierQualificationAmt;

    /**
     * Set through toString on total_SWtokens, so a number or a string in the reply both arrive as
     * text.
     */
    private String swTokens;
    private String swLink;
    /**
     * Set through toString on SWtokens_status, so any JSON type there ends up as text.
     */
    private String swStatus;


    /**
     * Matches case-insensitively: "GOLD_EXPIRING" gives GoldNeedToRequalify, and any status not
     * listed maps to Member. A null tierStatus throws NullPointerException at toLowerCase.
     */
    private TierMemberStatus getTierMemberStatusType(String tierStatus) {
        switch (tierStatus.toLowerCase()) {
            case "member":
                return TierMemberStatus.Member;
            case "gold":
                return TierMemberStatus.Gold;
            case "gold_expiring":
                return TierMemberStatus.GoldNeedToRequalify;
            case "gold_extended":
                return TierMemberStatus.GoldExtended;
            case "platinum":
                return TierMemberStatus.Platinum;
            case "platinum_extended":
                return TierMemberStatus.PlatinumExtended;
            default:
                return TierMemberStatus.Member;
        }
    }

    public enum TierMemberStatus {
        Member, Gold, GoldNeedToRequalify, GoldExtended, Platinum, PlatinumExtended
    }

    /*Member info*/
    public String getCrName() {
        return crName;
    }

    public void setCrName(String crName) {
        this.crName = crName;
    }

    public String getCrMemberID() {
        return crMemberID;
    }

    public void setCrMemberID(String crMemberID) {
        this.crMemberID = crMemberID;
    }

    public String getCrEmail() {
        return crEmail;
    }

    public void setCrEmail(String crEmail) {
        this.crEmail = crEmail;
    }

    public String getRewardsTier() {
        return rewardsTier;
    }

    public void setRewardsTier(String rewardsTier) {
        this.rewardsTier = rewardsTier;
    }

    /*Membership card*/
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /*Points*/
    public String getCurWithoutHoldingPoints() {
        return curWithoutHoldingPoints;
    }

    public void setCurWithoutHoldingPoints(String curWithoutHoldingPoints) {
        this.curWithoutHoldingPoints = curWithoutHoldingPoints;
    }

    public String getCurTotalPoints() {
        return curTotalPoints;
    }

    public void setCurTotalPoints(String curTotalPoints) {
        this.curTotalPoints = curTotalPoints;
    }

    public String getCurExpDate() {
        return curExpDate;
    }

    public void setCurExpDate(String curExpDate) {
        this.curExpDate = curExpDate;
    }

    public String getPrevWithoutHoldingPoints() {
        return prevWithoutHoldingPoints;
    }

    public void setPrevWithoutHoldingPoints(String prevWithoutHoldingPoints) {
        this.prevWithoutHoldingPoints = prevWithoutHoldingPoints;
    }

    public String getPrevTotalPoints() {
        return prevTotalPoints;
    }

    public void setPrevTotalPoints(String prevTotalPoints) {
        this.prevTotalPoints = prevTotalPoints;
    }

    public String getPrevExpDate() {
        return prevExpDate;
    }

    public void setPrevExpDate(String prevExpDate) {
        this.prevExpDate = prevExpDate;
    }

    /*Tier status*/
    public String getTierStatus() {
        return tierStatus;
    }

    public void setTierStatus(String tierStatus) {
        this.tierStatus = tierStatus;
    }

    public String getTierValidDate() {
        return tierValidDate;
    }

    public void setTierValidDate(String tierValidDate) {
        this.tierValidDate = tierValidDate;
    }

    public String getTierCurrentNett() {
        return tierCurrentNett;
    }

    public void setTierCurrentNett(String tierCurrentNett) {
        this.tierCurrentNett = tierCurrentNett;
    }

    public String getTierEndDate() {
        return tierEndDate;
    }

    public void setTierEndDate(String tierEndDate) {
        this.tierEndDate = tierEndDate;
    }

    public String getTierStartDate() {
        return tierStartDate;
    }

    public void setTierStartDate(String tierStartDate) {
        this.tierStartDate = tierStartDate;
    }

    public String getTierQualificationAmt() {
        return tierQualificationAmt;
    }

    public void setTierQualificationAmt(String tierQualificationAmt) {
        this.tierQualificationAmt = tierQualificationAmt;
    }

    /*Sure win tokens*/
    public String getSwTokens() {
        return swTokens;
    }

    public void setSwTokens(String swTokens) {
        this.swTokens = swTokens;
    }

    public String getSwLink() {
        return swLink;
    }

    public void setSwLink(String swLink) {
        this.swLink = swLink;
    }

    public String getSwStatus() {
        return swStatus;
    }

    public void setSwStatus(String swStatus) {
        this.swStatus = swStatus;
    }

    /**
     * Writes into obj, which need not be this. Keys are read in order, so if total_point_expiring
     * is missing, without_holding_points is already set while the total and date keep their old
     * values. Text that is not JSON changes nothing.
     */
    public void setPreviousPointsObj(CRObject obj, String objPrevious) {
        try {
            JSONObject previousObj = new JSONObject(objPrevious);
            obj.setPrevWithoutHoldingPoints(previousObj.getString("without_holding_points"));
            obj.setPrevTotalPoints(previousObj.getString("total_point_expiring"));
            obj.setPrevExpDate(previousObj.getString("expired_date"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current block the same way setPreviousPointsObj reads the previous one. Its
     * failures are caught here and do not stop createCRObject.
     */
    public void setCurrentPointsObj(CRObject obj, String objCurrent) {
        try {
            JSONObject currentObj = new JSONObject(objCurrent);
            obj.setCurWithoutHoldingPoints(currentObj.getString("without_holding_points"));
            obj.setCurTotalPoints(currentObj.getString("total_point_expiring"));
            obj.setCurExpDate(currentObj.getString("expired_date"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh object; the instance it is called on is not filled. It returns null when the
     * saved text is not JSON, or when results or any key read below with getJSONObject, getString,
     * get or getInt is missing. It also returns null when total_active_voucher is not an int.
     */
    public CRObject createCRObject() {
        CRObject obj;
        try {
            obj = new CRObject();
            Timber.d("Jordan cr main detail page >> " + Prefs.getCrOfflineData());
            JSONObject jsonObj = new JSONObject(Prefs.getCrOfflineData());

            JSONObject nameObj = jsonObj.getJSONObject("results");
            obj.setCrName(nameObj.getString("name"));
            obj.setCardNumber(nameObj.getString("card_number"));
            obj.setRewardsTier(nameObj.getString("rewards_tier"));

            Timber.d("Jordan cr main page tier " + nameObj.getString("rewards_tier"));

            obj.setSwStatus(nameObj.get("SWtokens_status").toString());
            obj.setSwLink(nameObj.getString("sure_win_link"));
            obj.setSwTokens(nameObj.get("total_SWtokens").toString());

            // This Prefs write happens before previous and current are read, so it stays even when
            // a later missing key makes the method return null.
            Prefs.setCRTotalActiveEVoucher(nameObj.getInt("total_active_voucher"));

            // A nested object read with getString comes back as its JSON text, which the two
            // setters parse again.
            String previousObj = nameObj.getString("previous");
            String currentObj = nameObj.getString("current");

            obj.setPreviousPointsObj(obj, previousObj); // assign previous points object

            obj.setCurrentPointsObj(obj, currentObj); // assign current points object

            return obj;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
