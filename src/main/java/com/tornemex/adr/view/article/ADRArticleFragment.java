/*
 * Shows one article, chosen by the uuid in the fragment arguments, inside a JavaScript-enabled
 * WebView. An async task loads the article HTML, which is placed in the WebView with the article
 * folder as its base URL. When the page finishes, preference and interface scripts are injected
 * and the progress bar is hidden. Script calls on "AndroidInterface" either open the media zoom
 * activity or ask the host to toggle its menus. A next-article banner is shown at start, hidden on
 * scroll and slid back up when the bottom is reached. Preference changes are observed only between
 * onResume and onPause, and they re-inject the preference script.
 */
package com.tornemex.adr.view.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tornemex.adr.ADRManager;
import com.tornemex.adr.R;
import com.tornemex.adr.core.article.ADRArticle;
import com.tornemex.adr.core.article.ADRMedia;
import com.tornemex.adr.core.article.ARRLoadArticleAsyncTask;
import com.tornemex.adr.core.preference.ADRPreferencesManager;
import com.tornemex.adr.utils.WeakObserver;
import com.tornemex.adr.view.article.image_screen.ADRMediaZoomActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADRArticleFragment extends Fragment implements Observer {
	/**
	 * Argument key read in onCreate; without it articleUuid stays null.
	 */
	public static final String BUNDLE_ARTICLE_UUID = "Article_uuid";

	ProgressBar progressBar;
	CustomWebView webView;
	private ADRNextArticleView nextArticleView;

	private String articleUuid;
	/**
	 * Held weakly and set only when the host context implements the listener; every callback
	 * checks it for null first.
	 */
	private WeakReference<ArticleFragmentListener> listenerRef;


	/**
	 * Built once in onCreate. It is added to the preferences manager in onResume and removed in
	 * onPause, so preference changes only reach a resumed fragment.
	 */
	private WeakObserver preferencesObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = this.getArguments();
		if (b != null) {
			articleUuid = b.getString(BUNDLE_ARTICLE_UUID);
		}

		preferencesObserver = new WeakObserver(this, ADRPreferencesManager.Singleton.get());
	}

	/**
	 * Implemented by the host context; the fragment calls it for menu toggling, hiding menus and
	 * moving to the next article.
	 */
	interface ArticleFragmentListener {
		void onArticleFragmentShouldToggleMenus();
		void onArticleFragmentShouldPresentNextArticle();
		void onArticleFragmentShouldHideMenus();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ArticleFragmentListener) {
			listenerRef = new WeakReference<ArticleFragmentListener>((ArticleFragmentListener) context);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.adaptive_adr_article_reading_page, container, false);

		webView = contentView.findViewById(R.id.article_webview);
		progressBar = contentView.findViewById(R.id.article_progress);
		Drawable progressDrawable = progressBar.getIndeterminateDrawable();
		progressDrawable.setColorFilter(ADRManager.Singleton.get().getDesignParameter().getThirdColorInt(), PorterDuff.Mode.SRC_IN);

		// Hardware layer from KitKat on; older versions render the WebView in software.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setBackgroundColor(0xFFFFFFFF);
		webView.getSettings().setUseWideViewPort(true);
		// The value is fixed to true, so content, file and file-URL access are always enabled for
		// pages loaded from the local article folder.
		boolean allowFileAccess = true;
		webView.getSettings().setAllowContentAccess(allowFileAccess);
		webView.getSettings().setAllowFileAccess(allowFileAccess);

		if (allowFileAccess) {
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}

		// Needed both for the injected preference scripts and for the AndroidInterface calls back
		// into this fragment.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(ADRPreferencesManager.Singleton.get().getCurrentTemplate().getBackgroundColor());
		// The scroll callbacks hide the banner with a slide-down when it is visible. A plain hide
		// is used when no context is available. didScroll does nothing at all when no listener is
		// attached.
		webView.scrollListener = new CustomWebView.CustomWebViewScrollListener() {
			@Override
			public final void didScroll() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onArticleFragmentShouldHideMenus();
					if (nextArticleView.getVisibility() == View.VISIBLE) {
						Context context = getContext();
						if (context != null) {
							Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.adr_next_article_slide_down);
							nextArticleView.setVisibility(View.GONE);
							nextArticleView.startAnimation(animation);
						} else {
							nextArticleView.setVisibility(View.GONE);
						}

					} else {
						nextArticleView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public final void onWebViewLeftBottom() {

				if (nextArticleView.getVisibility() == View.VISIBLE) {
					Context context = getContext();
					if (context != null) {
						Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.adr_next_article_slide_down);
						nextArticleView.setVisibility(View.GONE);
						nextArticleView.startAnimation(animation);
					} else {
						nextArticleView.setVisibility(View.GONE);
					}

				} else {
					nextArticleView.setVisibility(View.GONE);
				}
			}

			@Override
			public final void onWebViewBottomReached()
			{
				// Reaching the bottom brings the banner back with the slide-up animation.
				updateNextArticle(true);
			}
		};

		webView.setWebViewClient(new WebViewClient() {
			@Override public void onPageFinished(WebView webview, String url) {
				super.onPageFinished(webview, url);
				// In case of template change some JS content can be overriden in the HTML. With
				//  the injection we try to read again the preferences (overriding preferences without reloading).
				loadPreferences(true);

			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// The interface is registered again each time a page starts loading, as well as
				// once before the first load.
				setupJavascriptInterface();
			}
		});

		this.nextArticleView = contentView.findViewById(R.id.article_next_article);
		nextArticleView.setVisibility(View.GONE);
		nextArticleView.setClickListener(new ADRNextArticleView.ADRNextArticleViewOnClickListener() {
			@Override
			public final void onNextArticleViewClick() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onArticleFragmentShouldPresentNextArticle();
				}

			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging is on only when the app is built as debuggable.
			webView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		setupJavascriptInterface();

		String inputString = articleUuid;

		progressBar.setVisibility(View.VISIBLE);
		// On success the progress bar stays visible until loadPreferences(true) hides it after
		// onPageFinished. On failure it is hidden at once and the WebView stays empty.
		new ARRLoadArticleAsyncTask(new ARRLoadArticleAsyncTask.Listener() {
			@Override
			public final void onArticleLoaded(String content) {
				webView.loadDataWithBaseURL(
						ADRManager.getArticleDocument().getHtmlAbsoluteFolderPath(),
						content,
						"text/html; charset=utf-8",
						"UTF-8",
						null);
			}
			@Override
			public final void onArticleLoadFailure() {
				Log.e(getClass().getName(), "Could not load article");
				progressBar.setVisibility(View.GONE);
			}
		}).execute(inputString);

		// Without animation this shows the banner immediately whenever a next article exists; the
		// first scroll hides it.
		updateNextArticle(false);

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ADRPreferencesManager.Singleton.get().addObserver(preferencesObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		ADRPreferencesManager.Singleton.get().deleteObserver(preferencesObserver);
	}

	private void setupJavascriptInterface() {
		webView.addJavascriptInterface(new Object() {
		// Identical events from the page are ignored by comparing timestamps. A missing timestamp
		// reads as 0 through optLong, so two events without one count as duplicates.
		long lastTimestamp = -1;
		@JavascriptInterface
		public final void mediaClicked(String json) {

			Log.i("TEST", "media was clicked in article");
			if (json == null) {
				Log.i("TEST", "Json empty");
				return;
			}
			JSONObject jsonObject = null;
			try
			{
				jsonObject = new JSONObject(json);
				String type = jsonObject.optString("type");
				long timestamp = jsonObject.optLong("timestamp");
				// Acts only on a "media-clicked" type, matched case-insensitively, with a
				// timestamp different from the last one handled.
				if (lastTimestamp != timestamp && type != null && type.equalsIgnoreCase("media-clicked")) {
					lastTimestamp = timestamp;
					// Defaults to the first media when the page sends no index.
					int selectedIndex = jsonObject.optInt("selectedIndex", 0);
					JSONArray mediaListArray = jsonObject.optJSONArray("mediaList");
					if (mediaListArray != null) {
						ArrayList<ADRMedia> mediaList = new ArrayList<ADRMedia>();
						// Entries that are not JSON objects are skipped, so mediaList can be
						// shorter than the array sent by the page.
						for (int i = 0; i < mediaListArray.length(); ++i) {
							Object value = mediaListArray.get(i);
							if (value instanceof JSONObject) {
								ADRMedia media = new ADRMedia((JSONObject) value);
								mediaList.add(media);
							}
						}
						Activity activity = ADRArticleFragment.this.getActivity();

						if (activity != null) {
							Intent intent = new Intent(activity, ADRMediaZoomActivity.class);
							// SINGLE_TOP stops a second zoom activity being stacked on one already
							// at the top.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("ADR_MEDIA_INDEX_KEY", selectedIndex);
							intent.putExtra("ADR_MEDIAS_KEY", mediaList);
							activity.startActivity(intent);
						} else {
							Log.d(this.getClass().getName(), "Could not launch media activity because no activity context was found");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			}

			@JavascriptInterface
			public final void clickedOutsideMedia() {
				if (listenerRef != null && listenerRef.get() != null) {
					listenerRef.get().onArticleFragmentShouldToggleMenus();
				}
			}
		}, "AndroidInterface");
	}

	@Override
	public void update(Observable observable, Object data) {
		loadPreferences(false);
		webView.setBackgroundColor(ADRPreferencesManager.Singleton.get().getCurrentTemplate().getBackgroundColor());
	}



	/**
	 * From KitKat on, the preference script runs first and the interface script runs in its result
	 * callback, so the interface sees the new preferences. The progress bar is hidden through post
	 * because that callback does the UI work. Older versions push both scripts as javascript: URLs
	 * and never hide the progress bar here.
	 */
	private void loadPreferences(final boolean loadInterface) {
		final String javascriptPreferences = ADRPreferencesManager.Singleton.get().getJavascriptPreferences();
		final String webviewInterfaceJavascript = ADRPreferencesManager.Singleton.get().getWebviewInterfaceJavascript();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			webView.evaluateJavascript(javascriptPreferences, new ValueCallback() {
				@Override
				public final void onReceiveValue(Object value) {
					if (loadInterface) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							webView.evaluateJavascript(webviewInterfaceJavascript, null);
						}
						progressBar.post(new Runnable() {
							@Override
							public final void run() {
								progressBar.setVisibility(View.GONE);
							}
						});
					}
				}
			});
		} else {
			Log.v("TEST", "load preferences in Js");
			webView.loadUrl("javascript:" + javascriptPreferences);
			if (loadInterface) {

				webView.loadUrl("javascript:" + webviewInterfaceJavascript);
			}
		}
	}



	/**
	 * The banner is filled and shown when a next article exists, and hidden otherwise. It slides
	 * up only when animate is true and the banner is currently gone. In every other case it is
	 * just made visible.
	 */
	private void updateNextArticle(boolean animate) {
		ADRArticle nextArticle = ADRManager.getArticleDocument().articleAfterGuid(articleUuid, false, false);

		if (nextArticle != null) {

			nextArticleView.setupWithArticle(nextArticle);

			if (animate && nextArticleView.getVisibility() == View.GONE) {
				nextArticleView.setVisibility(View.VISIBLE);
				Context context = getContext();
				if (context != null) {
					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.adr_next_article_slide_up);
					nextArticleView.startAnimation(animation);
				}

			} else {
				nextArticleView.setVisibility(View.VISIBLE);
			}
		} else {
			nextArticleView.setVisibility(View.GONE);
		}
	}
}
