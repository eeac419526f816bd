// Stands in for the class React Native's Gradle plugin generates: loads React Native's native
// libraries and, with the new architecture on, its new-architecture entry point.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;
import com.galterio.cagapp3.BuildConfig;

import java.io.IOException;

public final class ReactNativeApplicationEntryPoint {
  private ReactNativeApplicationEntryPoint() {
  }

  public static void loadReactNative(Context context) {
    try {
      SoLoader.init(context, OpenSourceMergedSoMapping.INSTANCE);
    } catch (IOException error) {
      throw new RuntimeException(error);
    }
    if (BuildConfig.IS_NEW_ARCHITECTURE_ENABLED) {
      DefaultNewArchitectureEntryPoint.load();
    }
  }
}
