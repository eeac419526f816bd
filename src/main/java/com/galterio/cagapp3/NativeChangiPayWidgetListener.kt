/*
 * Forwards widget callbacks to JS through the owning module: errors become an onChange event
 * carrying code and message, and exit becomes an onCloseChangiPay event.
 */
package com.galterio.cagapp3

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import widget.midalix.com.widget.handler.LPWidgetInterface
import widget.midalix.com.widget.handler.LPWidgetStatus

class NativeChangiPayWidgetListener(private val module: NativeChangiPayModule): LPWidgetInterface {
  override fun onError(widgetStatus: LPWidgetStatus) {
    val errorCode = widgetStatus.code
    val errorMessage = widgetStatus.message

    Log.e("ChangiPay onError", "[$errorCode] $errorMessage")
    val errorResult : WritableMap = Arguments.createMap()
    errorResult.putString("message", errorMessage)
    errorResult.putInt("code", errorCode)
    // The event goes out for every error status; the when below only adds extra log lines for two
    // specific statuses.
    module.emitOnChange(errorResult)

    when (widgetStatus) {
      LPWidgetStatus.ProfileUpdateRequiredError -> {
        Log.e("onError", "ProfileUpdateRequiredError")
        Log.e("onError", "$errorCode $errorMessage")
      }
      LPWidgetStatus.RewardPointsRedirectionError -> {
        Log.e("onError", "RewardPointsRedirectionError")
        Log.e("onError", "$errorCode $errorMessage")
      }
      else -> {}
    }
  }

  override fun onExit() {
    // Carries no payload; JS only learns that the widget was closed.
    module.emitOnCloseChangiPay(null)
  }
}
