package com.pririmex.reactdigital

import com.facebook.react.bridge.ReactApplicationContext

/**
 * The module RNPririmexDigitalPackage creates for the name RNPririmexDigital.
 */
class RNPririmexDigitalModule(reactContext: ReactApplicationContext) : RNPririmexDigitalSpec(reactContext)
