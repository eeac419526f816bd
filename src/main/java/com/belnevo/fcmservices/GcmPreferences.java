/*
 * Holds the key strings shared by the token preference entries and the registration-complete local
 * broadcast.
 */
package com.belnevo.fcmservices;

public class GcmPreferences {
	public static final String REGISTRATION_COMPLETE = "registration_complete";
	static final String SEND_TOKEN_TO_SERVER = "sent_token_to_server";
	static final String GCM_REGISTRATION_TOKEN = "registration_token";
}
