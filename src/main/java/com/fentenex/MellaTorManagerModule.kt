/*
 * A React Native bridge module that keeps up to three Android WebViews in a least-recently-used
 * pool keyed by string, loads pages into them, and shows them inside `WebViewHostView` containers
 * found by React view tag. Most bridge methods post their work to the main looper, where the pool,
 * the key-to-host map, the per-key snapshot bitmaps and `oldestKey` are read and changed. A show
 * call first gets or creates the pooled view, then retries attaching it until its host exists and
 * has a size. Pool eviction destroys the evicted view and records its key so the next creation
 * path can recycle its snapshot. Navigation changes are reported to JavaScript as
 * `WebViewNavState` events.
 */
package com.fentenex

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.mellator.PooledWebView
import app.mellator.WebViewHostView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.UIManagerHelper

@ReactModule(name = MellaTorManagerModule.NAME)
class MellaTorManagerModule(private val reactCtx: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactCtx) {

  /**
   * Gates the debug logging throughout the module; with `false` only the attach-failure error is
   * logged.
   */
  private var VERBOSE = false
  /**
   * Set inside `removeEldestEntry` to the key just evicted, and cleared by the creation paths once
   * that key's snapshot bitmap is recycled.
   */
  private var oldestKey: String? = null

  override fun getName(): String = NAME

  /**
   * Handler on the main looper, so queued WebView and view-tree work runs on the UI thread.
   */
  private val main = Handler(Looper.getMainLooper())

  /**
   * Access-ordered map (third argument `true`): each get or put moves the key to the tail, so the
   * head is the least recently used view.
   */
  private val pool = object: LinkedHashMap<String, PooledWebView>(8, 0.75f, true) {
    private val maxEntries = 3
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PooledWebView>?): Boolean {
      // Eviction happens only when a put makes the size exceed 3. Example: put A, B, C, read A,
      // put D; B is now the head and is evicted.
      val remove = size > maxEntries
      if (remove) {
        oldestKey = eldest?.key
        // The evicted view is detached from its host and destroyed here, while its snapshot bitmap
        // stays in `lastBitmapByKey` until a creation path consumes `oldestKey`.
        eldest?.let { e ->
          hostByKey.remove(e.key)?.removeAllViews()
          // Errors from stopping or destroying a WebView are swallowed so eviction always
          // completes.
          try { e.value.stopLoading(); e.value.destroy() } catch (_: Throwable) {}
        }
      }
      return remove
    }
  }

  /**
   * Key to the host container the view is currently attached in; entries exist only while
   * attached.
   */
  private val hostByKey = mutableMapOf<String, WebViewHostView>()

  @Suppress("unused")
  @ReactMethod
  fun provideHttpAuth(key: String, username: String, password: String) {
    // Each `pool[key]` read also counts as an access and refreshes the view's place in the LRU
    // order.
    main.post {
      pool[key]?.pendingAuthHandler?.proceed(username, password)
      // The handler is cleared after use so a later call for the same key does nothing instead of
      // answering the same challenge again.
      pool[key]?.pendingAuthHandler = null
    }
  }

  @Suppress("unused")
  @ReactMethod
  fun cancelHttpAuth(key: String) {
    main.post {
      pool[key]?.pendingAuthHandler?.cancel()
      pool[key]?.pendingAuthHandler = null
    }
  }

  /**
   * Last snapshot bitmap per key; bitmaps are recycled when replaced, destroyed or evicted.
   */
  private val lastBitmapByKey = mutableMapOf<String, Bitmap?>()
  fun storeSnapshot(key: String, bitmap: Bitmap?) {
    // Replacing a key's snapshot recycles the bitmap it held before.
    lastBitmapByKey[key]?.recycle()
    lastBitmapByKey[key] = bitmap
  }

  @ReactMethod
  fun showWebView(key: String, viewTag: Int, initialUrl: String?) {
    if (VERBOSE) {
      Log.d(TAG, "showWebView key=$key tag=$viewTag initialUrl=$initialUrl")
    }
    main.post {
      // Reuses the pooled view for the key if present, otherwise creates and loads one, then
      // retries attaching it to the host for `viewTag`.
      val wv = obtainWebView(key, initialUrl, enableScrollBridge = false)
      attachIntoHost(key, viewTag, wv)
    }
  }

  @ReactMethod
  fun showWebViewWithFlag(key: String, viewTag: Int, initialUrl: String?, enableScrollBridge: Boolean) {
    if (VERBOSE) {
      Log.d(TAG, "showWebViewWithFlag key=$key tag=$viewTag initialUrl=$initialUrl scroll=$enableScrollBridge")
    }
    main.post {
      val wv = obtainWebView(key, initialUrl, enableScrollBridge)
      attachIntoHost(key, viewTag, wv)
    }
  }

  @ReactMethod
  fun preloadWebView(key: String, url: String) {
    if (VERBOSE) {
      Log.d(TAG, "preloadWebView key=$key url=$url")
    }
    main.post {
      // Creates and starts loading a view without attaching it; does nothing if the key is already
      // pooled.
      warmWebView(key, url, enableScrollBridge = false)
    }
  }

  @ReactMethod
  fun preloadWebViewWithFlag(key: String, url: String, enableScrollBridge: Boolean) {
    if (VERBOSE) {
      Log.d(TAG, "preloadWebViewWithFlag key=$key url=$url scroll=$enableScrollBridge")
    }
    main.post {
      warmWebView(key, url, enableScrollBridge)
    }
  }

  @ReactMethod
  fun preloadWebViewWithOptions(key: String, url: String, enableScrollBridge: Boolean, enableAuth: Boolean, login: String?, password: String?, acceptedTypes: ReadableArray?) {
    main.post {
      warmWebViewWithOptions(key, url, enableScrollBridge, enableAuth, login, password, acceptedTypes)
    }
  }

  @ReactMethod
  fun hideWebView(key: String) {
    if (VERBOSE) {
      Log.d(TAG, "hideWebView key=$key")
    }
    main.post {
      // Only an attached key is hidden; the view stays in the pool with its page loaded, so a
      // later show reattaches it without reloading.
      val host = hostByKey[key] ?: return@post
      // Lookup also refreshes the entry's access order in the LRU pool
      @Suppress("UNUSED_VARIABLE")
      val wv = pool[key]
      host.removeAllViews()
      hostByKey.remove(key)
    }
  }

  @ReactMethod
  fun destroyWebView(key: String) {
    if (VERBOSE) {
      Log.d(TAG, "destroyWebView key=$key")
    }
    main.post {
      // An unknown key returns early, so no host or bitmap cleanup happens for it.
      val wv = pool.remove(key) ?: return@post
      hostByKey.remove(key)?.removeAllViews()
      try { wv.stopLoading(); wv.destroy() } catch (_: Throwable) {}
      lastBitmapByKey.remove(key)?.recycle()
    }
  }

  @ReactMethod
  fun listKeys(promise: Promise) {
    // Keys come out in access order, least recently used first.
    main.post { promise.resolve(Arguments.fromList(pool.keys.toList())) }
  }

  @ReactMethod fun evaluateJavaScript(key: String, js: String) {
    main.post {
      // Fire-and-forget: an unknown key is silently ignored and the result is dropped.
      pool[key]?.evaluateScript(js, null)
    }
  }

  @ReactMethod fun evaluateJavaScriptWithResult(key: String, js: String, promise: Promise) {
    main.post {
      val wv = pool[key] ?: return@post promise.reject("ENOENT", "No webview for key=$key")
      wv.evaluateScript(js) { res -> promise.resolve(res) }
    }
  }

  @ReactMethod
  fun evaluateJavaScriptWhenReady(key: String, js: String, promise: Promise) {
    // Polls page progress before evaluating; see `evalWhenReady` for the limits.
    main.post { evalWhenReady(key, js, promise, 0) }
  }

  @ReactMethod
  fun reload(key: String) {
    main.post { pool[key]?.reload() }
  }

  @ReactMethod
  fun canGoBack(key: String, promise: Promise) {
    // Resolves `false` when no view is pooled for the key.
    main.post { promise.resolve(pool[key]?.canGoBack() == true) }
  }

  @ReactMethod
  fun canGoForward(key: String, promise: Promise) {
    main.post { promise.resolve(pool[key]?.canGoForward() == true) }
  }

  @ReactMethod
  fun goBack(key: String) {
    main.post {
      pool[key]?.goBack()
      // The 100 ms delay gives the navigation time to update the history before it is reported.
      main.postDelayed({ emitNavState(key) }, 100)
    }
  }

  @ReactMethod
  fun goForward(key: String) {
    main.post {
      pool[key]?.goForward()
      main.postDelayed({ emitNavState(key) }, 100)
    }
  }

  @ReactMethod
  fun setAutomaticallyAdjustContentInsets(key: String, enabled: Boolean) {
    if (VERBOSE) Log.d(TAG, "setAutomaticallyAdjustContentInsets key=$key enabled=$enabled")
  }

  private fun obtainWebView(
    key: String,
    initialUrl: String?,
    enableScrollBridge: Boolean,
    enableAuth: Boolean = false,
    login: String? = null,
    password: String? = null,
    acceptedTypes: ReadableArray? = null
  ): PooledWebView {
    // An existing view keeps its current page; `initialUrl` is ignored and only its settings are
    // updated.
    pool[key]?.let {
      it.enableScrollBridge = enableScrollBridge
      it.enableAuth = enableAuth
      // Stored credentials are replaced only when both values are non-empty; otherwise the earlier
      // ones remain.
      if (!login.isNullOrEmpty() && !password.isNullOrEmpty()) {
        it.staticAuthUser = login
        it.staticAuthPass = password
      }
      if (acceptedTypes != null) {
        val wl = mutableListOf<String>()
        for (i in 0 until acceptedTypes.size()) {
          // Null array elements are skipped, so the whitelist only ever holds strings.
          acceptedTypes.getString(i)?.let(wl::add)
        }
        it.originWhitelist = wl
      }
      // Moves the reused key to the most-recent end so it is evicted last.
      touchKey(key)
      return it
    }

    ensureCapacityFor(key)

    var whitelist: MutableList<String>? = null
    if (acceptedTypes != null) {
      whitelist = mutableListOf()
      for (i in 0 until acceptedTypes.size()) {
        acceptedTypes.getString(i)?.let(whitelist::add)
      }
    }

    val wv = PooledWebView(reactCtx, reactCtx, key)
    wv.enableScrollBridge = enableScrollBridge
    wv.enableAuth = enableAuth
    wv.staticAuthUser = login
    wv.staticAuthPass = password
    wv.originWhitelist = whitelist
    wv.onPageFinishedListener = { k -> emitNavState(k) }
    // This put may evict the least recently used view, which sets `oldestKey`.
    pool[key] = wv

    val urlToLoad = when {
      // A null or empty URL falls back to loading the key string itself.
      !initialUrl.isNullOrEmpty() -> initialUrl
      else -> key
    }
    if (VERBOSE) {
      Log.d(TAG, "loadUrl start key=$key url=$urlToLoad whitelist=" + whitelist)
    }
    wv.loadUrl(urlToLoad)

    // Recycles the snapshot of the view evicted by the put above, if any.
    oldestKey?.let { k ->
      lastBitmapByKey.remove(k)?.recycle()
      oldestKey = null
    }
    return wv
  }

  private fun warmWebView(key: String, initialUrl: String?, enableScrollBridge: Boolean) {
    // Unlike `obtainWebView`, an already pooled key is left untouched, with no settings update and
    // no reload.
    if (pool.containsKey(key)) return
    ensureCapacityFor(key)
    val wv = PooledWebView(reactCtx, reactCtx, key)
    wv.enableScrollBridge = enableScrollBridge
    wv.onPageFinishedListener = { k -> emitNavState(k) }
    pool[key] = wv
    if (VERBOSE) {
      Log.d(TAG, "preload loadUrl key=$key url=$initialUrl")
    }
    // A null URL is loaded as the empty string.
    wv.loadUrl(initialUrl.orEmpty())
    oldestKey?.let { k ->
      lastBitmapByKey.remove(k)?.recycle()
      oldestKey = null
    }
  }

  private fun warmWebViewWithOptions(key: String, initialUrl: String?, enableScrollBridge: Boolean, enableAuth: Boolean, login: String?, password: String?, acceptedTypes: ReadableArray?) {
    if (pool.containsKey(key)) return
    ensureCapacityFor(key)
    var whitelist: MutableList<String>? = null
    if (acceptedTypes != null) {
      whitelist = mutableListOf()
      for (i in 0 until acceptedTypes.size()) {
        acceptedTypes.getString(i)?.let(whitelist::add)
      }
    }
    val wv = PooledWebView(reactCtx, reactCtx, key)
    wv.enableScrollBridge = enableScrollBridge
    wv.enableAuth = enableAuth
    // Credentials are stored as given, even when null or empty.
    wv.staticAuthUser = login
    wv.staticAuthPass = password
    wv.originWhitelist = whitelist
    wv.onPageFinishedListener = { k -> emitNavState(k) }
    pool[key] = wv
    if (VERBOSE) {
      Log.d(TAG, "preloadWithOptions loadUrl key=$key url=$initialUrl auth=$enableAuth whitelist=$whitelist")
    }
    wv.loadUrl(initialUrl.orEmpty())
    oldestKey?.let { k ->
      lastBitmapByKey.remove(k)?.recycle()
      oldestKey = null
    }
  }

  @ReactMethod
  fun showWebViewWithOptions(key: String, viewTag: Int, initialUrl: String?, enableScrollBridge: Boolean, enableAuth: Boolean, login: String?, password: String?, acceptedTypes: ReadableArray?) {
    if (VERBOSE) {
      Log.d(TAG, "showWebViewWithOptions key=$key tag=$viewTag initialUrl=$initialUrl scroll=$enableScrollBridge auth=$enableAuth")
    }
    main.post {
      val wv = obtainWebView(key, initialUrl, enableScrollBridge, enableAuth, login, password, acceptedTypes)
      attachIntoHost(key, viewTag, wv)
    }
  }

  companion object {
    const val NAME = "MellaTorManager"
    private const val TAG = "MellaTorMgr"
    private const val ENABLE_SNAPSHOTS = false
  }

  /**
   * Because the entry is removed first, the re-insert never grows the map beyond its earlier size,
   * so it cannot evict another view.
   */
  private fun touchKey(key: String) {
    val wv = pool[key] ?: return
    pool.remove(key)
    pool[key] = wv
  }

  private fun ensureCapacityFor(@Suppress("UNUSED_PARAMETER") key: String) {
    // No-op guard: LRU trimming handled by LinkedHashMap.removeEldestEntry
  }

  /**
   * Depth-first search that checks the root itself first and returns the first `WebViewHostView`
   * it meets.
   */
  private fun findHostInTree(root: View?): WebViewHostView? {
    if (root == null) return null
    if (root is WebViewHostView) return root
    if (root is ViewGroup) {
      for (i in 0 until root.childCount) {
        val found = findHostInTree(root.getChildAt(i))
        if (found != null) return found
      }
    }
    return null
  }

  private fun attachIntoHost(key: String, viewTag: Int, wv: PooledWebView, attempt: Int = 0) {
    // Gives up after 121 retries at 40 ms each, about 4.8 s, and emits `WebViewAttachFailed` with
    // the key and tag.
    if (attempt > 120) {
      Log.e(TAG, "attachIntoHost FAILED key=$key tag=$viewTag after attempts=$attempt")
      val p = Arguments.createMap().apply { putString("key", key); putInt("tag", viewTag) }
      reactCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("WebViewAttachFailed", p)
      return
    }
    // Logs the first attempt and every 15th one.
    if (VERBOSE && (attempt == 0 || attempt % 15 == 0)) {
      Log.d(TAG, "attachIntoHost attempt=$attempt key=$key tag=$viewTag")
    }
    var host: WebViewHostView? = null
    try {
      val uiManager = UIManagerHelper.getUIManagerForReactTag(reactCtx, viewTag)
      // Exceptions from resolving the tag are swallowed, so a tag that is not yet mounted counts
      // as not found and is retried.
      val resolved = uiManager?.resolveView(viewTag)
      host = findHostInTree(resolved)
      if (VERBOSE) {
        if (host != null) Log.d(TAG, "attachIntoHost via UIManager resolved host id=${host.id} size=${host.width}x${host.height}")
      }
    } catch (_: Throwable) { }

    if (host == null) {
      try {
        val activity = reactCtx.currentActivity
        val root = activity?.window?.decorView
        // Fallback lookup through the activity's view hierarchy, treating the React tag as a view
        // id.
        host = root?.findViewById(viewTag)
        if (VERBOSE && host != null) {
          Log.d(TAG, "attachIntoHost via decorView found host id=${host.id} size=${host.width}x${host.height}")
        }
      } catch (_: Throwable) { }
    }

    if (host == null) {
      main.postDelayed({ attachIntoHost(key, viewTag, wv, attempt + 1) }, 40L)
      return
    }
    if (VERBOSE) {
      Log.d(TAG, "attachIntoHost found host key=$key tag=$viewTag size=${host.width}x${host.height}")
    }
    performAttachIntoHost(host, key, wv)
  }

  private fun performAttachIntoHost(host: WebViewHostView, key: String, wv: PooledWebView) {
    // Returns early if the view is already attached to this host, so repeated show calls cause no
    // re-attach.
    if (hostByKey[key] == host && wv.parent === host) return
    // Waits, with no retry limit, until the host has been laid out with a non-zero size.
    if (host.width == 0 || host.height == 0) {
      if (VERBOSE) {
        Log.v(TAG, "performAttachIntoHost postpone for size key=$key")
      }
      host.post { performAttachIntoHost(host, key, wv) }
      return
    }
    actuallyAttach(host, key, wv)
  }

  private fun actuallyAttach(host: WebViewHostView, key: String, wv: PooledWebView) {
    if (hostByKey[key] == host && wv.parent === host) return
    host.setWebView(wv)
    // Resumes a view paused elsewhere; errors are ignored so attaching goes on.
    try { wv.onResume(); wv.resumeTimers() } catch (_: Throwable) { }
    wv.alpha = 1f
    hostByKey[key] = host
    if (VERBOSE) {
      Log.d(TAG, "actuallyAttach key=$key hostChildren=${host.childCount}")
    }
    host.clearSnapshot()
    // A view that has never been laid out is measured and laid out to exactly the host's size on
    // the host's next message-queue pass, if the host is sized by then.
    if (wv.width == 0 || wv.height == 0) {
      if (VERBOSE) Log.v(TAG, "layout webview key=$key hostSize=${host.width}x${host.height}")
      host.post {
        val w = host.width
        val h = host.height
        if (w > 0 && h > 0) {
          wv.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY)
          )
          wv.layout(0, 0, w, h)
          wv.invalidate()
        }
      }
    }
  }

  private fun evalWhenReady(key: String, js: String, promise: Promise, tries: Int) {
    val wv = pool[key] ?: return promise.reject("ENOENT", "No webview for key=$key")
    // Re-checks every 80 ms while the page is incomplete; after 61 delays, about 4.9 s, the script
    // runs anyway. A key evicted in the meantime rejects with `ENOENT`.
    if (tries <= 60 && !wv.isProgressComplete()) {
      main.postDelayed({ evalWhenReady(key, js, promise, tries + 1) }, 80)
      return
    }
    wv.evaluateScript(js) { res -> promise.resolve(res) }
  }

  private fun emitNavState(key: String) {
    // The view is captured before posting, so the event is still sent if the key is evicted in
    // between.
    val wv = pool[key] ?: return
    main.post {
      val params = Arguments.createMap().apply {
        putString("key", key)
        putBoolean("canGoBack", wv.canGoBack())
        putBoolean("canGoForward", wv.canGoForward())
        val hist = wv.copyBackForwardList()
        val curIndex = hist?.currentIndex ?: 0
        val size = hist?.size ?: 0
        putInt("backCount", curIndex)
        // Example: history of 5 entries at index 2 gives backCount 2 and forwardCount 2; an empty
        // or missing history gives 0 and 0.
        putInt("forwardCount", if (size > 0) size - curIndex - 1 else 0)
        // URL and title fall back from the current history item to the view's own value, then to
        // an empty string.
        putString("url", hist?.currentItem?.url ?: wv.url ?: "")
        putString("title", hist?.currentItem?.title ?: wv.title ?: "")
      }
      reactCtx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("WebViewNavState", params)
    }
  }
}
