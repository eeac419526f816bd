/*
 * A React Native bridge module, registered to JavaScript under NAME, that holds no state and
 * passes each call on to the MellaTorManagerModule found in the application context. The key
 * argument is handed through unchanged. Calls that return nothing do nothing when the manager is
 * missing. Promise-taking calls reject with "ENOENT" in that case, so the JavaScript caller still
 * gets an answer.
 */
package com.fentenex

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

class FenteNexModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return NAME
  }

  /**
   * The manager is looked up again on every call rather than kept in a field. It is null when the
   * context has no such module registered, and every caller below must handle that.
   */
  private fun mgr(): MellaTorManagerModule? = reactApplicationContext.getNativeModule(
    MellaTorManagerModule::class.java)

  // Preload/show/hide/destroy
  @ReactMethod
  fun preloadWebView(key: String, url: String) { mgr()?.preloadWebView(key, url) }

  @ReactMethod
  fun preloadWebViewWithFlag(key: String, url: String, useMellaTor: Boolean) {
    mgr()?.preloadWebViewWithFlag(key, url, useMellaTor)
  }

  @ReactMethod
  fun preloadWebViewWithOptions(
    key: String,
    url: String,
    allowForwardCache: Boolean,
    injectCookies: Boolean,
    customUserAgent: String?,
    userScript: String?,
    removeScript: ReadableArray?
  ) {
    // Arguments are passed by position. Several neighbours share a type (Boolean, String?), so a
    // swapped order would still compile but send the wrong values.
    mgr()?.preloadWebViewWithOptions(key, url, allowForwardCache, injectCookies, customUserAgent, userScript, removeScript)
  }

  @ReactMethod
  fun showWebView(key: String, viewTag: Int, visibility: String?) {
    mgr()?.showWebView(key, viewTag, visibility)
  }

  @ReactMethod
  fun showWebViewWithFlag(
    key: String,
    viewTag: Int,
    bridgingToWebPage: String?,
    usePoolingWebView: Boolean
  ) {
    mgr()?.showWebViewWithFlag(key, viewTag, bridgingToWebPage, usePoolingWebView)
  }

  @ReactMethod
  fun showWebViewWithOptions(
    key: String,
    viewTag: Int,
    bridgingToWebPage: String?,
    usePoolingWebView: Boolean,
    injectCookies: Boolean,
    customTitle: String?,
    injectLocalCookie: String?,
    customHeaders: ReadableArray?
  ) {
    // The eight arguments must follow the manager's parameter order exactly. The adjacent String?
    // and Boolean parameters would accept a swap without any compile error.
    mgr()?.showWebViewWithOptions(
      key,
      viewTag,
      bridgingToWebPage,
      usePoolingWebView,
      injectCookies,
      customTitle,
      injectLocalCookie,
      customHeaders
    )
  }

  @ReactMethod
  fun hideWebView(key: String) { mgr()?.hideWebView(key) }

  @ReactMethod
  fun listKeys(promise: Promise) {
    val module = mgr()
    // The promise must be settled on this path. Returning without rejecting would leave the
    // JavaScript await pending with no result.
    if (module == null) {
      promise.reject("ENOENT", "Manager not available")
      return
    }
    // From here on, the manager is responsible for resolving or rejecting the promise.
    module.listKeys(promise)
  }

  @ReactMethod
  fun destroyWebView(key: String) { mgr()?.destroyWebView(key) }

  // Navigation
  @ReactMethod
  fun canGoBack(key: String, promise: Promise) {
    val module = mgr()
    if (module == null) {
      promise.reject("ENOENT", "Manager not available")
      return
    }
    module.canGoBack(key, promise)
  }

  @ReactMethod
  fun canGoForward(key: String, promise: Promise) {
    val module = mgr()
    if (module == null) {
      promise.reject("ENOENT", "Manager not available")
      return
    }
    module.canGoForward(key, promise)
  }

  @ReactMethod
  fun goBack(key: String) { mgr()?.goBack(key) }

  @ReactMethod
  fun goForward(key: String) { mgr()?.goForward(key) }

  @ReactMethod
  fun reload(key: String) { mgr()?.reload(key) }

  // JS eval
  @ReactMethod
  fun evaluateJavaScript(key: String, js: String) { mgr()?.evaluateJavaScript(key, js) }

  @ReactMethod
  fun evaluateJavaScriptWhenReady(key: String, js: String, promise: Promise) {
    val module = mgr()
    // This uses the same guard as listKeys. Without a manager, no script runs and the promise is
    // rejected rather than left open.
    if (module == null) {
      promise.reject("ENOENT", "Manager not available")
      return
    }
    module.evaluateJavaScriptWhenReady(key, js, promise)
  }

  @ReactMethod
  fun evaluateJavaScriptWithResult(key: String, js: String, promise: Promise) {
    val module = mgr()
    if (module == null) {
      promise.reject("ENOENT", "Manager not available")
      return
    }
    module.evaluateJavaScriptWithResult(key, js, promise)
  }

  // HTTP auth
  @ReactMethod
  fun provideHttpAuth(key: String, username: String, password: String) { mgr()?.provideHttpAuth(key, username, password) }

  @ReactMethod
  fun cancelHttpAuth(key: String) { mgr()?.cancelHttpAuth(key) }

  companion object {
    /**
     * JavaScript finds this module under this string, so it must match the name the JavaScript
     * side requests.
     */
    const val NAME = "FenteNex"
  }
}
