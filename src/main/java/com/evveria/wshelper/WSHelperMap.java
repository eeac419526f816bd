/*
 * Sends map-server web requests asynchronously, signs each one with a Hawk Authorization header,
 * and passes the JSON reply to a WSListener method chosen by URL substring and HTTP method. Each
 * instance follows one request through the NEW, RUNNING and COMPLETE states and keeps the last
 * URL, method, listener and result. A retained headless fragment tagged "WSFragment_" plus the tag
 * holds the instance, so getInstance can return it after an activity restart. resumeActivity
 * re-attaches a listener and replays a finished result, while the fragment's onDetach drops the
 * listener. A static cache and a persistent cookie store are shared by all instances.
 */
package com.evveria.wshelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.evveria.autoupdate.AppProperties;
import com.evveria.main.Application;
import com.fenrelio.sdk.R;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyStore;

import net.jalg.hawkj.Algorithm;
import net.jalg.hawkj.HawkContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * This is a helper class for accessing the Changi web services which auto-updates
 * by calling the webservice from a separate thread and resuming the calling
 * activity once the thread has received a response.
 * 
 * Format of response from web service must be JSON.
 */
public class WSHelperMap {

	/**
	 * Read once when the class loads; every request URL built here starts with it, and
	 * createRequest reuses it as the Referer header.
	 */
	public static final String MAP_SERVER_PREFIX = AppProperties.getMapServerPrefix();
	/**
	 * handleCallback tests these segments with contains() in the order featured, mac, position,
	 * thumbsup, so a URL holding more than one is routed by the first match.
	 */
	public static final String WS_FEATURED_URL = "api/featured/";
	public static final String WS_THUMBS_UP_URL = "api/thumbsup/";
	
	public static final String WS_GET_MAC = "mac/";
	public static final String WS_GET_POSITION = "position/";

	/**
	 * Shared by every instance and keyed by full request URL; it is filled only by requests sent
	 * with useCache true.
	 */
	private static final WSCache cache = new WSCache();

	/**
	 * Shared by every client built in createRequest; sendRequest also reads its csrftoken cookie.
	 */
	private static PersistentCookieStore cookieStore = new PersistentCookieStore(Application.getInstance());

	/**
	 * NEW means no request yet or the last one failed, RUNNING means a request is in flight, and
	 * COMPLETE means result holds a reply.
	 */
	private enum WSHelperState { NEW, RUNNING, COMPLETE }

	/**
	 * Names the retaining fragment ("WSFragment_" + tag) and is passed back through onWSError.
	 */
	private String tag = null;

	/**
	 * Each sendRequest call overwrites these fields, and the response handler reads them only when
	 * the reply arrives, so the reply goes to the most recent listener.
	 */
	private String methodName = null;
	private String url = null;
	private WSListener callback = null;

	private ProgressDialog dialog = null;

	private JSONObject result = null;
	private WSHelperState state = WSHelperState.NEW;

	public WSHelperMap(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
	/**
	 * With a Mac of "aa" the URL is prefix + "mac/aa/". Because the instance keeps its state, a
	 * later call after completion replays the stored result instead of sending again.
	 */
	public void getMacAddress(WSListener listener,String Mac,boolean showProgress) {
		String url = String.format("%s%s%s/", MAP_SERVER_PREFIX, WS_GET_MAC, Mac);
		sendRequest(url, "GET", null, null,null, listener, showProgress, false);
	}
	/**
	 * Gives prefix + "position/?mac=" + Mac + "&snap=1", with Mac inserted as given.
	 */
	public void getPoint1(WSListener listener,String Mac,boolean showProgress) {
		String url = String.format("%s%s?mac=%s&snap=1", MAP_SERVER_PREFIX, WS_GET_POSITION,Mac);
		sendRequest(url, "GET", null, null,null, listener, showProgress, false);
	}

	
	/**
	 * Dispatches the webservice response to the listener method
	 * matching the requested URL.
	 * 
	 * @param url		Requested webservice URL
	 * @param obj		JSON object returned from webservice
	 */
	private void handleCallback(WSListener listener, String url, String methodName, JSONObject obj) {
		
		// Returns before removing the fragment when the listener, url or the listener's context is
		// null, so the stored result stays available for resumeActivity.
		Log.d(WSHelperMap.class.getName(), url + ": " + obj);

		if(listener == null || url == null) {

			return; 

		} else if(listener.getContext() == null) {

			return;

		} else if(url.contains(WS_FEATURED_URL)) {
			listener.onFeatureReceived(obj);
		} 
		else if(url.contains(WS_GET_MAC)) {
			// MAC and position replies are passed on as JSON text, while featured and thumbs-up
			// replies are passed as JSONObject.
			listener.onGetMacAddressReceived(obj.toString());
		}
		else if(url.contains(WS_GET_POSITION)) {
			listener.onPoint1Received(obj.toString());
		}
		else if(url.contains(WS_THUMBS_UP_URL)) {
			// For thumbs-up URLs the HTTP method picks the listener call; any other method calls
			// nothing but still removes the fragment.
			if("POST".equals(methodName)) {
				listener.onAddThumbsUpReceived(obj);
			} else if("DELETE".equals(methodName)) {
				listener.onDeleteThumbsUpReceived(obj);
			}
		}
		// Remove the retained fragment for this tag
		FragmentManager fm = getFragmentManagerFromCallback(listener);
		// Once the fragment is removed, the next getInstance call with this tag builds a fresh
		// instance in state NEW.
		if(fm != null) {
			Fragment f = fm.findFragmentByTag("WSFragment_" + tag);
			if(f != null)
				fm.beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}

	/**
	 * To be called whenever the callback's calling activity is restarted
	 */
	public void resumeActivity(WSListener listener) {

		// While RUNNING, only an existing dialog is recreated on the new activity; when COMPLETE,
		// the stored result is delivered again; when NEW, nothing happens.
		callback = listener;

		if(state == WSHelperState.RUNNING) {

			if(dialog != null) showDialog(listener);

		} else if(state == WSHelperState.COMPLETE) {

			handleCallback(listener, url, methodName, result);

		}
	}

	/**
	 * To be called whenever the callback's calling activity is discontinued
	 */
	private void suspendActivity() {
		// Once this is cleared, a reply that arrives finds a null listener, so handleCallback
		// returns early and the result waits in COMPLETE for resumeActivity.
		callback = null;
	}

	public boolean hasStarted() {
		// Stays true from the first sendRequest until a failure resets the state to NEW.
		return state != WSHelperState.NEW;
	}

	public boolean isComplete() {
		return state == WSHelperState.COMPLETE;
	}

	private void showDialog(WSListener listener) {
		Context context = getContextFromCallback(listener);
		// The dialog is created only on an Activity that is not finishing; otherwise the dialog
		// field keeps its previous value.
		if(context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
		}
	}

	private void dismissDialog() {

		if(dialog != null) {
			Activity activity = dialog.getOwnerActivity();
			// The reference is cleared even when the owner is finishing, so later calls do
			// nothing.
			if(activity != null && !activity.isFinishing()) dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * Retrieves the WSHelper instance for the given tag if it is already active
	 * and has not been garbage collected, or instantiates a new instance
	 * otherwise.
	 */
	public static WSHelperMap getInstance(WSListener listener, String tag) {

		// Without a FragmentActivity context, a fresh unretained instance is returned. A fragment
		// found with a null helper, as after recreation through the no-argument constructor, falls
		// through and another fragment is added.
		FragmentManager fm = getFragmentManagerFromCallback(listener);
		if(fm == null) {
			return new WSHelperMap(tag);
		} else {
			Fragment f = fm.findFragmentByTag("WSFragment_" + tag);
			if(f != null && f instanceof WSFragment && ((WSFragment) f).ws != null)
				return ((WSFragment) f).ws;
		}

		WSHelperMap ws = new WSHelperMap(tag);
		// The new instance is returned at once, while the fragment that retains it is added
		// through an asynchronous commit.
		fm.beginTransaction().add(new WSFragment(ws), "WSFragment_" + tag).commitAllowingStateLoss();
		return ws;

	}

	/**
	 * Clears all entries from the cache which contains the given key.
	 */
	public static void clearCacheForKeyContaining(String key) {
		// Cache entries are stored under full request URLs, so the key is matched against those.
		cache.clearCacheForKeyContaining(key);
	}

	/**
	 * Clears all entries from the cache.
	 * 
	 */
	public static void clearCache() {
		cache.clear();
	}

	public static String getUserAgent(){
		// Produces text such as "AppName/1.2 Android/9".
		return String.format("%s/%s Android/%s", Application.getInstance().getString(R.string.app_name), getSoftwareVersion(), Build.VERSION.RELEASE);
	}

	private static String getSoftwareVersion(){
		try {
			return Application.getInstance().getPackageManager().getPackageInfo(Application.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to "0.0" when the package lookup fails.
			return "0.0";
		}
	}

	/**
	 * Uses AsyncHttpClient to send a webservice request via a new thread
	 * and resumes calling activity once thread completes.
	 *
	 * @param url: Fully qualified webservice URL
	 */
	private void sendRequest(String url, WSListener listener, boolean showProgress, boolean useCache) {
		sendRequest(url, "GET", "text/plain", null, null, listener, showProgress, useCache);
	}

	/**
	 * Checks state first: a running request is not duplicated, and a completed one is replayed.
	 * Next it tries the cache, then builds the body, signs it with Hawk, adds the CSRF header and
	 * sends with the named method. Every exception is turned into an onWSError call.
	 */
	private void sendRequest(String url, String methodName, String contentType, RequestParams requestParams, String entityString, final WSListener callback, final boolean showProgress, final boolean useCache) {
		try {
			// Set current request attributes
			this.url = url;
			this.methodName = methodName;
			this.callback = callback;

			// With showProgress the dialog is rebuilt on the new listener's context; no second
			// request is sent.
			if(state == WSHelperState.RUNNING) {
				if(showProgress) {
					dismissDialog();
					showDialog(callback);
				}
				return;
			} else if(state == WSHelperState.COMPLETE) {
				handleCallback(callback, url, methodName, result);
				return;
			}

			// State becomes RUNNING before the cache lookup, and a cache hit moves it straight to
			// COMPLETE.
			state = WSHelperState.RUNNING;

			if(useCache) {

				// The cast holds for entries stored by onSuccess below, which puts only JSONObject
				// values.
				JSONObject response = (JSONObject) cache.getCachedData(url);
				if(response != null) {
					state = WSHelperState.COMPLETE;
					result = response;
					handleCallback(callback, url, methodName, response);
					return;
				}

			}

			if(showProgress) showDialog(callback);

			Log.d(WSHelperMap.class.getName(), "Calling " + url);

			WWAsyncHttpClient client = createRequest();

			// The handler reads url, method and callback through WSHelperMap.this, so it sees
			// values set by later calls rather than those present at send time.
			JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success or failure; by then dismissDialog finds a null dialog and
					// does nothing.
					dismissDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
					super.onSuccess(statusCode, headers, object);

					state = WSHelperState.COMPLETE;
					result = object;

					dismissDialog();

					if(useCache) cache.putToCache(WSHelperMap.this.url, object);

					handleCallback(WSHelperMap.this.callback, WSHelperMap.this.url, WSHelperMap.this.methodName, object);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// A null errorResponse is concatenated as "null/errorResponse".
					handleFailure(throwable, errorResponse + "/errorResponse");
				}

				public void handleFailure(Throwable throwable, String errorResponse) {
					// Resetting to NEW lets the same instance send again on a later call.
					state = WSHelperState.NEW;
					result = null;

					dismissDialog();

					if(throwable instanceof UnknownHostException) {

						WSHelperMap.this.callback.onWSError("Unable to access server. Please ensure you have a valid internet connection and try again.", WSHelperMap.this.url, WSHelperMap.this.methodName, WSHelperMap.this.tag);

					} else {

						// Only the log uses the cut text, from "<textarea" up to but not including
						// "</textarea>"; for "x<textarea>e</textarea>" it logs "<textarea>e". The
						// listener gets the whole string.
						int errorStart = errorResponse.indexOf("<textarea");
						int errorEnd = errorResponse.indexOf("</textarea>");
						String errorMsg = (errorStart >= 0 && errorEnd >= 0) ? errorResponse.substring(errorStart, errorEnd) : errorResponse;
						Log.e(WSHelperMap.class.getName(), "Error calling webservice: " + errorMsg);
						try{
							WSHelperMap.this.callback.onWSError(errorResponse, WSHelperMap.this.url, WSHelperMap.this.methodName, WSHelperMap.this.tag);
						}catch(Exception e){
							Log.e("ERROR",e.toString());
						}

					}
				}

			};

			if(Strings.isNullOrEmpty(contentType)) {
				contentType = "text/plain";
			}

			HttpEntity httpEntity = null;
			if(requestParams != null) {

				httpEntity = paramsToEntity(requestParams, responseHandler);
				// The params entity's own content type replaces contentType, so the request header
				// and the signed content type agree.
				contentType = httpEntity.getContentType().getValue();

			} else if(entityString != null && entityString.length() > 0){

				StringEntity stringEntity = new StringEntity(entityString);
				stringEntity.setContentType(contentType);
				httpEntity = stringEntity;

			} else {

				// Send an empty text/plain body when there is no data
				StringEntity emptyEntity = new StringEntity("");
				// An empty body makes raw an empty array, so getAuthorizationHeader keeps its
				// fixed default hash.
				emptyEntity.setContentType("text/plain");
				httpEntity = emptyEntity;
				client.addHeader("Content-Type", "text/plain");
			}

			// The body is read in full here so its bytes can be hashed into the Hawk payload hash.
			byte[] raw = (httpEntity == null) ? null : ByteStreams.toByteArray(httpEntity.getContent());

			String authHeader = getAuthorizationHeader(methodName, url, contentType, raw);
			client.addHeader("Authorization", authHeader);

			// Every cookie named csrftoken adds an X-CSRFToken header with its value.
			for(Cookie cookie : cookieStore.getCookies()) {
				if("csrftoken".equals(cookie.getName())) {
					client.addHeader("X-CSRFToken", cookie.getValue());
				}
			}

			Context context = getContextFromCallback(callback);
			if("POST".equals(methodName)) {
				client.post(context, url, httpEntity, contentType, responseHandler);
			} else if("PUT".equals(methodName)) {
				client.put(context, url, httpEntity, contentType, responseHandler);
			} else if("PATCH".equals(methodName)) {
				client.patch(context, url, null, httpEntity, contentType, responseHandler);
			} else if("DELETE".equals(methodName)) {
				client.delete(context, url, null, httpEntity, contentType, responseHandler);
			} else if("GET".equals(methodName)) {
				Log.e("send request url",url);
				// GET goes through the overload that takes neither context nor entity, though the
				// signature was computed over the empty body built above.
				client.get(url, responseHandler);
			} else {
				// This is caught below and reported through onWSError like any other send error.
				throw new Exception("Unsupported HTTP method.");
			}

		} catch(Exception e) {
			// Any error while building or sending resets the state to NEW, drops the dialog and
			// reports a generic message.
			state = WSHelperState.NEW;
			result = null;
			dismissDialog();
			e.printStackTrace();
			callback.onWSError("Errors encountered. Please ensure you have a valid internet connection and try again.", WSHelperMap.this.url, WSHelperMap.this.methodName, WSHelperMap.this.tag);
		}
	}

	private static FragmentManager getFragmentManagerFromCallback(WSListener listener) {
		Context context = listener.getContext();
		if(context == null) return null;
		// A null result makes getInstance skip retention and handleCallback skip fragment removal.
		return (listener.getContext() instanceof FragmentActivity) ? ((FragmentActivity) listener.getContext()).getSupportFragmentManager() : null;
	}

	private static Context getContextFromCallback(WSListener listener) {
		return listener.getContext();
	}

	/**
	 * setRetainInstance in onCreate keeps this fragment object, and with it ws, across
	 * configuration changes. A copy made with the no-argument constructor has a null ws.
	 */
	@SuppressLint("ValidFragment")
	public static class WSFragment extends Fragment {

		WSHelperMap ws = null;

		public WSFragment() {
		}
		
		public WSFragment(WSHelperMap ws) {
			this.ws = ws; 
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onDetach() {
			super.onDetach();
			// The listener belongs to the departing activity, so it is dropped here until
			// resumeActivity supplies a new one.
			if (ws != null) ws.suspendActivity();
		}

	}

	public WWAsyncHttpClient createRequest() {
		// A new client is made for each request, with the user agent, the shared cookie store and
		// the Referer header.
		WWAsyncHttpClient client = new WWAsyncHttpClient();
		client.setUserAgent(getUserAgent());
		client.setCookieStore(cookieStore);
		client.addHeader("Referer", MAP_SERVER_PREFIX);
		try {

			// An empty keystore of the platform default type is created and loaded, and any
			// failure is only logged.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

		} catch (Exception e) {
			Log.d(WSHelperMap.class.getName(), "SSL/keystore error.", e);
		}

		return client;
	}

	public static String getAuthorizationHeader(String httpMethod, String fullURL, String contentType, byte[] messageBody) {

		if(Strings.isNullOrEmpty(contentType)) {
			contentType = "text/plain";
		}

		Uri uri = Uri.parse(fullURL);
		String hash = "q/t+NNAkQZNlq/aAD6PlexImwQTxwgT2MahfTa9XRLA=";
		if(messageBody != null && messageBody.length != 0) {
			hash = HawkContext.HawkContextBuilder.generateHash(Algorithm.SHA_256, messageBody, contentType);
		}

		int defaultPort = ("https".equals(uri.getScheme()) ? 443 : 80);
		int port = (uri.getPort() > 0 ? uri.getPort() : defaultPort);
		// The path attr below must have qs appended if they exist in the uri
		String qs = uri.getQuery();
		String reqPath = uri.getPath();
		if(qs != null && !"".equals(qs)) {
			reqPath = reqPath + "?" + qs;
		}

		HawkContext hc = HawkContext.request(httpMethod, reqPath, uri.getHost(), port)
				.credentials(AppProperties.getWSHelperHawkID(), AppProperties.getWSHelperHawkKey(), Algorithm.SHA_256)
				.hash(hash)
				.build();

		return hc.createAuthorizationHeader().toString();
	}

	/**
	 * Returns null for null params. On IOException it also returns null, reporting the failure to
	 * the handler with status 0, or printing it when there is no handler.
	 */
	private HttpEntity paramsToEntity(RequestParams params, ResponseHandlerInterface responseHandler) {
		HttpEntity entity = null;

		if(params != null) {
			try {
				entity = params.getEntity(responseHandler);
			} catch(IOException e) {
				if(responseHandler != null) {
					responseHandler.sendFailureMessage(0, null, null, e);
				} else {
					e.printStackTrace();
				}
			}
		}

		return entity;
	}

}
