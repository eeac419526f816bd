/*
 * Abstract TurboModule contract published to JavaScript as NativeChangiPay, declaring the popup
 * and close calls a subclass must implement and two final helpers that send onChange and
 * onCloseChangiPay through the inherited event emitter callback.
 */
package com.galterio.cagapp3;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeChangiPaySpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeChangiPay";

  public NativeChangiPaySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  public final void emitOnChange(ReadableMap value) {
    // These event names must match the ones JavaScript subscribes to; the value map is passed on
    // as the payload.
    mEventEmitterCallback.invoke("onChange", value);
  }

  public final void emitOnCloseChangiPay(ReadableMap value) {
    mEventEmitterCallback.invoke("onCloseChangiPay", value);
  }

  @ReactMethod
  @DoNotStrip
  public abstract void changiPayPopup(ReadableMap options, ReadableMap userInfo, Promise promise);

  @ReactMethod
  @DoNotStrip
  public abstract void closeChangiPay();
}
