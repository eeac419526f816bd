package com.galterio.cagapp3

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.webkit.WebView
import animation.ActivityAnimator
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import widget.midalix.com.widget.handler.LPWidgetBuilder

class MainActivity : ReactActivity() {
  private var widgetBuilder = LPWidgetBuilder()

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "belnevoFe"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName,
        fabricEnabled = DefaultNewArchitectureEntryPoint.fabricEnabled
      )

  override fun onCreate(savedInstanceState: Bundle?) {

    // Kept ahead of super.onCreate, because a theme applied after it would not reach views already
    // set up.
    ActivityAnimator.setup(this, StyleIds.AppTheme, ViewIds.img_fade_in)

    // Passing null instead of savedInstanceState means no saved view or fragment state is restored
    // after the activity is recreated. The screen is rebuilt from scratch.
    super.onCreate(null)

    val intentSensorErrorFilter = IntentFilter("com.rnbiometrics.BIOMETRIC_STATUS_CHANGED")
    val intentUserPresentErrorFilter = IntentFilter(Intent.ACTION_USER_PRESENT)
    var systemEventReceiver = SystemEventReceiver()
    // One receiver instance handles both the biometric status broadcast and the screen-unlock
    // event.
    registerReceiver(systemEventReceiver, intentSensorErrorFilter, RECEIVER_EXPORTED)
    registerReceiver(systemEventReceiver, intentUserPresentErrorFilter, RECEIVER_EXPORTED)

    // Turns off remote inspection for every WebView in this process.
    WebView.setWebContentsDebuggingEnabled(false)
  }

    override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Without this, a later getIntent() would still return the intent that first launched the
    // reused activity.
    setIntent(intent)
  }

  override fun onStart() {
      super.onStart()
      // Forwards each visible-start of the activity to the widget handler.
      widgetBuilder.onStart()
  }
}
