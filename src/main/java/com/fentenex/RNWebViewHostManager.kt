/*
 * A view manager that registers the native component "RNWebViewHost" and creates a new
 * WebViewHostView for each instance JavaScript mounts. The backgroundColor and style props are
 * accepted but their values are ignored.
 */
package com.fentenex

import com.facebook.react.module.annotations.ReactModule
import app.mellator.WebViewHostView
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = RNWebViewHostManager.REACT_CLASS)
class RNWebViewHostManager : SimpleViewManager<WebViewHostView>() {
    companion object {
        const val REACT_CLASS = "RNWebViewHost"
    }

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): WebViewHostView {
        return WebViewHostView(reactContext)
    }

    /**
     * The color string never reaches the view.
     */
    @ReactProp(name = "backgroundColor")
    fun setBackgroundColor(view: WebViewHostView, color: String?) {
        // No-op
    }

    @ReactProp(name = "style")
    fun setStyle(view: WebViewHostView, style: Int?) {
        // No-op
    }
}
