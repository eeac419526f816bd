/*
 * Gives JavaScript small persistence calls over the app's private "MyPrefs" SharedPreferences
 * file: storing and reading booleans, and storing a bridge object as a JSON string under a key.
 * Writes use apply, so they are queued and return before reaching disk.
 */
package com.galterio.cagapp3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class DataModule extends ReactContextBaseJavaModule {
    public static final String PREFS_NAME = "MyPrefs";

    public DataModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    @NonNull
    public String getName() {
        return "DataModule";
    }


    @ReactMethod
    public void setBoolForKey(String key, boolean value) {
        SharedPreferences sharedPreferences = getReactApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @ReactMethod
    public void getBoolForKey(String key, Promise promise) {
        SharedPreferences sharedPreferences = getReactApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key resolves false; a key holding a non-boolean value makes getBoolean throw
        // ClassCastException.
        promise.resolve(sharedPreferences.getBoolean(key, false));
    }




    @ReactMethod
    public void saveObjectToLocalStorage(String key, ReadableMap object) {
        // Uses the same file as PREFS_NAME, written here as a literal.
        SharedPreferences prefs = getReactApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites any earlier value under the key; a conversion failure stores "{}" rather than
        // skipping the write.
        editor.putString(key, convertObjectToJsonString(object));
        editor.apply();
        Log.d("LocalStorageModule", "Object saved to local storage with key: " + key);
    }

    private String convertObjectToJsonString(ReadableMap object) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Jackson serialises the plain map from toHashMap, so nested maps and arrays become
            // nested JSON.
            return objectMapper.writeValueAsString(object.toHashMap());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return "{}"; // Return a valid empty JSON object in case of an error
        }
    }
}
