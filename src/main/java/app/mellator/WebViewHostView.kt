/*
 * Hosts one PooledWebView in a frame that fills its parent and can drop a snapshot image view;
 * attach and size changes are only logged.
 */
package app.mellator

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class WebViewHostView(context: Context) : FrameLayout(context) {
  private var snapshotView: ImageView? = null

  init {
    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    isFocusable = true
    isFocusableInTouchMode = true
    isNestedScrollingEnabled = true
  }

  /**
   * Does nothing when no snapshot view is held.
   */
  fun clearSnapshot() {
    snapshotView?.setImageDrawable(null)
    snapshotView?.let { removeView(it) }
    snapshotView = null
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    Log.d("RNWebViewHostView", "onAttached id=$id w=$width h=$height")
  }

  override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(w, h, oldW, oldH)
    Log.d("RNWebViewHostView", "onSizeChanged id=$id w=$w h=$h")
  }

  /**
   * Every child goes first, a snapshot view included; the WebView must not still have another
   * parent, since addView throws IllegalStateException for a view that already has one.
   */
  fun setWebView(wv: PooledWebView) {
    removeAllViews()
    addView(
      wv,
      LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    )
    Log.d("RNWebViewHostView", "setWebView childAdded w=${wv.width} h=${wv.height} hostW=$width hostH=$height id=$id")
  }
}
