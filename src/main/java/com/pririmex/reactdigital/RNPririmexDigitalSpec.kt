package com.pririmex.reactdigital

import com.facebook.react.bridge.ReactApplicationContext

// Abstract base for the module implementation; extends NativeRNPririmexDigitalSpec

abstract class RNPririmexDigitalSpec(context: ReactApplicationContext) : NativeRNPririmexDigitalSpec(context)
