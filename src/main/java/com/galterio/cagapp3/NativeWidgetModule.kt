/*
 * Lets JS push data to the home-screen widget. The map is saved as JSON in private shared
 * preferences under a fixed key, then an update broadcast carrying the ids of every placed
 * MyWidgetProvider widget is sent. Each call overwrites the previously stored value.
 */
package com.galterio.cagapp3

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper

@ReactModule(name = NativeWidgetModule.NAME)
class NativeWidgetModule(reactContext: ReactApplicationContext) : NativeWidgetSpec(reactContext) {
    companion object {
        const val NAME = "NativeWidget"
    }

    private val PREFS_WIDGET_NAME = "PREFS_WIDGET_NAME"
    private val WIDGET_INFO = "WIDGET_INFO"


    /**
     * Serialization failures fall back to "{}", so the stored value is always a JSON string, an
     * empty object at worst.
     */
    private fun convertObjectToJsonString(value: ReadableMap): String = try {
        ObjectMapper().writeValueAsString(value.toHashMap())
    } catch (e: JsonProcessingException) {
        e.printStackTrace()
        "{}"
    }

    override fun getName(): String {
        return NAME
    }

    fun saveObjectToLocalStorage(key: String?, data: ReadableMap) {
        val editor = reactApplicationContext.getSharedPreferences(PREFS_WIDGET_NAME, Context.MODE_PRIVATE).edit()
        editor.putString(key, convertObjectToJsonString(data))
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value when the broadcast below goes out.
        editor.apply()
    }

    override fun updateWidgetInfo(value: ReadableMap) {
        val intent = Intent(reactApplicationContext, MyWidgetProvider::class.java).apply {
            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            saveObjectToLocalStorage(WIDGET_INFO, value)

            val widgetManager = AppWidgetManager.getInstance(reactApplicationContext)
            val ids = widgetManager.getAppWidgetIds(
                ComponentName(reactApplicationContext, MyWidgetProvider::class.java)
            )
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        }

        reactApplicationContext.sendBroadcast(intent)
    }
}
