/*
 * Caches a map of CDN URL to access token fetched from the web service's cdn-token endpoint and
 * hands out tokens per URL. refreshTokens sends an authorised GET, keeps the results object of the
 * JSON reply in data and sets expiry 3000 seconds ahead. getTokenForURL returns a cached token
 * when isTokenValidFor accepts it and refreshes first otherwise; getCurrentTokenForURL makes no
 * request and returns an empty string instead. data and expiry are singleton state written by the
 * response callback.
 */
package com.belnevo.autoupdate;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.belnevo.wshelper.WSHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

import timber.log.Timber;

public class CDNHelper {

    /**
     * Null until the first successful refresh; each refresh replaces the whole map, and a reply
     * without a results key sets it to null.
     */
    private Map<String, String> data = null;
    /**
     * Expiry in seconds since the epoch, the unit getNow returns; 0 means no refresh has succeeded
     * yet.
     */
    private long expiry = 0;

    static public CDNHelper getInstance(){
        return SingletonHelper.instance;
    }

    protected Object readResolve() {
        return getInstance();
    }

    private static class SingletonHelper{
        private static final CDNHelper instance = new CDNHelper();
    }

    /**
     * Requires a completed refresh, since data starts out null.
     */
    public Set<String> getMessages() {
        return data.keySet();
    }

    /**
     * Returns the same key set as getMessages: the CDN URLs that have token entries.
     */
    public Set<String> getURLs() {
        return data.keySet();
    }

    public abstract static class CDNHelperGetTokenHandler {
        public abstract void onSuccess(String token);
        public abstract void onFailure(String errorString);
    }

    public abstract static class CDNHelperHandler {
        public abstract void onSuccess();
        public abstract void onFailure(String errorString);
    }

    /**
     * Returns the cached token without a network call, or an empty string, which AutoupdateHelper
     * appends to its URLs unchanged.
     */
    public String getCurrentTokenForURL(String cdnURL) {
        return isTokenValidFor(cdnURL) ? data.get(cdnURL) : "";
    }

    /**
     * When the cache can't be used it refreshes all tokens and then returns the one for cdnURL,
     * which is null if the reply lacked that URL.
     */
    public void getTokenForURL(final String cdnURL, final CDNHelperGetTokenHandler handler) {
        if (isTokenValidFor(cdnURL)) {
            if (handler != null)
                handler.onSuccess(data.get(cdnURL));
        }
        else {
            refreshTokens(new CDNHelperHandler() {
                @Override
                public void onSuccess() {
                    if (handler != null)
                        handler.onSuccess(data != null ? data.get(cdnURL) : null);
                }

                @Override
                public void onFailure(String errorString) {
                    if (handler != null)
                        handler.onFailure(errorString);
                }
            });
        }
    }

    public void refreshTokens() {
        refreshTokens(null);
    }

    public void refreshTokens(final CDNHelperHandler handler) {
        String cdnTokenURL = String.format("%s%s", AppProperties.getWSHelperServerPrefix(), "cdn-token/");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer", AppProperties.getWSHelperServerPrefix());
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
        }
        catch (Exception e) {
            // can't load keystore, so lets just use the default client
            Timber.d(WSHelper.class.getName(), "SSL/keystore error.", e);
        }
        client.addHeader("Content-Type", "text/plain");
        // The Authorization value is built by WSHelper for this GET method and this exact URL.
        client.addHeader("Authorization", WSHelper.getAuthorizationHeader("GET", cdnTokenURL, null, null));
        client.setUserAgent(WSHelper.getUserAgent());
        client.get(cdnTokenURL, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Map<String,Map<String,String>> map = null;
                try {
                    map = Helpers.getJacksonMapper().readValue(responseString, new TypeReference<Map<String,Map<String,String> > >(){});
                } catch (JsonParseException e) {
                    Timber.w(CDNHelper.class.getName(), "Error deserialising JSON", e);
                    if (handler != null)
                        handler.onFailure(e.getMessage());
                    return;
                } catch (JsonMappingException e) {
                    Timber.w(CDNHelper.class.getName(), "Error deserialising JSON", e);
                    if (handler != null)
                        handler.onFailure(e.getMessage());
                    return;
                } catch (IOException e) {
                    Timber.w(CDNHelper.class.getName(), "Error deserialising JSON", e);
                    if (handler != null) {
                        handler.onFailure(e.getMessage());
                    }
                    return;
                }

                // getNow counts seconds, so tokens are treated as valid for 3000 seconds, e.g. a
                // refresh at 1,000,000 gives expiry 1,003,000.
                expiry = getNow() + 3000;
                // Only the results object is kept; other top-level keys of the reply are ignored.
                data = map.get("results");
                if (handler != null)
                    handler.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Timber.w(CDNHelper.class.getName(), "Error getting token", throwable);
                if (handler != null) {
                    handler.onFailure(throwable.getMessage());
                }
            }
        });
    }

    /**
     * A token counts as valid only when data is loaded, the expiry has not passed and cdnURL maps
     * to a non-empty string. With expiry 1,003,000 a check at 1,003,000 still passes and one at
     * 1,003,001 fails, because the comparison is strictly greater.
     */
    private boolean isTokenValidFor(String cdnURL) {
        return !(data == null
                || (expiry > 0 && getNow() > expiry)
                || !data.containsKey(cdnURL)
                || data.get(cdnURL) == null
                || data.get(cdnURL).isEmpty());
    }

    /**
     * Whole seconds, the same unit as expiry.
     */
    private long getNow() {
        return System.currentTimeMillis() / 1000;
    }
}
