/*
 * Exposes a promise-based JS call that checks credentials, builds a loyalty widget for the current
 * activity with the user's profile, and starts it on the UI thread. The widget reports back
 * through NativeChangiPayWidgetListener, which holds this module so it can emit events to JS. Each
 * popup call replaces the stored builder with a newly built one.
 */
package com.galterio.cagapp3

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import widget.midalix.com.widget.handler.LPException
import widget.midalix.com.widget.handler.LPWidgetBuilder
import widget.midalix.com.widget.model.LPWidgetProfile

@ReactModule(name = NativeChangiPayModule.NAME)
class NativeChangiPayModule(reactContext: ReactApplicationContext) : NativeChangiPaySpec(reactContext) {
  private var widgetBuilder = LPWidgetBuilder()

  private fun isStringEmpty(string: String?) : Boolean {
    // Treats null, empty and whitespace-only values alike; for example "  " counts as empty.
    return string == null || string.isBlank()
  }

  override fun changiPayPopup(data: ReadableMap?, criteria: ReadableMap?, promise: Promise) {
    try {
      // Missing maps or keys become empty strings, so only the three credential checks below can
      // reject; the profile fields may stay empty.
      val apiKey = data?.getString("apiKey") ?: ""
      val apiSecret = data?.getString("apiSecret") ?: ""
      val deviceToken = data?.getString("deviceToken") ?: ""
      val firstName = criteria?.getString("firstName") ?: ""
      val lastName = criteria?.getString("lastName") ?: ""
      val email = criteria?.getString("email") ?: ""
      val countryCode = criteria?.getString("mobileDialingCode") ?: ""
      val mobileNo = criteria?.getString("mobileNumber") ?: ""
      val memberId = criteria?.getString("memberId") ?: ""

      if (isStringEmpty(apiKey)) {
        promise.reject("NO_API_KEY")
        return
      }
      if (isStringEmpty(apiSecret)) {
        promise.reject("NO_API_SECRET")
        return
      }
      if (isStringEmpty(deviceToken)) {
        promise.reject("NO_DEVICE_TOKEN")
        return
      }

      val profile = LPWidgetProfile().apply {
        this.firstName = firstName
        this.lastName = lastName
        this.email = email
        this.mobileDialingCode = countryCode
        this.mobileNo = mobileNo
        this.memberId = memberId
        this.ciamUid = memberId
      }

      try {
        // Reassigned on every call, so the builder in use is always the one from the latest popup
        // request.
        widgetBuilder = LPWidgetBuilder()
          .setApiKey(apiKey)
          .setApiSecret(apiSecret)
          .setApplicationId("com.galterio.cagapp")
          .setDeviceToken(deviceToken)
          .setActivity(getCurrentActivity())
          .build()
        widgetBuilder.setAdditionalInfo(profile)
        // The widget runs on the UI thread. If no activity is current, run is skipped and the
        // promise is rejected.
        reactApplicationContext.currentActivity?.runOnUiThread {
          widgetBuilder.run(NativeChangiPayWidgetListener(this))
          promise.resolve(null)
        } ?: promise.reject("NO_ACTIVITY")
      } catch (lpe: LPException) {
        // Widget setup errors are logged and sent back to JS as a rejection.
        lpe.printStackTrace()
        promise.reject("WIDGET_ERROR", lpe)
      }
    } catch (ise: IllegalStateException) {
      // An IllegalStateException from anywhere in the call, including the builder steps, ends up
      // here because the inner block catches only LPException.
      val message = ise.message ?: "Unknown error"
      Log.e("IllegalStateException", message)
      ise.printStackTrace()
      promise.reject("ILLEGAL_STATE", ise)
    }

  }

  override fun closeChangiPay() {
  }

  override fun getName(): String {
    return NAME
  }

  companion object {
    const val NAME = "NativeChangiPay"
  }
}
