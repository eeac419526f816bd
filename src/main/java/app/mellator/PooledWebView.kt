/*
 * Implements a WebView tied to a pool key that reports page activity to React Native JavaScript as
 * device events, each map carrying that key. The chrome client forwards console output and
 * progress. The view client reports load, HTTP, SSL and auth events, blocks navigation outside an
 * origin whitelist and captures a bitmap when a page first becomes visible. Injected scripts send
 * page messages through the NativeBridge interface, which re-emits them as WebViewCommand events.
 * Callers set the public flags, credentials, whitelist and listener, and the client reads them at
 * each callback.
 */
package app.mellator

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.fentenex.MellaTorManagerModule

import org.json.JSONObject

class PooledWebView(
  context: Context,
  private val reactContext: ReactApplicationContext,
  val pooledKey: String
) : WebView(context) {

  // ---------------------------
  // Feature flags / handlers
  // ---------------------------
  private var loggingEnabled: Boolean = false
  /**
   * Read only in onPageFinished, so turning it on takes effect from the next finished page.
   */
  var enableScrollBridge: Boolean = false

  // Basic/HTTP auth
  var enableAuth: Boolean = false
  var staticAuthUser: String? = null
  var staticAuthPass: String? = null
  /**
   * Holds the latest challenge that was passed to JS, and a newer challenge replaces it; this
   * class never answers a stored handler itself.
   */
  var pendingAuthHandler: HttpAuthHandler? = null

  // Hooks
  var onPageFinishedListener: ((String) -> Unit)? = null

  // Origin whitelist patterns; '*' matches any characters. Examples: "https://example.com", "*.example.com"
  var originWhitelist: List<String>? = null
  /**
   * The callback gets the result as a JSON-encoded string, so a JavaScript string comes back
   * quoted and undefined comes back as "null".
   */
  fun evaluateScript(js: String, cb: ((String?) -> Unit)?) =
  evaluateJavascript(js) { value ->
    cb?.invoke(value)
  }

/**
 * progress runs from 0 to 100, so 92 counts as complete while 89 does not.
 */
fun isProgressComplete(): Boolean = progress >= 90

  // ---------------------------
  // Injected scripts
  // ---------------------------
  private val bridgeScript = """
    (function(){
      if (!window.ReactNativeWebView) window.ReactNativeWebView = {};
      if (typeof window.ReactNativeWebView.postMessage !== 'function') {
        window.ReactNativeWebView.postMessage = function(m){
          try { NativeBridge.postMessage(m); } catch(e){}
        };
      }
    })();
  """.trimIndent()

  /**
   * Each pushState or replaceState still runs the original and then posts a historyStateChanged
   * message. A pushState within 100 ms of a popstate at the same URL is marked isDuplicate, which
   * postMessage drops. Each popstate also fires a synthetic pageshow event 16 ms later.
   */
  private val historyScript = """
    (function(history) {
      var pushState = history.pushState;
      var replaceState = history.replaceState;
      var lastPopstateTime = 0;
      var lastPopstateURL = '';
      
      history.pushState = function() {
        pushState.apply(history, arguments);
        var now = Date.now();
        var url = location.href;
        var isDuplicate = (now - lastPopstateTime < 100) && (url === lastPopstateURL);
        try {
          NativeBridge.postMessage(JSON.stringify({
            type:'historyStateChanged', 
            method:'pushState', 
            url:url,
            isDuplicate: isDuplicate
          }));
        } catch(e){}
      };
      history.replaceState = function() {
        replaceState.apply(history, arguments);
        try {
          NativeBridge.postMessage(JSON.stringify({
            type:'historyStateChanged', 
            method:'replaceState', 
            url:location.href
          }));
        } catch(e){}
      };
      window.addEventListener('popstate', function(event) {
        lastPopstateTime = Date.now();
        lastPopstateURL = location.href;
        try {
          NativeBridge.postMessage(JSON.stringify({
            type:'historyStateChanged', 
            method:'popstate', 
            url:location.href
          }));
        } catch(e){}
        
        setTimeout(function() {
          if (typeof window.dispatchEvent === 'function') {
            try {
              window.dispatchEvent(new Event('pageshow'));
            } catch(e) {}
          }
        }, 16);
      });
    })(window.history);
  """.trimIndent()

  /**
   * A window flag makes repeated injection add only one listener. A position is checked once per
   * animation frame, taken when it moved at least 8 px, and sent at most every 80 ms; lastY
   * advances even when the 80 ms gate drops the message. Example: innerHeight 800, scrollHeight
   * 2000 and y 1199 give 1999 ≥ 1998, so atBottom is true. It posts through
   * window.ReactNativeWebView, so bridgeScript must run first.
   */
  private val scrollScript = """
    (function(){
      if (window.__RN_SCROLL_BRIDGE__) return;
      window.__RN_SCROLL_BRIDGE__ = true;
      var lastY=-1,lastEmit=0,pending=false; var RAF=requestAnimationFrame||function(cb){return setTimeout(cb,16)};
      function emit(y){ var now=Date.now(); if(now-lastEmit<80) return; lastEmit=now; var h=innerHeight||0; var doc=document.scrollingElement||document.documentElement; var max=doc?doc.scrollHeight:0; var atTop=y<=2; var atBottom=max>0 && (y+h)>=(max-2); var msg=JSON.stringify({type:'scroll', y:y, atTop:atTop, atBottom:atBottom}); try{ if(window.ReactNativeWebView && window.ReactNativeWebView.postMessage){ window.ReactNativeWebView.postMessage(msg);} }catch(e){} }
      function tick(){ pending=false; var y=scrollY||pageYOffset||0; if(lastY<0 || Math.abs(y-lastY)>=8){ emit(y); lastY=y; } }
      function schedule(){ if(pending) return; pending=true; RAF(tick); }
      addEventListener('scroll', schedule, {passive:true}); setTimeout(schedule,0);
    })();
  """.trimIndent()

  init {
    // Remote debugging of page contents is on only in debuggable builds; the setting is
    // process-wide, so it affects every WebView in the app.
    WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    settings.databaseEnabled = true
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.loadsImagesAutomatically = true
    settings.blockNetworkImage = false
    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    setBackgroundColor(Color.WHITE)
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // The view starts fully transparent, and nothing in this class raises alpha.
    alpha = 0f

    isFocusable = true
    isFocusableInTouchMode = true
    isNestedScrollingEnabled = true

    // Progress & console logs -> forwarded to JS
    webChromeClient = object : WebChromeClient() {
      // Every console message is emitted to JS; loggingEnabled only adds a logcat line.
      override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.let { msg ->
          val map = Arguments.createMap().apply {
            putString("key", pooledKey)
            putString("message", msg.message())
            putString("sourceId", msg.sourceId())
            putInt("lineNumber", msg.lineNumber())
            putString("level", msg.messageLevel().name)
          }
          if (loggingEnabled) Log.d("PooledWebView", "console[${msg.messageLevel()}] ${msg.message()} @${msg.sourceId()}:${msg.lineNumber()}")
          reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("WebViewConsole", map)
        }
        return super.onConsoleMessage(consoleMessage)
      }

      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        val map = Arguments.createMap().apply {
          putString("key", pooledKey)
          // WebView reports 0 to 100, sent here as a fraction, so 45 becomes 0.45.
          putDouble("progress", newProgress / 100.0)
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("WebViewProgress", map)
      }
    }

    // JS bridge
    addJavascriptInterface(object {
      // WebView calls this on a background thread, which is why the listener call below is posted
      // to the main looper.
      @JavascriptInterface
      fun postMessage(msg: String) {
        // A message that is not valid JSON lands in the empty catch and is still forwarded
        // unchanged below.
        try {
          val data = JSONObject(msg)
          if (data.optString("type", "") == "historyStateChanged") {
            val method = data.optString("method", "")
            val isDuplicate = data.optBoolean("isDuplicate", false)
            // A pushState right after popstate to the same URL is dropped entirely
            if (method == "pushState" && isDuplicate) return

            // A kept history change counts as a finished page 50 ms later, so in-page navigations
            // reach onPageFinishedListener too.
            Handler(Looper.getMainLooper()).postDelayed({
              onPageFinishedListener?.invoke(pooledKey)
            }, 50)
          }

        } catch (e: Exception) {}
        // Every message not dropped above is emitted with the raw string as payload, history and
        // scroll messages included.
        val map = Arguments.createMap().apply {
          putString("key", pooledKey)
          putString("payload", msg)
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("WebViewCommand", map)
      }
    }, "NativeBridge")

    // WebViewClient with enhanced callbacks + basic auth + origin whitelist
    webViewClient = object : WebViewClient() {
      override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        handleCommitVisible()
        // The bitmap, possibly null, goes to the manager module's storeSnapshot; if that module is
        // not registered, the ?. skips the call.
        reactContext.getNativeModule(MellaTorManagerModule::class.java)?.storeSnapshot(pooledKey, captureSnapshot())
      }

      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (loggingEnabled) Log.d("PooledWebView", "onPageStarted key=$pooledKey url=$url")
        super.onPageStarted(view, url, favicon)

      }

      // Scripts are injected after every finished load because each new document starts without
      // them; bridgeScript goes first because scrollScript posts through the object it defines.
      override fun onPageFinished(view: WebView, url: String) {
        view.evaluateJavascript(bridgeScript, null)
        view.evaluateJavascript(historyScript, null)
        if (enableScrollBridge) view.evaluateJavascript(scrollScript, null)
        onPageFinishedListener?.invoke(pooledKey)
      }

      override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Subresource failures are reported too, with their own type so JS can tell them from a
        // failed page; code is -1 when WebView passes no error.
        val req = request ?: return
        val map = Arguments.createMap().apply {
          putString("key", pooledKey)
          putString("type", if (req.isForMainFrame) "receivedError" else "receivedError-subresource")
          putString("url", req.url?.toString() ?: "")
          putInt("code", error?.errorCode ?: -1)
          putString("description", error?.description?.toString() ?: "Unknown error")
        }

        Log.e("PooledWebView", "onReceivedError key=$pooledKey mainFrame=${req.isForMainFrame} code=${error?.errorCode} url=${req.url} desc=${error?.description}")

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("WebViewError", map)
      }

      override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        val req = request ?: return
        // Unlike onReceivedError, status errors for subresources are ignored here.
        if (!req.isForMainFrame) return
        val map = Arguments.createMap().apply {
          putString("key", pooledKey)
          putString("type", "httpError")
          putString("url", req.url?.toString() ?: "")
          putInt("code", errorResponse?.statusCode ?: -1)
          putString("description", errorResponse?.reasonPhrase ?: "HTTP error")
        }
        Log.e("PooledWebView", "onReceivedHttpError key=$pooledKey code=${errorResponse?.statusCode} url=${req.url}")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("WebViewError", map)
      }

      override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The default handler cancels the load, so this event reports an error that has already
        // stopped the page.
        super.onReceivedSslError(view, handler, error)
        val map = Arguments.createMap().apply {
          putString("key", pooledKey)
          putString("type", "sslError")
          putString("url", error?.url ?: "")
          putInt("code", error?.primaryError ?: -1)
          putString("description", "SSL error")
        }
        Log.e("PooledWebView", "onReceivedSslError key=$pooledKey url=${error?.url} code=${error?.primaryError}")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("WebViewError", map)
      }

      // Basic/HTTP auth
      override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        if (!enableAuth || handler == null) {
          super.onReceivedHttpAuthRequest(view, handler, host, realm)
          return
        }
        // Static credentials apply only when both are non-empty and the handler permits username
        // and password use; otherwise the challenge goes to JS.
        if (!staticAuthUser.isNullOrEmpty() && !staticAuthPass.isNullOrEmpty() && handler.useHttpAuthUsernamePassword()) {
          handler.proceed(staticAuthUser, staticAuthPass)
          return
        }

        // Stored before emitting so a reply from JS can find it; previousFailureCount is always
        // sent as 0.
        pendingAuthHandler = handler

        val map = Arguments.createMap().apply {
          putString("key", pooledKey)
          putString("host", host ?: "")
          putString("realm", realm ?: "")
          putInt("previousFailureCount", 0)
        }
        if (loggingEnabled) Log.w("PooledWebView", "onReceivedHttpAuthRequest key=$pooledKey host=$host realm=$realm enableAuth=$enableAuth")
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("WebViewAuthChallenge", map)
      }

      // Origin whitelist
      override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets WebView load the URL itself; a request without a URL is always
        // allowed.
        val url = request?.url?.toString() ?: return false
        val whitelist = originWhitelist
        // A null whitelist allows everything, while an empty list blocks every navigation because
        // any() on an empty list is false.
        if (whitelist != null) {
          val allowed = whitelist.any { pattern -> matchesOrigin(url, pattern) }
          if (!allowed) {
            if (loggingEnabled) Log.d("PooledWebView", "Blocked URL not in whitelist: $url")
            val map = Arguments.createMap().apply {
              putString("key", pooledKey)
              putString("url", url)
              putString("reason", "originWhitelist")
            }
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
              .emit("WebViewNavigationBlocked", map)
            // true cancels the load in this WebView; JS learns of it only through
            // WebViewNavigationBlocked.
            return true
          }
        }
        return false
      }
    }
  }

  private fun matchesOrigin(url: String, pattern: String): Boolean {
    var regex = pattern
      .replace(".", "\\.")
      .replace("*", ".*")
    if (!regex.startsWith("^")) regex = "^$regex"
    if (!regex.endsWith("$")) regex = "$regex$"
    return try { Regex(regex).containsMatchIn(originOf(url)) } catch (e: Exception) { false }
  }

  private fun originOf(url: String): String {
    val uri = try { Uri.parse(url) } catch (e: Exception) { return url }
    val scheme = uri.scheme ?: return url
    if (uri.isOpaque) return url
    val host = uri.host ?: return "$scheme://"
    return if (uri.port != -1) "$scheme://$host:${uri.port}" else "$scheme://$host"
  }

  private fun handleCommitVisible() {
    // Hook for snapshots or final paint measurement; currently does nothing.
  }

  /**
   * An ARGB_8888 bitmap takes four bytes per pixel, so 1080×1920 needs 8,294,400 bytes. Returns
   * null before layout gives a non-zero size, or when allocation or drawing throws, out-of-memory
   * errors included.
   */
  fun captureSnapshot(): Bitmap? {
    return try {
      if (width > 0 && height > 0) {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        draw(canvas)
        bmp
      } else null
    } catch (e: Throwable) {
      null
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
  }
}
