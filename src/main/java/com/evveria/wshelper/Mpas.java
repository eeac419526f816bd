/*
 * Sends GET requests to two map webservices, route and overview coordinates, and passes the JSON
 * replies back to a WSListener. Each instance moves through NEW, RUNNING and COMPLETE: a call
 * while RUNNING sends nothing, and a call once COMPLETE replays the stored result. A failure
 * resets the instance to NEW so it can be retried. The response cache and cookie store are static
 * and shared by all instances, and cached replies are keyed by the full request URL. Authenticated
 * requests carry a Hawk Authorization header signed over the method, URL, port, media type and a
 * hash of the body.
 */
package com.evveria.wshelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.WWAsyncHttpClient;
import com.evveria.main.AppProperties;
import com.evveria.main.Application;
import com.fenrelio.sdk.R;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Arrays;

import net.jalg.hawkj.Algorithm;
import net.jalg.hawkj.HawkContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class Mpas {

	// constants
	public final static String SERVER_PREFIX = AppProperties.getWSHelperServerPrefix();

	// Mpas webservices
	public final static String WS_GET_OVERVIEW_POINTS = "get-overview-map-coordinate";
	/**
	 * handleCallback picks the listener method by testing whether the URL contains this string,
	 * and it tests this name before the overview name.
	 */
	public final static String WS_GET_ROUTE = "route";

	// STATIC MEMBERS
	private static final WSCache cache = new WSCache();
	/**
	 * The cookie store is persisted through the Application instance; its csrftoken cookie is
	 * copied into an X-CSRFToken header on each request.
	 */
	private static PersistentCookieStore cookieStore = new PersistentCookieStore(Application.getInstance());

	/** State of WSHelper instance. */
	private enum WSHelperState {
		/**
		 * A NEW instance sends a request; failures and exceptions also return the instance to this
		 * state.
		 */
		NEW,
		/**
		 * While RUNNING, sendRequest sends nothing and at most shows the loading dialog again.
		 */
		RUNNING,
		/**
		 * Success never leaves COMPLETE, so after one successful fetch each later call replays the
		 * stored result.
		 */
		COMPLETE
	}

	// instance members
	private String tag = null;
	/**
	 * sendRequest overwrites these three fields before its state check, and the response handler
	 * reads them when the reply arrives. A call made while RUNNING therefore redirects the pending
	 * reply to the newest URL and listener.
	 */
	private String methodName = null;
	private String url = null;
	private WSListener callback = null;
	private ProgressDialog dialog = null;
	/**
	 * On replay, a stored array takes precedence over a stored object.
	 */
	private JSONObject result = null;
	private JSONArray resultArray = null;
	private WSHelperState state = WSHelperState.NEW;

	/**
	 * Initialise instance.
	 */
	public Mpas(String tag) {
		this.tag = tag;
	}

	/**
	 * @return Instance tag. Used for referencing within WSListener callbacks.
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Values are inserted as given, with no URL encoding, so they must already be URL-safe. The
	 * query order differs from the parameter order: start_map=A, start_x=1, start_y=2, end_map=B,
	 * end_x=3, end_y=4 gives "route?start_map=A&start_x=1&start_y=2&end_map=B&end_x=3&end_y=4".
	 */
	public void getRoute(WSListener callback, boolean showDialog, String start_map, String end_map, String start_x, String start_y, String end_x, String end_y) {
		String requestUrl = SERVER_PREFIX + WS_GET_ROUTE + "?" + "start_map=" + start_map + "&" +
				           "start_x=" + start_x + "&" +
				           "start_y=" + start_y + "&" +
				           "end_map=" + end_map + "&" +
				           "end_x=" + end_x + "&" +
				           "end_y=" + end_y;
		// The cache key is the whole URL, so identical arguments within the cache lifetime are
		// answered without a network call.
		sendRequest(requestUrl, callback, showDialog, true, true);

	}
	public void getRouteOverviewPoints(WSListener callback, boolean showDialog, String start_x, String start_y, String start_terminal, String end_x, String end_y, String end_terminal) {
		String requestUrl = SERVER_PREFIX + WS_GET_OVERVIEW_POINTS + "?" + "start_x=" + start_x + "&" +
				           "start_y=" + start_y + "&" +
				           "start_terminal=" + start_terminal + "&" +
				           "end_x=" + end_x + "&" +
				           "end_y=" + end_y + "&" +
				           "end_terminal=" + end_terminal;
		sendRequest(requestUrl, callback, showDialog, true, true);
	}

	/**
	 * Uses GET with an application/json media type and no params or body.
	 */
	protected void sendRequest(String url, WSListener callback, boolean showDialog, boolean useCache, boolean usesAuthentication) {
		sendRequest(url, "GET", "application/json", null, null, callback, showDialog, useCache, usesAuthentication);
	}

	/**
	 * Returns null when params is null or when building the entity throws. The IOException goes to
	 * the handler as a failure with status 0, or is printed if there is no handler.
	 */
	private HttpEntity paramsToEntity(final RequestParams params, ResponseHandlerInterface responseHandler) {
		HttpEntity entity = null;

		if (params != null) {
			try {
				entity = params.getEntity(responseHandler);
			} catch (IOException e) {
				if (responseHandler != null)
					responseHandler.sendFailureMessage(0, null, null, e);
				else
					e.printStackTrace();
			}
		}
		return entity;
	}

	protected void sendRequest(String url, String method, String mediaType, RequestParams params, String body, WSListener callback, boolean showDialog, final boolean useCache, boolean usesAuthentication) {
		String signedUrl = url;
		try {
			this.url = url;
			this.methodName = method;
			this.callback = callback;

			Log.d(WSHelper.class.getName(), url + ": reach sentRequest");
			// The dialog is replaced so that the field holds only the newest dialog; the one the
			// earlier call opened is dismissed first.
			if (state == WSHelperState.RUNNING) {
				if (showDialog) {
					dismissDialog();
					showDialog(callback);
					Log.e("map", "================= send req still running");
				}
				return;
			}

			// A replayed result is reported with status code 0.
			if (state == WSHelperState.COMPLETE) {
				if (resultArray != null) {
					handleCallback(callback, url, method, resultArray, 0);
				} else {
					handleCallback(callback, url, method, result, 0);
				}
				Log.d(WSHelper.class.getName(), url + ": complete sentRequest");
				return;
			}
			// RUNNING is set before the cache lookup, and a cache hit moves straight on to
			// COMPLETE.
			state = WSHelperState.RUNNING;
			if (useCache) {
				// A miss or an expired entry yields null. Casting null to JSONObject succeeds, so
				// the request falls through to the network.
				Object cachedData = cache.getCachedData(url);
				if (cachedData instanceof JSONArray) {
					state = WSHelperState.COMPLETE;
					resultArray = (JSONArray) cachedData;
					handleCallback(callback, url, method, resultArray, 0);
					return;
				}
				JSONObject cachedResult = (JSONObject) cachedData;
				if (cachedResult != null) {
					state = WSHelperState.COMPLETE;
					result = cachedResult;
					handleCallback(callback, url, method, result, 0);
					return;
				}
			}

			if (showDialog) {
				showDialog(callback);
			}

			Log.d(WSHelper.class.getName(), "sentRequest Calling " + url);
			WWAsyncHttpClient request = createRequest();

			// The handler reads callback, url and methodName through the enclosing instance when
			// the reply arrives, not the values in force when the request was sent.
			JsonHttpResponseHandler urlResponseHandler = new JsonHttpResponseHandler() {
				@Override

				public void onFinish() {
					Log.d(WSHelper.class.getName(), "finish SentRequest Calling ");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.d(WSHelper.class.getName(), "Fail SentRequest Calling " + "Throwable" + throwable +
							"/*status//:" + statusCode + "/" +
							"responseString" + responseString + "/" + "headers" + Arrays.toString(headers));
					// A null body becomes "<empty>" so that indexOf in handleFailure has a string
					// to search.
					handleFailure(Mpas.this.callback, throwable, responseString != null ? responseString : "<empty>");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.d(WSHelper.class.getName(), "Fail SentRequest Calling " + errorResponse +
							"/*status//:" + statusCode);
					handleFailure(Mpas.this.callback, throwable, errorResponse != null ? errorResponse.toString() : "<empty>");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.d(WSHelper.class.getName(), "Fail SentRequest Calling " + errorResponse +
							"/*status//:" + statusCode);
					String responseStr = "<empty>";
					if (errorResponse != null) {
						responseStr = errorResponse.toString();
					}
					handleFailure(Mpas.this.callback, throwable, responseStr);

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray arrayResult) {
					super.onSuccess(statusCode, headers, arrayResult);
					// Stores the array, caches it under the url field only when useCache is set,
					// and then notifies the listener.
					state = WSHelperState.COMPLETE;
					resultArray = arrayResult;
					Log.d(WSHelper.class.getName(), "Complete SentRequest Calling " + arrayResult);
					dismissDialog();
					if (useCache) {
						cache.putToCache(Mpas.this.url, arrayResult);
					}
					handleCallback(Mpas.this.callback, Mpas.this.url, methodName, arrayResult, statusCode);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonResult) {
					super.onSuccess(statusCode, headers, jsonResult);
					state = WSHelperState.COMPLETE;
					Log.e("respLog","OnSuccess (WSHelper) Response - "+jsonResult);
					Log.d(WSHelper.class.getName(), "Complete SentRequest Calling " + jsonResult);

					result = jsonResult;
					dismissDialog();
					if (useCache) {
						cache.putToCache(Mpas.this.url, jsonResult);
					}
					handleCallback(Mpas.this.callback, Mpas.this.url, methodName, jsonResult, statusCode);
				}

				// Clears both stored results and returns the state to NEW, so the next sendRequest
				// call goes to the network again.
				public void handleFailure(WSListener callback, Throwable error, String content) {

					Log.e("map", "=================== 3: in handle failure: " + content);
					state = WSHelperState.NEW;
					result = null;
					resultArray = null;

					dismissDialog();

					// An unknown host means the server name could not be resolved. The listener
					// gets a fixed connectivity message through the four-argument onWSError, and
					// the method returns early.
					if (error instanceof UnknownHostException) {
						Mpas.this.callback.onWSError("Unable to access server. Please ensure you have a valid internet connection and try again.", Mpas.this.url, methodName, tag);
						return;
					}

					String out = "";
					int index1 = content.indexOf("<textarea");
					int index2 = content.indexOf("</textarea>");
					if (index1 >= 0 && index2 >= 0) {
						// display as HTML error
						out = content.substring(index1, index2);
					}
					// Other errors pass the raw response text to the two-argument onWSError.
					if (callback != null) {
						callback.onWSError(content, "fail");
					}
				}
			};

			if (Strings.isNullOrEmpty(mediaType)) {
				mediaType = "text/plain";
			}
			HttpEntity entity = null;
			// The media type comes from the entity the params build. If that entity is null, the
			// getContentType call throws, and the outer catch reports a generic error.
			if (params != null) {
				entity = paramsToEntity(params, urlResponseHandler);
				mediaType = entity.getContentType().getValue();
			} else if (body != null && body.length() > 0) {
				StringEntity se = new StringEntity(body);
				se.setContentType(mediaType);
				entity = se;
			} else {
				StringEntity se = new StringEntity("");
				se.setContentType("text/plain");
				entity = se;
				mediaType = "text/plain";
			}

			// For GET, the params are folded into the URL that is signed, and the body is emptied
			// so the payload hash matches an empty body.
			if ("GET".equals(method) && params != null) {
				// adding params to query string used for signing
				signedUrl = WWAsyncHttpClient.getUrlWithQueryString(true, url, params);
				StringEntity se = new StringEntity("");
				se.setContentType("text/plain");
				entity = se;
				mediaType = "text/plain";
			}

			// An empty StringEntity yields a zero-length array, which makes getAuthorizationHeader
			// use its fixed hash.
			if (usesAuthentication) {
				byte[] content;

				if (entity != null) {
					content = ByteStreams.toByteArray(entity.getContent());
				} else {
					content = null;
				}

				String authHeader = getAuthorizationHeader(method, signedUrl, mediaType, content);

				// The Content-Type header must equal the media type that was signed, or the
				// payload hash will not verify.
				request.addHeader("Content-Type", mediaType);
				request.addHeader("Authorization", authHeader);
			}

			// read cookies for csrftoken
			for (Cookie cookie : cookieStore.getCookies()) {
				if ("csrftoken".equals(cookie.getName())) {
					request.addHeader("X-CSRFToken", cookie.getValue());
				}
			}

			// make actual request here...
			Context ctx = getContextFromCallback(callback);
			// POST, PUT, PATCH and DELETE send the entity, while GET sends only the URL and any
			// params.
			if ("POST".equals(method)) {
				request.post(ctx, url, entity, mediaType, urlResponseHandler);
			} else if ("PUT".equals(method)) {
				request.put(ctx, url, entity, mediaType, urlResponseHandler);
			} else if ("PATCH".equals(method)) {
				request.patch(ctx, url, null, entity, mediaType, urlResponseHandler);
			} else if ("DELETE".equals(method)) {
				request.delete(ctx, url, null, entity, mediaType, urlResponseHandler);
			} else if ("GET".equals(method)) {
				if (params != null) {
					request.get(url, params, urlResponseHandler);
				} else {
					Log.e("urlResponseHandler", url + ", r=" + urlResponseHandler);
					request.get(url, urlResponseHandler);
				}
			} else if ("GET".equals(method)) {
				Log.e("urlResponseHandler", url + ", r=" + urlResponseHandler);
				request.get(url, urlResponseHandler);
			} else {
				// The thrown exception is handled by the catch below like any other failure.
				throw new Exception("Unsupported HTTP method.");
			}
		} catch (Exception ex) {
			// Resets the instance to NEW, closes the dialog and reports a generic connectivity
			// message to the listener.
			Log.e("map", "======================= in exception: ", ex);
			state = WSHelperState.NEW;
			result = null;
			resultArray = null;
			dismissDialog();
			ex.printStackTrace();
			if (callback != null) {
				callback.onWSError("Errors encountered. Please ensure you have a valid internet connection and try again.", url, methodName, tag);
			}

		}
	}

	/**
	 * Returns null unless the listener's context is a FragmentActivity, in which case it returns
	 * that activity's support FragmentManager.
	 */
	private static FragmentManager getFragmentManagerFromCallback(WSListener callback) {
		FragmentManager fm = null;

		Context context = callback.getContext();
		if (context == null) {
			return null;
		}

		if (context instanceof FragmentActivity) {
			fm = ((FragmentActivity) callback.getContext()).getSupportFragmentManager();
		}

		return fm;
	}

	/**
	 * can override for interception before form callback
	 */
	protected void handleCallback(WSListener callback, String url, String method, JSONObject result, int statusCode) {
		Log.d(WSHelper.class.getName(), url + ": " + result);
		try {
			// The URL substring chooses the listener method; a URL that matches neither name skips
			// notification. Either way the fragment tagged "WSFragment_" + tag is then removed:
			// tag "map" gives "WSFragment_map". A null callback or result throws a
			// NullPointerException, which the catch below absorbs.
			if (url.contains(WS_GET_ROUTE)) {
				callback.onRouteReceived(result.toString());
			}
			else if (url.contains(WS_GET_OVERVIEW_POINTS)) {
				callback.onGetRouteOverviewPointsReceived(result.toString());
			}

			FragmentManager fm = getFragmentManagerFromCallback(callback);
			if (fm != null) {
				Fragment f = fm.findFragmentByTag("WSFragment_" + tag);
				if (f != null) {
					// commitAllowingStateLoss lets the removal go through even after the activity
					// has saved its state.
					fm.beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private static Context getContextFromCallback(WSListener callback) {
		return callback.getContext();
	}

	/**
	 * Show a loading dialog in the listener's activity; it is dismissed after 15 seconds at the latest.
	 *
	 * @param callback
	 */
	private void showDialog(WSListener callback) {
		// A dialog is shown only for an Activity context that is not finishing; otherwise nothing
		// is shown.
		Context context = getContextFromCallback(callback);
		if (context == null ||
				!(context instanceof Activity) ||
				((Activity) context).isFinishing()) {
			return;
		}

		dialog = ProgressDialog.show((Activity) context, "", context.getString(R.string.loading), true);

		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one. It reads the dialog field when it fires after 15000 ms, so it dismisses whichever
		// dialog is current at that moment.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		Message msgObj = new Message();
		mHandler.sendMessageDelayed(msgObj, 15 * 1000);

	}

	/**
	 * Builds a new client for each request, with a timeout of 100 * 1000 ms, a limit of 20
	 * connections and the shared cookie store.
	 */
	public WWAsyncHttpClient createRequest() {
		WWAsyncHttpClient request = new WWAsyncHttpClient();

		request.setUserAgent(getUserAgent());
		request.setCookieStore(cookieStore);
		request.setTimeout(100 * 1000);
		request.setMaxConnections(20);
		request.addHeader("Referer", SERVER_PREFIX);
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
		} catch (Exception e) {
			Log.d(WSHelper.class.getName(), "SSL/keystore error.", e);
		}
		return request;
	}

	public static String getUserAgent() {
		// With app name "App", version "1.2" and Android release "9", the result is "App/1.2
		// Android/9".
		return String.format("%s/%s Android/%s", Application.getInstance().getString(R.string.app_name), getSoftwareVersion(), android.os.Build.VERSION.RELEASE);

	}

	private static String getSoftwareVersion() {
		try {
			PackageInfo packageInfo = Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0);
			String v = packageInfo.versionName;
			return v;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the version falls back to "0.0".
			return "0.0";
		}
	}

	/**
	 * Dismiss dialog, if dialog is shown/not null.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			Activity mActivity = dialog.getOwnerActivity();
			if (mActivity != null) {
				if (!mActivity.isFinishing()) {
					dialog.dismiss();
				}
			}

			dialog.dismiss();
			// Setting the field to null leaves the delayed handler from showDialog with nothing to
			// dismiss.
			dialog = null;
		}
	}

	/**
	 * Builds a Hawk header from the method, the path plus query, the host and the port, using the
	 * AppProperties Hawk ID and key. Non-empty content is hashed with SHA-256 together with the
	 * media type; empty or null content uses the fixed hash below.
	 */
	public static String getAuthorizationHeader(String method, String requestUrl, String mediaType, byte[] content) {
		String finalHash = "";
		if (Strings.isNullOrEmpty(mediaType)) {
			mediaType = "text/plain";
		}
		Uri target = Uri.parse(requestUrl);
		if (content != null && content.length > 0) {
			finalHash = HawkContext.HawkContextBuilder.generateHash(Algorithm.SHA_256, content, mediaType);
		} else {
			finalHash = "q/t+NNAkQZNlq/aAD6PlexImwQTxwgT2MahfTa9XRLA=";
		}

		int helperPort = 80;
		if ("https".equals(target.getScheme())) {
			helperPort = 443;
		}
		int port = target.getPort() > 0 ? target.getPort() : helperPort;

		// The encoded query is used so that the signed resource matches the bytes actually sent.
		String query = target.getEncodedQuery();
		String resource = target.getPath();
		if (query != null && !query.equals("")) {
			resource += "?" + query;
		}

		String authHeader = HawkContext.request(method, resource, target.getHost(), port).credentials(AppProperties.getWSHelperHawkID(), AppProperties.getWSMapHawkKey(), Algorithm.SHA_256).hash(finalHash).build().createAuthorizationHeader().toString();

		return authHeader;
	}

    /**
     * For array results, this only removes the tagged fragment; no listener method is called here.
     */
    protected void handleCallback(WSListener callback, String url, String method, JSONArray result, int statusCode) {
        Log.d(WSHelper.class.getName(), url + ": " + result);
        try {
            FragmentManager fm = getFragmentManagerFromCallback(callback);
            if (fm != null) {
                Fragment f = fm.findFragmentByTag("WSFragment_" + tag);
                if (f != null) {
                    fm.beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
