/*
 * Registers this package's native side with React Native: createNativeModules builds two bridge
 * modules on the given context, and createViewManagers returns a single view manager, all created
 * new on every call.
 */
package app.mellator

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.fentenex.RNWebViewHostManager
import com.fentenex.FenteNexModule
import com.fentenex.MellaTorManagerModule

import java.util.ArrayList

import com.facebook.react.ReactPackage

class MellaTorPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val list = ArrayList<NativeModule>()
    list.add(FenteNexModule(reactContext))
    list.add(MellaTorManagerModule(reactContext))
    return list
  }
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(RNWebViewHostManager())
}
