// Stands in for the class React Native's Gradle plugin generates (autolinking): it lists the React
// Native library packages the app links, here the two this source tree holds.
package com.facebook.react;

import java.util.ArrayList;
import java.util.Arrays;

import app.mellator.MellaTorPackage;
import com.pririmex.reactdigital.RNPririmexDigitalPackage;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MellaTorPackage(),
      new RNPririmexDigitalPackage()
    ));
  }
}
