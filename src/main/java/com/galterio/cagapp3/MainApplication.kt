/*
 * Sets up the process-wide React Native runtime. The host declares which native packages exist,
 * the JS entry module and the engine flags. onCreate then starts tracing, Braze activity tracking
 * and optional startup tracing, and loads React Native last.
 */
package com.galterio.cagapp3

import android.app.Application
import android.content.Context
import com.braze.BrazeActivityLifecycleCallbackListener
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import tech.bam.rnperformance.startuptrace.StartupTraceModule
import tracing.Tracer

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
            // Autolinked packages come first, then the three packages declared in this app are
            // appended, so JS can reach NativeChangiPay and NativeWidget.
            val packages = PackageList(this).packages.toMutableList()
            packages.add(AppReactPackage())
            packages.add(NativeChangiPayPackage())
            packages.add(NativeWidgetPackage())
            return packages
          }

        override fun getJSMainModuleName(): String = "index"

        // Developer support follows the build type, so it is on only in debug builds.
        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
      }

  /**
   * Derived from reactNativeHost, so it uses the package list and flags declared above.
   */
  override val reactHost: ReactHost
    get() = getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    Tracer.init(this)

    super.onCreate()

    // Register the lifecycle callbacks for Appboy
    registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())

    val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    // A missing key reads as false, so startup tracing stays off until the preference has been
    // written as true.
    val isPerformanceTrackingOn = sharedPreferences.getBoolean("PERFORMANCE_TRACKING_COLLECTION", false)
    if(isPerformanceTrackingOn) {
      StartupTraceModule.start()
    }

    loadReactNative(this)
  }
}
