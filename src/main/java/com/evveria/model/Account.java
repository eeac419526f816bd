/*
 * Holds the profile of one account as plain fields, each with a getter and a setter. Every String
 * field starts as "", so a getter returns "" rather than null unless null was passed in, and
 * consent and active start false. The ten-argument constructor fills only the first ten fields and
 * leaves the name parts, birth date, address fields, membership fields and flags at their defaults
 * until they are set. Nothing here checks or converts the values.
 */
package com.evveria.model;

/** An evveria ID account: the device_user_details keys of the login service, kept by AccountDataHandler. */
public class Account {
    private String id = "";
    private String email = "";
    private String phoneNum = "";
    private String nationality = "";
    private String countryCode = "";
    private String gender = "";
    /**
     * The ten-argument constructor sets name, unlike firstName and lastName, which only their
     * setters fill; this class never joins or splits them.
     */
    private String name = "";
    private String img = "";
    private String residentialCountry = "";
    /**
     * Kept as a String; this class neither parses nor compares it.
     */
    private String timestamp = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Stored as the text given; no date format is enforced.
     */
    private String DOB = "";
    private String postalCode = "";
    private String address = "";
    private String createdFrom = "";
    /**
     * Both of these are held as text and filled only through their setters, since neither
     * constructor takes them.
     */
    private String changiRewards = "";
    private String ishopChangi = "";
    /**
     * Read through getConsent rather than an is-prefixed getter.
     */
    private boolean consent;
    private boolean active;

    /**
     * Leaves every field at its default: "" for the strings and false for both flags.
     */
    public Account() {
    }

    /**
     * Arguments are stored as given, so a null here replaces the "" default, and the matching
     * getter then returns null.
     */
    public Account(String id, String email, String phoneNum, String nationality, String countryCode, String gender, String name, String img, String residentialCountry, String timestamp) {
        this.id = id;
        this.email = email;
        this.phoneNum = phoneNum;
        this.nationality = nationality;
        this.countryCode = countryCode;
        this.gender = gender;
        this.name = name;
        this.img = img;
        this.residentialCountry = residentialCountry;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getResidentialCountry() {
        return residentialCountry;
    }

    public void setResidentialCountry(String residentialCountry) {
        this.residentialCountry = residentialCountry;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDOB() {
        return DOB;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreatedFrom() {
        return createdFrom;
    }

    public void setCreatedFrom(String createdFrom) {
        this.createdFrom = createdFrom;
    }

    public String getChangiRewards() {
        return changiRewards;
    }

    public void setChangiRewards(String changiRewards) {
        this.changiRewards = changiRewards;
    }

    public String getIshopChangi() {
        return ishopChangi;
    }

    public void setIshopChangi(String ishopChangi) {
        this.ishopChangi = ishopChangi;
    }

    public boolean getConsent() {
        return consent;
    }

    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    /**
     * Stays false until setActive(true) is called; no constructor sets it.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
