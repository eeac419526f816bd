/*
 * Holds a user's name, contact, member and bill details and passes them between components as a
 * Parcel. The nine-argument constructor strips every non-digit from the dialing code and mobile
 * number. The no-argument constructor keeps the empty-string defaults, and the Parcel constructor
 * reads the nine strings back in the order writeToParcel writes them. The setters return this for
 * chaining but store values exactly as given.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LPWidgetProfile implements Parcelable {
    /**
     * Each field starts as an empty string, so an instance from the no-argument constructor holds
     * no nulls until a setter stores one.
     */
    private String firstName= "", lastName="", email ="", mobileDialingCode ="", mobileNo ="", memberId="", ciamUid = "", qrData="", billId="";

    /**
     * mobileDialingCode and mobileNo must not be null here, because purifyNumber calls replaceAll
     * on them.
     */
    public LPWidgetProfile(String firstName, String lastName, String email, String mobileDialingCode, String mobileNo, String memberId, String ciamUid, String qrData, String billId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobileDialingCode = mobileDialingCode;
        this.mobileNo = mobileNo;
        this.memberId = memberId;
        this.ciamUid = ciamUid;
        this.qrData = qrData;
        this.billId = billId;
        // Runs after all the assignments, so it cleans the values just passed in.
        purifyNumber();
    }


    public static final Creator<LPWidgetProfile> CREATOR = new Creator<LPWidgetProfile>() {
        @Override
        public LPWidgetProfile createFromParcel(Parcel in) {
            return new LPWidgetProfile(in);
        }

        @Override
        public LPWidgetProfile[] newArray(int size) {
            return new LPWidgetProfile[size];
        }
    };

    /**
     * Removes every non-digit: a dialing code of "+44" becomes "44", and a number "12-34 56"
     * becomes "123456".
     */
    private void purifyNumber(){
        this.mobileDialingCode = this.mobileDialingCode.replaceAll("\\D","");
        this.mobileNo = this.mobileNo.replaceAll("\\D","");
    }

    public LPWidgetProfile() {
    }

    /**
     * Does not call purifyNumber, so values come back exactly as written. They are digits-only
     * only if the source instance was cleaned by the full constructor and not changed later by a
     * setter.
     */
    public LPWidgetProfile(Parcel p) {
        this.firstName = p.readString();
        this.lastName = p.readString();
        this.email = p.readString();
        this.mobileDialingCode = p.readString();
        this.mobileNo = p.readString();
        this.memberId = p.readString();
        this.ciamUid = p.readString();
        this.qrData = p.readString();
        this.billId = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.mobileDialingCode);
        dest.writeString(this.mobileNo);
        dest.writeString(this.memberId);
        dest.writeString(this.ciamUid);
        dest.writeString(this.qrData);
        dest.writeString(this.billId);
    }

    public String getBillId() {
        return billId;
    }

    public String getCiamUid() {
        return ciamUid;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMobileDialingCode() {
        return mobileDialingCode;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getQrData() {
        return qrData;
    }

    public LPWidgetProfile setBillId(String billId) {
        this.billId = billId;
        return this;
    }

    public LPWidgetProfile setCiamUid(String ciamUid) {
        this.ciamUid = ciamUid;
        return this;
    }

    public LPWidgetProfile setEmail(String email) {
        this.email = email;
        return this;
    }

    public LPWidgetProfile setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public LPWidgetProfile setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public LPWidgetProfile setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    /**
     * Stores the code as given; unlike the full constructor, it removes no non-digits.
     */
    public LPWidgetProfile setMobileDialingCode(String mobileDialingCode) {
        this.mobileDialingCode = mobileDialingCode;
        return this;
    }

    public LPWidgetProfile setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
        return this;
    }

    public LPWidgetProfile setQrData(String qrData) {
        this.qrData = qrData;
        return this;
    }

}
