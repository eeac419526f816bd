/*
 * Base of the RNPririmexDigital module: it passes the React context to the bridge's base module
 * and reports NAME as the module's name, which is the name JS looks the module up by.
 */
package com.pririmex.reactdigital;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Spec of the TurboModule registered as RNPririmexDigital.
 */
public abstract class NativeRNPririmexDigitalSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNPririmexDigital";

  public NativeRNPririmexDigitalSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @NonNull String getName() {
    return NAME;
  }
}
