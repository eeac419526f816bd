package com.galterio.cagapp3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.facebook.react.ReactApplication
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Hands the system broadcasts MainActivity registers it for (biometric status changed, user
 * present) on to JS as device events named by the broadcast's action. Nothing is sent while no
 * React context runs.
 */
class SystemEventReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action ?: return
    val reactContext = (context.applicationContext as? ReactApplication)?.reactHost?.currentReactContext ?: return
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(action, null)
  }
}
