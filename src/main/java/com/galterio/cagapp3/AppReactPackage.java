/*
 * Registers native modules with React Native: each call to createNativeModules builds a fresh list
 * of four modules bound to the given context, and createViewManagers adds no view managers.
 */
package com.galterio.cagapp3;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.facebook.react.ReactPackage;

public class AppReactPackage implements ReactPackage {

    @SuppressWarnings("rawtypes")
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        // Raw list to match the raw return type; modules are added in a fixed order, and all four
        // receive the same context.
        List modules = new ArrayList<>();
        modules.add(new ChangiPayModule(reactContext));
        modules.add(new DataModule(reactContext));
        modules.add(new UpdateWidgetModule((reactContext)));
        modules.add(new AdobeModule((reactContext)));
        return modules;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
