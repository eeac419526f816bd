/*
 * Holds one broadcast action name and two shared-preference keys, which the token service in this
 * package uses to store and announce the registration token.
 */
package com.evveria.fcmservices;

public class GcmPreferences {
    public static final String REGISTRATION_COMPLETE = "registration_complete";
    static final String SEND_TOKEN_TO_SERVER = "sent_token_to_server";
    static final String GCM_REGISTRATION_TOKEN = "registration_token";

}
