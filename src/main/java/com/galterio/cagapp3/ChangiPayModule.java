/*
 * Bridges JavaScript to the LPWidget: changiPayPopup checks credentials, builds a widget profile
 * and launches the widget on the UI thread, settling the given promise. Widget errors and exit
 * come back to JavaScript as the device events "onChange" and "onCloseChangiPay" through emitEvent
 * and sendEvent. Each constructor stores its context in a static field, so the most recently built
 * module's context is the one used to find the activity.
 */
package com.galterio.cagapp3;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import widget.midalix.com.widget.handler.LPException;
import widget.midalix.com.widget.handler.LPWidgetBuilder;
import widget.midalix.com.widget.handler.LPWidgetInterface;
import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.model.LPWidgetProfile;

public class ChangiPayModule extends ReactContextBaseJavaModule {

    /**
     * Shared by all instances and overwritten by each constructor.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Static initialisation calls getActivity while this field is still null, so it starts as null
     * and changes only through setActivity.
     */
    public static Activity activity = getActivity();
    /**
     * Replaced by a newly built widget on every changiPayPopup call; the UI-thread runnable reads
     * this field when it runs.
     */
    LPWidgetBuilder widgetBuilder = new LPWidgetBuilder();

    public ChangiPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ChangiPayModule.reactContext = reactContext;
    }

    @Override
    @NonNull
    public String getName() {
        return "ChangiPayModule";
    }

    /**
     * Static entry point for the anonymous widget callbacks, which pass the enclosing module so
     * its private sendEvent can reach the JavaScript device event emitter.
     */
    public static void emitEvent(ChangiPayModule context, String eventName, WritableMap eventData) {

        context.sendEvent(eventName, eventData);

    }

    public static Activity getActivity(){
        return activity;
    }

    private void sendEvent(String eventName,
                           @Nullable WritableMap params) {
        // A null params value, as sent on exit, reaches JavaScript as an event with a null
        // payload.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    public static void setActivity(Activity activity){
        ChangiPayModule.activity = activity;
    }

    @ReactMethod
    public void changiPayPopup(ReadableMap apiDetails, ReadableMap profile, Promise promise) {
        // Each credential defaults to an empty string when its key is absent; a key present with a
        // null value gives null, which isStringEmpty also treats as empty.
        String apiKey = "";
        if(apiDetails.hasKey("apiKey"))
            apiKey = apiDetails.getString("apiKey");

        String apiSecret = "";
        if(apiDetails.hasKey("apiSecret"))
            apiSecret = apiDetails.getString("apiSecret");

        String deviceToken = "";
        if(apiDetails.hasKey("deviceToken"))
            deviceToken = apiDetails.getString("deviceToken");

        // Profile fields default to empty strings and are not checked; only the three credentials
        // are required.
        String firstName = "";
        String last_name = "";
        String email = "";
        String mobileDialingCode = "";
        String mobileNo = "";
        String membership_no = "";

        if (profile.hasKey("firstName"))
            firstName = profile.getString("firstName");

        if (profile.hasKey("lastName"))
            last_name = profile.getString("lastName");

        if (profile.hasKey("email"))
            email = profile.getString("email");

        if (profile.hasKey("mobileDialingCode"))
            mobileDialingCode = profile.getString("mobileDialingCode");

        if (profile.hasKey("mobileNumber"))
            mobileNo = profile.getString("mobileNumber");

        if (profile.hasKey("memberId"))
            membership_no = profile.getString("memberId");

        // Checks run in the order key, secret, token, and only the first failure is reported;
        // missing both key and secret rejects with NO_API_KEY.
        if (isStringEmpty(apiKey)) {
            promise.reject("NO_API_KEY");
            return;
        }

        if (isStringEmpty(apiSecret)) {
            promise.reject("NO_API_SECRET");
            return;
        }

        if (isStringEmpty(deviceToken)) {
            promise.reject("NO_DEVICE_TOKEN");
            return;
        }

        try {
            LPWidgetProfile widgetProfile = new LPWidgetProfile();

            widgetProfile.setFirstName(firstName);
            widgetProfile.setLastName(last_name);

            widgetProfile.setEmail(email);
            widgetProfile.setMobileDialingCode(mobileDialingCode);

            widgetProfile.setMobileNo(mobileNo);

            widgetProfile.setMemberId(membership_no);
            // The member id doubles as the CIAM uid.
            widgetProfile.setCiamUid(membership_no);

            try {
                // A new builder replaces the field on every call. An LPException thrown while it
                // is built or configured is printed and rejects the promise.
                widgetBuilder = new LPWidgetBuilder()
                        .setApiKey(apiKey)
                        .setApiSecret(apiSecret)
                        .setApplicationId("YOUR_APPLICATION_ID")
                        .setDeviceToken(deviceToken)
                        .setActivity(getCurrentActivity())
                        .build();

                // The profile is attached after build and before the widget is run.
                widgetBuilder.setAdditionalInfo(widgetProfile);


                // run() is posted to the UI thread of the current activity of the static context.
                // With no current activity the promise is rejected.
                Activity currentActivity = reactContext.getCurrentActivity();
                if (currentActivity == null) {
                    promise.reject("NO_ACTIVITY");
                    return;
                }
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        widgetBuilder.run(new LPWidgetInterface() {
                            @Override
                            public void onError(LPWidgetStatus lpWidgetStatus) {
                                String message = "";
                                int errorCode = 0;

                                errorCode = lpWidgetStatus.getCode();
                                message = lpWidgetStatus.getMessage();

                                // Error details go to standard output as well as to the event and,
                                // for two statuses, to the error log.
                                System.out.println("WIDGET FAILL due to " + message + " with error-code " + errorCode);

                                WritableMap params = Arguments.createMap();
                                params.putString("message", message);
                                params.putInt("code", errorCode);
                                // JavaScript receives an onChange event with message and code for
                                // every widget error, before the status-specific logging.
                                emitEvent(ChangiPayModule.this,"onChange", params);

                                // Only ProfileUpdateRequiredError and RewardPointsRedirectionError
                                // are logged; other statuses produce just the event.
                                switch (lpWidgetStatus) {
                                    case ProfileUpdateRequiredError:

                                        Log.e("onError", "ProfileUpdateRequiredError");
                                        Log.e("onError", errorCode + " " + message);
                                        break;
                                    case RewardPointsRedirectionError:
                                        Log.e("onError", "RewardPointsRedirectionError");
                                        Log.e("onError", errorCode + " " + message);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onExit() {

                                // Closing the widget sends onCloseChangiPay with no data.
                                emitEvent(ChangiPayModule.this,"onCloseChangiPay", null);

                            }
                        });
                        // The promise resolves once run() returns on the UI thread, not when the
                        // widget closes, so later errors arrive only as events.
                        promise.resolve(null);
                    }
                });
            } catch (LPException ex) {
                ex.printStackTrace();
                promise.reject(ex);
            }

        } catch (IllegalStateException ex) {
            // An IllegalStateException thrown while the profile or widget is set up is logged and
            // rejects the promise.
            Log.e("IllegalStateException ERROR", ex.getMessage());
            ex.printStackTrace();
            promise.reject("ILLEGAL_STATE", ex);
        }
    }

    /**
     * Treats null, empty and whitespace-only strings as empty; for example "  " trims to "" and
     * gives true, while " a " gives false.
     */
    public Boolean isStringEmpty(String passingString) {
        if (passingString == null || passingString.equals("") || passingString.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
