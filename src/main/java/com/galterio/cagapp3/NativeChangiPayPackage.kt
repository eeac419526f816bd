/*
 * Registers NativeChangiPayModule with React Native as a lazily created TurboModule. The info
 * provider advertises it by name, and getModule builds a new instance only when that exact name is
 * requested.
 */
package com.galterio.cagapp3

import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class NativeChangiPayPackage: BaseReactPackage() {
  override fun getModule(name: String, reactContext: ReactApplicationContext) : NativeModule? {
    // Any other name returns null, so this package supplies only that one module.
    return when (name) {
      NativeChangiPayModule.NAME -> NativeChangiPayModule(reactContext)
      else -> null
    }
  }

  override fun getReactModuleInfoProvider() = ReactModuleInfoProvider {
    mapOf(
      NativeChangiPayModule.NAME to ReactModuleInfo(
        name = NativeChangiPayModule.NAME,
        className = NativeChangiPayModule.NAME,
        canOverrideExistingModule = false,
        needsEagerInit = false,
        isCxxModule = false,
        isTurboModule = true
      )
    )
  }
}
