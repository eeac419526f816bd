/*
 * Lets JavaScript push new widget data. updateWidgetInfo serializes the map to JSON, stores it
 * under one fixed key in a private SharedPreferences file, and then broadcasts an update to
 * MyWidgetProvider for each widget id it currently has. Each call replaces the previous stored
 * data, and the data is already saved when the broadcast goes out.
 */
package com.galterio.cagapp3;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class UpdateWidgetModule extends ReactContextBaseJavaModule {
    public static final String PREFS_WIDGET_NAME = "PREFS_WIDGET_NAME";
    public static final String WIDGET_INFO = "WIDGET_INFO";

    public UpdateWidgetModule(ReactApplicationContext context) {
        super(context);
    }


    @NonNull
    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks callers on
        // the JavaScript side.
        return "UpdateWidgetModule";
    }

    private String convertObjectToJsonString(ReadableMap object) {
        ObjectMapper objectMapper = new ObjectMapper();
        // If Jackson cannot serialize the map, the stack trace is printed and "{}" is stored
        // instead, so the previous data is still overwritten.
        String jsonString = "{}";
        try {
            jsonString = objectMapper.writeValueAsString(object.toHashMap());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonString;
    }


    public void saveObjectToLocalStorage(String key, ReadableMap obj) {
        SharedPreferences.Editor editor = getReactApplicationContext()
                .getSharedPreferences(PREFS_WIDGET_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, convertObjectToJsonString(obj));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads in this process see the new value even before the write finishes.
        editor.apply();
    }

    @ReactMethod
    public void updateWidgetInfo(ReadableMap newInfo) {
        Intent intent = new Intent(getReactApplicationContext(), MyWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        saveObjectToLocalStorage(WIDGET_INFO, newInfo);

        // The ids are fetched on every call, so widgets placed or removed since the last update
        // are covered; the broadcast is sent whatever the array holds.
        int[] ids = AppWidgetManager.getInstance(getReactApplicationContext())
                .getAppWidgetIds(new ComponentName(getReactApplicationContext(), MyWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        getReactApplicationContext().sendBroadcast(intent);
    }
}
