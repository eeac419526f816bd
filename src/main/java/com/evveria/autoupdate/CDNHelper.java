package com.evveria.autoupdate;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evveria.helpers.Helpers;
import com.evveria.wshelper.WSHelper;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Keeps a list of tokens for every single CDN URL.
 * 
 * Use getCurrentTokenForURL if you prefer to retrieve a token that was gotten
 * from the last refresh. If you want to refresh the cache if necessary,
 * use getTokenForURL, which will automatically refresh the token cache
 * if expired.
 * 
 * Use refreshTokens to manually refresh the tokens from the CDN.
 */
public class CDNHelper {
	/**
	 * Maps CDN URL to token. It stays null until the first successful refresh.
	 */
	private Map<String, String> data = null;
	/**
	 * In seconds since the epoch. 0 means no expiry has been set, and then the expiry check is
	 * skipped.
	 */
	private long expiry = 0;

	/**
	 * Usable only after a successful refresh, because data is null until then.
	 */
	public Set<String> getMessages() {
		return data.keySet();
	}
	
	public Set<String> getURLs() {
		return data.keySet();
	}
	

	
	/**
	 * Return the current token for a given CDN URL. If it is expired or does
	 * not yet exist, "" is returned.
	 * 
	 * @param cdnURL
	 * @return
	 */
	public String getCurrentTokenForURL(String cdnURL) {
		if (isTokenValidFor(cdnURL)) {
			return data.get(cdnURL);
		}
		
		return "";
	}
	
	/**
	 * Get an AUP token for a given CDN URL. It will be refreshed from the
	 * server if cached tokens for the given CDN URL are expired.
	 * 
	 * @param cdnURL
	 */
	public void getTokenForURL(final String cdnURL, final CDNHelperGetTokenHandler handler) {
		if (isTokenValidFor(cdnURL))
		{
			// With a valid cached token the handler is called synchronously on the caller's
			// thread.
			if (handler!=null) handler.onSuccess(data.get(cdnURL));
		}
		else
		{
			refreshTokens(new CDNHelperHandler() {
				@Override
				public void onSuccess() {
					if (handler!=null)
						handler.onSuccess(data != null ? data.get(cdnURL) : null);
				}
				
				@Override
				public void onFailure(String reason) {
					if (handler!=null)
						handler.onFailure(reason);
				}
			});
		}
	}
	
	/**
	 * Asynchronously refresh the token from the CDN.
	 */
	public void refreshTokens() {
		refreshTokens(null);
	}
	
	/**
	 * Asynchronously refresh the token from the CDN.
	 */
	public void refreshTokens(final CDNHelperHandler handler) {
		// The prefix is joined as is, so it must end with a slash.
		String url = String.format("%s%s", AppProperties.getWSHelperServerPrefix(), "cdn-token/");
		AsyncHttpClient c = new AsyncHttpClient();
		c.addHeader("Referer", AppProperties.getWSHelperServerPrefix());
		try
		{
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
		}
		catch(Exception e)
		{
			Log.d(WSHelper.class.getName(), "SSL/keystore error.", e);
		}
		c.addHeader("Content-Type", "text/plain");
		// The header is built from the method and this exact url, so the two must match the
		// request below.
		c.addHeader("Authorization", WSHelper.getAuthorizationHeader("GET", url, null, null));
		c.setUserAgent(WSHelper.getUserAgent());
		c.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Map<String, Map<String, String>> m;

				try {
					m = Helpers.getJacksonMapper().readValue(
							response,
							new TypeReference<Map<String, Map<String, String>>>() { });
				} catch (JsonParseException e) {
					Log.w(CDNHelper.class.getName(), "Error deserialising JSON", e);

					if (handler!=null) handler.onFailure(e.getMessage());

					return;
				} catch (JsonMappingException e) {
					Log.w(CDNHelper.class.getName(), "Error deserialising JSON", e);

					if (handler!=null) handler.onFailure(e.getMessage());

					return;
				} catch (IOException e) {
					Log.w(CDNHelper.class.getName(), "Error deserialising JSON", e);

					if (handler!=null) handler.onFailure(e.getMessage());

					return;
				}

				// Tokens are treated as valid for 3000 seconds, which is 50 minutes, from the time
				// of the refresh.
				expiry = getNow() + 3000;
				// The tokens sit under "results". If that key is missing, data becomes null and
				// every lookup is invalid until the next refresh.
				data = (Map<String, String>)m.get("results");
				
				if (handler!=null) handler.onSuccess();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response,	Throwable error) {
				Log.w(CDNHelper.class.getName(), "Error getting token", error);
				
				if (handler!=null) handler.onFailure(error.getMessage());
			}

		});
	}
	
	/**
	 * Whether the current cache for the given key, is still valid. If the given
	 * CDN URL doesn't exist, or a valid token is not yet retrieved, false
	 * is returned.
	 * 
	 * @param cdnURL
	 * @return false if invalid or there isn't a token yet for the given CDN URL.
	 */
	private boolean isTokenValidFor(String cdnURL) {
		if (data==null)
		{
			return false;
		}
		
		if (expiry>0 && getNow() > expiry)
		{
			return false;
		}
		
		if (!data.containsKey(cdnURL))
		{
			return false;
		}
		
		String token = data.get(cdnURL);
		
		// An empty token counts as missing, which matches the "" returned by
		// getCurrentTokenForURL.
		return (token!=null && !token.isEmpty());
	}
	
	private long getNow() {
		// Seconds, the same unit as expiry.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Static methods to maintain a singleton instance of this class
	 * @return
	 */
	protected Object readResolve() { return getInstance(); }
	public static CDNHelper getInstance() { return SingletonHelper.instance; }
	/**
	 * Holder class: the instance is created lazily, with thread safety from class initialisation.
	 */
	private static class SingletonHelper {
		private static final CDNHelper instance = new CDNHelper();
	}
	
	/**
	 * Interface definition to define how to handle CDN token refresh events.
	 * 
	 */
	public static abstract class CDNHelperHandler
	{
		/**
		 * Triggered when a CDN token refresh has succeeded.
		 */
		public abstract void onSuccess();
		
		/**
		 * Triggered when a CDN token refresh fails.
		 * @param message
		 */
		public abstract void onFailure(String message);
	}
	
	/**
	 * Interface definition to define how to handle CDN token retrieval events.
	 * 
	 */
	public static abstract class CDNHelperGetTokenHandler
	{
		/**
		 * Triggered when a CDN token retrieval has succeeded.
		 * @param value The CDN token.
		 */
		public abstract void onSuccess(String value);
		
		/**
		 * Triggered when a CDN token refresh fails.
		 * @param message
		 */
		public abstract void onFailure(String message);
	}
	
}
