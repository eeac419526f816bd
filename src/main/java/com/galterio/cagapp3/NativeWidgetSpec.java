/*
 * Abstract TurboModule contract, published to JavaScript as NativeWidget, whose one method,
 * updateWidgetInfo, takes a bridge map and must be implemented by a subclass; it holds no state or
 * events.
 */
package com.galterio.cagapp3;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeWidgetSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeWidget";

  public NativeWidgetSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void updateWidgetInfo(ReadableMap object);
}
