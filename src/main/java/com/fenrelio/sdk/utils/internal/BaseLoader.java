package com.fenrelio.sdk.utils.internal;

import com.fenrelio.sdk.utils.Error;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @hide
 */
public class BaseLoader {

    private static final String TAG = BaseLoader.class.getSimpleName();

    protected static final String HEADER_AUTHORIZATION = "Authorization";
    protected static final String HEADER_CONTRACT_ETAG = "If-None-Match";
    protected static final String HEADER_USER_AGENT = "User-Agent";

    protected static final OkHttpClient DEFAULT_OK_HTTP_CLIENT;

    // Initialize global OkHttpClient upon instantiating class. Timeouts will be set for 30 seconds each.
    static {
        // One shared client lets all loaders pool connections. It uses 30 s connect, write and
        // read timeouts and keeps up to 10 idle connections for 5 minutes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
        DEFAULT_OK_HTTP_CLIENT = builder.build();
    }


    protected static String getEtag(Response response) {
        return getHeader(response, "ETag");
    }

    protected static long getContentLength(Response response) {
        try {
            // A missing or non-numeric Content-Length gives 0, because getHeader returns "" and
            // parsing that throws.
            return Long.parseLong(getHeader(response, "content-length"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Matching is case-insensitive and the first match wins. Returns an empty string, never null,
     * when the header is absent.
     */
    private static String getHeader(Response response, String name) {
        Headers headers = response.headers();
        for (int i = 0, size = headers.size(); i < size; i++) {
            if (headers.name(i).equalsIgnoreCase(name)) {
                return headers.value(i);
            }
        }
        return "";
    }

    /**
     * Validates response from the server.
     *
     * @param response OkHttp object that contains the response.
     * @return {@link BaseLoader.Status} object that explains the status of the response.
     */
    protected static final Status validateResponse(Response response) {

        // clientErrorCode is the code returned by server
        final int clientErrorCode = response.code();

        // Specific codes are checked before isSuccessful, so 204 becomes NO_CONTENT rather than
        // OK. 401 and 403 both mean AUTHENTICATION_FAILED, and any other non-2xx code, including
        // 5xx, becomes NETWORK_ERROR.
        switch (clientErrorCode) {
            case HttpURLConnection.HTTP_NO_CONTENT:
                return Status.NO_CONTENT;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return Status.AUTHENTICATION_FAILED;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return Status.NOT_FOUND;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return Status.NOT_MODIFIED;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return Status.AUTHENTICATION_FAILED;
            default:
                if (response.isSuccessful()) {
                    return Status.OK;
                }
        }

        return Status.NETWORK_ERROR;
    }

    /**
     * NO_CONTENT is reported as NOT_FOUND. Every status other than authentication or not-found
     * gives null, so callers must handle null.
     */
    protected static final Error toError(Status status) {
        if (status == Status.AUTHENTICATION_FAILED) {
            return Error.AUTHENTICATION_FAILED;
        } else if (status == Status.NOT_FOUND || status == Status.NO_CONTENT) {
            return Error.NOT_FOUND;
        }
        return null;
    }

    /**
     * Returns epoch milliseconds, or 0 when the query has no expiry date.
     */
    protected static long getExpiry(BaseQuery query) {
        long expires = 0;

        Date expiryDate = query.getExpiryDate();
        if (expiryDate != null) {
            expires = expiryDate.getTime();
        }
        return expires;
    }


    /*
        Public static methods
     */

    /**
     * Tests the given url for expiry.
     *
     * @param url
     * @return true if the requested data in the url is expired
     */
    public static boolean hasExpired(HttpUrl url) {
        // Data counts as expired only when the expiration is strictly before now.
        Date expirationDate = FileCache.getUrlCache().getExpirationDate(url.toString());
        // If now is before the expiration date; does not have expired
        Calendar now = Calendar.getInstance();
        // If expires date is before now; has expired
        return expirationDate.before(now.getTime());
    }

    /**
     * Request for a newer version of the file.
     *
     * @return true if the query contains the options to request for it
     */
    protected static boolean requestingNewerThanLocallyCached(BaseQuery query, HttpUrl url) {
        // Without a newerThan date this is always false.
        Date newerThan = query.getNewerThanDate();
        if (newerThan != null) {
            Date modifiedAt = FileCache.getUrlCache().getModifiedDate(url.toString());
            return newerThan.after(modifiedAt);
        }
        return false;
    }


    /*
        Protected static methods
     */

    protected static Request createRequest(HttpUrl url, BaseQuery query) {

        final String apiKey = query.getApiKey();
        // A missing key fails fast with an unchecked exception instead of sending an unauthorized
        // request.
        if (apiKey == null) {
            throw new RuntimeException("The application must specify a fenrelio api key in its manifest: <meta-data android:name=\"com.fenrelio.APIKEY\" android:value=\"mykey123\" />");
        }

        Request.Builder builder = (new Request.Builder()).get();
        builder.url(url);
        // The key is sent as the raw Authorization value with no scheme prefix.
        builder.header(HEADER_AUTHORIZATION, apiKey);

        final String etag = query.getEtag();

        // The request is conditional only with a non-empty ETag. The server may then answer 304,
        // which maps to NOT_MODIFIED.
        if (etag != null && !etag.isEmpty()) {
            builder.addHeader(HEADER_CONTRACT_ETAG, etag);
        }
        builder.addHeader(HEADER_USER_AGENT, Utils.getUserAgent(query.getContext()));
        return builder.build();
    }


    protected static void updateEtag(BaseQuery query, String url) {
        // Before FileCache is initialized, the query keeps whatever ETag it already had.
        if (FileCache.isInitialized()) {
            query.setEtag(FileCache.getUrlCache().getEtag(url));
        }
    }


    /**
     * Status things for the {@link BaseQuery}.
     */
    public enum Status {
        OK,
        SHOULD_DOWNLOAD,
        SHOULD_REFRESH,
        SHOULD_UPDATE_DATABASE,
        DATABASE_UPDATE_IN_PROGRESS,
        FOUND_IN_CACHE,
        UPDATE_AVAILABLE,
        NOT_MODIFIED,
        AUTHENTICATION_FAILED,
        DO_NOT_CACHE,
        READ_OFFLINE_CACHE,
        OFFLINE_DATA_UNAVAILABLE,
        BLACKLISTED,
        NOT_FOUND,
        NO_CONTENT,
        WRITING,
        OFFLINE,
        NETWORK_ERROR,
        ERROR
    }

}
