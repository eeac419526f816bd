package com.fentenex

import moduleannotation.ReactModuleAnnotation
import app.mellator.WebViewHostView
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.SimpleViewManager
import viewprops.ReactProp

/**
 * The annotation and getName both use REACT_CLASS, so JS sees one view name.
 */
@ReactModuleAnnotation(name = RNWebViewHostManager.REACT_CLASS)
class RNWebViewHostManager : SimpleViewManager<WebViewHostView>() {
    companion object {
        const val REACT_CLASS = "RNWebViewHost"
    }

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): WebViewHostView {
        return WebViewHostView(reactContext)
    }

    /**
     * Declared so JS can pass this prop; the value is ignored.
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
