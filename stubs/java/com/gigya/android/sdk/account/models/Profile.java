// Stand-in for the SAP Gigya Android SDK (com.sap.oss.gigya-android-sdk:sdk-core), not served by Maven Central.
package com.gigya.android.sdk.account.models;

public class Profile {
    private String email;
    private String firstName;
    private String lastName;
    private String gender;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }
}
