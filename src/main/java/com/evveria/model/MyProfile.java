/*
 * Holds one user's profile as eleven text fields, with a getter and setter for each. Every field
 * starts as the empty string, so an object built with the no-argument constructor returns ""
 * rather than null until a setter runs. Values such as the last login and the active flag are kept
 * as text and never parsed or checked here.
 */
package com.evveria.model;

/** A signed-in profile row of MyProfileDataHandler. */
public class MyProfile {
    /**
     * Each field's empty-string default lasts only until a setter or the full constructor runs,
     * and those store whatever they are given, null included.
     */
    private String userId = "";
    private String userName = "";
    private String residentialCountry = "";
    private String lastLogin = "";
    private String isActive = "";
    private String phoneNum = "";
    private String nationality = "";
    private String countryCode = "";
    private String gender = "";
    private String name = "";
    private String img = "";

    public MyProfile() {
    }

    /**
     * Assigns all eleven values in the order of the parameters, so callers must keep that order;
     * two swapped string arguments compile without complaint.
     */
    public MyProfile(String userId, String userName, String residentialCountry, String lastLogin, String isActive, String phoneNum, String nationality, String countryCode, String gender, String name, String img) {
        this.userId = userId;
        this.userName = userName;
        this.residentialCountry = residentialCountry;
        this.lastLogin = lastLogin;
        this.isActive = isActive;
        this.phoneNum = phoneNum;
        this.nationality = nationality;
        this.countryCode = countryCode;
        this.gender = gender;
        this.name = name;
        this.img = img;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getResidentialCountry() {
        return residentialCountry;
    }

    public void setResidentialCountry(String residentialCountry) {
        this.residentialCountry = residentialCountry;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * Gives back the stored text as it is; any meaning of its values is decided by the callers.
     */
    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
