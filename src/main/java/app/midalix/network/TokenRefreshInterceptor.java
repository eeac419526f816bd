package app.midalix.network;

import app.login.SessionChecker;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import app.session.SessionStore;

import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.network.LPService;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.RequestSigner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Interceptor;

/**
 * The request is sent first. Only when a session token exists and is near expiry are the tokens
 * refreshed, and the request is sent again only if the server rejected it as unauthorized.
 */
public final class TokenRefreshInterceptor implements Interceptor {
    @Override // ym.Interceptor
    public final okhttp3.Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        try {
            okhttp3.Response result;
            // The first call always goes out, so a refresh costs one refresh round trip plus a
            // retry when the first call was rejected as unauthorized.
            okhttp3.Response original = chain.proceed(chain.request());
            SessionChecker sessionChecker = new SessionChecker(LPGlobalSingleton.getInstance().getApplicationContext());
            if (sessionChecker.hasSessionToken() && sessionChecker.isNearExpiry()) {
                // One refresh at a time, each with the refresh token the one before stored.
                synchronized (TokenRefreshInterceptor.class) {
                Request request = chain.request();
                // This client gets ApiKeyInterceptor and not this class, so the refresh call does
                // not re-enter this method.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(WalletEndpoint.BASE_URL).addConverterFactory(JacksonConverterFactory.create()).client(new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).addInterceptor(new ApiKeyInterceptor()).build()).build();
                TreeMap<String, Object> params = new TreeMap<>();
                params.put("refresh_token", SessionStore.refreshToken);
                LPService lPService = retrofit.create(LPService.class);
                try {
                    // The nonce is Unix seconds: 1700000000123 ms gives "1700000000". The
                    // signature is computed over params holding only refresh_token; nonce and sign
                    // are added afterwards.
                    String nonce = String.valueOf(System.currentTimeMillis() / 1000);
                    String sign = RequestSigner.signRequest(params, nonce, SessionStore.clientSecret);
                    params.put("nonce", nonce);
                    params.put("sign", sign);
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                Response<LPResponseAccount> refreshResponse = lPService.refreshAccessToken(params).execute();
                // An unsuccessful refresh falls through and returns the first response unchanged.
                if (refreshResponse.isSuccessful()) {
                    LPResponseAccount body = refreshResponse.body();
                    body.getAccessToken();
                    body.getRefreshToken();
                    // New tokens go to SessionStore for later requests and are persisted in the
                    // order access token, refresh token, expiry millis, uid from the access token.
                    SessionStore.accessToken = body.getAccessToken();
                    SessionStore.refreshToken = body.getRefreshToken();
                    PrefsHelper.saveTokens(LPGlobalSingleton.getInstance().getApplicationContext(), new String[]{body.getAccessToken(), body.getRefreshToken(), String.valueOf(body.getTokenExpiryMillis()), LPUtils.getUid(body.getAccessToken())});
                    body.toString();
                    // Only a request rejected as unauthorized is sent again; the first response is
                    // closed here because only the retry is returned.
                    if (original.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        original.close();
                        result = chain.proceed(request.newBuilder().method(request.method(), request.body()).build());
                        return result;
                    }
                }
                }
            }
            result = original;
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from execute()) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
