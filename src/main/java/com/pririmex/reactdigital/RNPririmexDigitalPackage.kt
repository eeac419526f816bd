/*
 * A package that supplies exactly one native module, RNPririmexDigital, and describes it as a
 * TurboModule.
 */
package com.pririmex.reactdigital

import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.BaseReactPackage

class RNPririmexDigitalPackage : BaseReactPackage() {

    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        // Any other requested name returns null, so this package provides no other module.
        if (name == "RNPririmexDigital") {
            return RNPririmexDigitalModule(reactContext)
        }

        return null
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        return ReactModuleInfoProvider {
            val map = HashMap<String, ReactModuleInfo>()
            // needsEagerInit is false, so the module is built only when getModule is asked for it.
            // hasConstants is true, and overriding an existing module is disallowed.
            map["RNPririmexDigital"] = ReactModuleInfo(
                    "RNPririmexDigital",
                    "RNPririmexDigital",
                    canOverrideExistingModule = false,
                    needsEagerInit = false,
                    hasConstants = true,
                    isCxxModule = false,
                    isTurboModule = true)
            map
        }
    }
}
