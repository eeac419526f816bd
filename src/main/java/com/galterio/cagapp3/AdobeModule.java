/*
 * Converts a JavaScript object from the bridge into a map of strings and hands it to the Adobe
 * Campaign SDK, logging the map first.
 */
package com.galterio.cagapp3;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * React Native module with one call, which forwards linkage fields to Campaign.setLinkageFields.
 */
public class AdobeModule extends ReactContextBaseJavaModule {
    private static final String PREFS_NAME = "MyPrefs";

    public AdobeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    @NonNull
    public String getName() {
        return "AdobeModule";
    }

      @ReactMethod
     public void campaignSetLinkageFields(ReadableMap json) {
        // toHashMap converts the whole bridge map, so numbers, booleans, nested maps and arrays
        // arrive as non-String values; for example {a:"x", b:1} becomes {a=x}.
        Map<String, Object> m_map = json.toHashMap();
        Map<String, String> variant = new HashMap<>();

        // Only string values are passed on as linkage fields
        for (Map.Entry<String, Object> entry: m_map.entrySet()) {
            if (entry.getValue() instanceof String) {
               variant.put(entry.getKey(), (String)entry.getValue());   
            }
        }

        // The debug log prints every key and value being sent.
        Log.d("AdobeModule", "campaignSetLinkageFields" + variant);
        com.adobe.marketing.mobile.Campaign.setLinkageFields(variant);
    }
    
}
