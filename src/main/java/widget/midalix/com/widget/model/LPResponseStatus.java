/*
 * Holds one JSON response that Jackson fills field by field. Each private field takes its
 * snake_case key from @JsonProperty, and the getters and setters are plain accessors with no
 * logic. Two nested objects, LPCagLuckyDrawInfo and LPCoolDownInfo, are bound from nested JSON
 * objects. Some setters return void and others return this, so only the second kind can be
 * chained. Nothing is checked or derived, so whatever the response carries, or leaves out, is what
 * callers read.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are skipped instead of failing the parse. A key that is absent leaves its field at
 * the Java default: null for objects, false for booleans, 0 for int and 0.0 for double.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseStatus {

    @JsonProperty("type")
    private String type;

    @JsonProperty("name")
    private String name;

    /**
     * As a primitive, this cannot tell a missing "email_verified" apart from an explicit false.
     */
    @JsonProperty("email_verified")
    private boolean emailVerified;

    @JsonProperty("ciam_uid")
    private String ciam_uid;

    @JsonProperty("email_address")
    private String emailAddress;

    @JsonProperty("mobile_number")
    private String mobileNumber;

    @JsonProperty("dialing_code")
    private String dialingCode;

    /**
     * The JSON key "id" lands in mId, and its accessors are named getmId and setmId rather than
     * getId and setId.
     */
    @JsonProperty("id")
    private String mId;

    /**
     * The "succeed" key is read through ismSucceed; when the key is absent it stays false, the
     * same as a reported failure.
     */
    @JsonProperty("succeed")
    private boolean mSucceed;

    /**
     * An absent "result" reads as 0, so callers cannot tell it apart from a real 0.
     */
    @JsonProperty("result")
    private int result;

    @JsonProperty("asc_member_id")
    private String ascMemberId;

    @JsonProperty("asc_card_no")
    private String ascCardNo;

    @JsonProperty("asc_member_status")
    private String ascMemberStatus;

    /**
     * The balance is a double, and it is 0.0 both when the key is missing and when the balance
     * really is zero.
     */
    @JsonProperty("asc_total_pts_bal")
    private double ascPtsBal;

    @JsonProperty("asc_tier_code")
    private String ascTierCode;

    /**
     * This field is null when "cag_lucky_draw_info" is missing, so callers of
     * getCag_lucky_draw_info must check for null.
     */
    @JsonProperty("cag_lucky_draw_info")
    private LPCagLuckyDrawInfo cag_lucky_draw_info;

    /**
     * This field is null when "cooldown_info" is missing; toString is the only method here that
     * checks it before use.
     */
    @JsonProperty("cooldown_info")
    private LPCoolDownInfo cooldownInfo;

    public String getmId() {
        return mId;
    }

    public void setmId(String id) {
        mId = id;
    }

    public boolean ismSucceed() {
        return mSucceed;
    }

    public void setmSucceed(boolean succeed) {
        mSucceed = succeed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setCag_lucky_draw_info(
        LPCagLuckyDrawInfo cag_lucky_draw_info) {
        this.cag_lucky_draw_info = cag_lucky_draw_info;
    }

    public LPCoolDownInfo getCooldownInfo() {
        return cooldownInfo;
    }

    public void setCooldownInfo(
        LPCoolDownInfo cooldownInfo) {
        this.cooldownInfo = cooldownInfo;
    }

    public String getAscMemberId() {
        return ascMemberId;
    }

    public LPCagLuckyDrawInfo getCag_lucky_draw_info() {
        return cag_lucky_draw_info;
    }

    /**
     * It returns this so setters can be chained, for example
     * status.setAscMemberId(a).setAscCardNo(b).setResult(1). The void setters earlier in the class
     * end such a chain.
     */
    public LPResponseStatus setAscMemberId(String ascMemberId) {
        this.ascMemberId = ascMemberId;
        return this;
    }

    public LPResponseStatus setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        return this;
    }

    public String getAscCardNo() {
        return ascCardNo;
    }

    public LPResponseStatus setAscCardNo(String ascCardNo) {
        this.ascCardNo = ascCardNo;
        return this;
    }

    public LPResponseStatus setDialingCode(String dialingCode) {
        this.dialingCode = dialingCode;
        return this;
    }

    public String getAscMemberStatus() {
        return ascMemberStatus;
    }

    public LPResponseStatus setAscMemberStatus(String ascMemberStatus) {
        this.ascMemberStatus = ascMemberStatus;
        return this;
    }

    public double getAscPtsBal() {
        return ascPtsBal;
    }

    public LPResponseStatus setAscPtsBal(double ascPtsBal) {
        this.ascPtsBal = ascPtsBal;
        return this;
    }

    public String getAscTierCode() {
        return ascTierCode;
    }

    public LPResponseStatus setAscTierCode(String ascTierCode) {
        this.ascTierCode = ascTierCode;
        return this;
    }

    public int getResult() {
        return result;
    }

    public LPResponseStatus setResult(int result) {
        this.result = result;
        return this;
    }

    public String getDialingCode() {
        return dialingCode;
    }

    public String getCiam_uid() {
        return ciam_uid;
    }

    public void setCiam_uid(String ciam_uid) {
        this.ciam_uid = ciam_uid;
    }

    /**
     * Null fields print as the word "null" through string concatenation. cooldownInfo is tested
     * explicitly before its toString is called.
     */
    @Override
    public String toString() {
        return "LPResponseStatus{" + "type='" + type + '\'' + ", name='" + name + '\''
            + ", emailVerified=" + emailVerified + ", emailAddress='" + emailAddress + '\''
            + ", mobileNumber='" + mobileNumber + '\'' + ", dialingCode='" + dialingCode + '\''
            + ", mId='" + mId + '\'' + ", mSucceed=" + mSucceed + ", result=" + result
            + ", ascMemberId='" + ascMemberId + '\'' + ", ascCardNo='" + ascCardNo + '\''
            + ", ascMemberStatus='" + ascMemberStatus + '\'' + ", ascPtsBal=" + ascPtsBal
            + ", ascTierCode='" + ascTierCode + '\'' + ", cag_lucky_draw_info="
            + cag_lucky_draw_info + '\'' + ", ciam_uid=" + ciam_uid + '\''  + ", cooldownInfo="
            + (cooldownInfo != null ? cooldownInfo.toString() : "null") + '}';
    }
}
