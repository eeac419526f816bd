/*
 * A React Native view group whose background always comes from ThemeColors for its context. The
 * color is reapplied on attach, on each configuration change and on each insets pass, and outside
 * calls to setBackgroundColor are ignored.
 */
package app.react.view

import com.facebook.react.views.view.ReactViewGroup
import android.content.res.Configuration
import android.view.WindowInsets
import com.facebook.react.uimanager.ThemedReactContext

class BackgroundInsetsView
  @JvmOverloads
  constructor(
    private val reactContext: ThemedReactContext,
  ) : ReactViewGroup(reactContext) {

    override fun onAttachedToWindow() {
      super.onAttachedToWindow()
      super.setBackgroundColor(ThemeColors.getBackgroundColor(reactContext))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
      super.onConfigurationChanged(newConfig)
      super.setBackgroundColor(ThemeColors.getBackgroundColor(reactContext))
    }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
      // Calls super directly because this class's own setBackgroundColor discards every color.
      super.setBackgroundColor(ThemeColors.getBackgroundColor(reactContext))
      return super.onApplyWindowInsets(insets)
    }

    override fun setBackgroundColor(color: Int) {
      // Ignored; the background color is set internally
    }

  }
