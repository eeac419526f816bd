// Stand-in for the SAP Gigya Android SDK (com.sap.oss.gigya-android-sdk:sdk-core), not served by Maven Central:
// the account model fields the app reads.
package com.gigya.android.sdk.account.models;

public class GigyaAccount {
    private String UID;
    private String UIDSignature;
    private Long signatureTimestamp;
    private Profile profile;

    public String getUID() {
        return UID;
    }

    public String getUIDSignature() {
        return UIDSignature;
    }

    public Long getSignatureTimestamp() {
        return signatureTimestamp;
    }

    public Profile getProfile() {
        return profile;
    }
}
