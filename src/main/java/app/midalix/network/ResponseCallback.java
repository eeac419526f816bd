/*
 * Turns Retrofit's two callbacks into higher-level hooks. Transport failures become onError with a
 * user-facing message. Unsuccessful responses are parsed with Gson, as a card for 307 or as an
 * error object otherwise, and routed to onSuccess, onAccessTokenExpired, onApiError or onError.
 * Successful bodies go to onSuccess, after onEtagReceived when an ETag header is present.
 * Subclasses must implement the three abstract hooks and may override onSuccess or the
 * onResponse(Object) hook to receive bodies.
 */
package app.midalix.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseCard;
import widget.midalix.com.widget.model.LPResponseError;

/**
 * Raw Callback, so bodies arrive as Object and handlers cast them to the expected model.
 */
public abstract class ResponseCallback implements Callback {
    public abstract void onAccessTokenExpired();

    public abstract void onApiError(LPResponseError error);

    public abstract void onError(Throwable throwable);

    @Override // retrofit2.Callback
    public final void onFailure(Call call, Throwable throwable) {
        // Only an unresolvable host gets the network hint; timeouts and other I/O failures get the
        // generic message.
        if (throwable instanceof UnknownHostException) {
            onError(new Throwable("No network detected.\nIf issue continues, please connect to other Wi-Fi or mobile data network and try again."));
            return;
        }
        onError(new Throwable("Something went wrong"));
    }

    /** A successful body; callbacks written with onResponse(Object) get it there. */
    public void onSuccess(Object body) {
        // Overriding onSuccess skips this forward, so a subclass handles the body in one of the
        // two methods.
        onResponse(body);
    }

    public void onResponse(Object body) {
    }

    public void onEtagReceived(String etag) {
    }

    @Override // retrofit2.Callback
    public final void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // When raw().code() is 307, the error body is parsed as LPResponseCard and handed to
            // onSuccess, not to an error callback.
            if (response.raw().code() == 307) {
                try {
                    // A null errorBody makes charStream throw NullPointerException, which the
                    // catch turns into the generic error.
                    LPResponseCard card = (LPResponseCard) new Gson().fromJson(response.errorBody().charStream(), LPResponseCard.class);
                    card.toString();
                    onSuccess(card);
                } catch (IllegalStateException | JsonSyntaxException | ClassCastException | NullPointerException e) {
                    onError(new Throwable("Something went wrong"));
                }
            } else if (response.errorBody() != null) {
                try {
                    // Any parse failure, including a null result dereferenced on the next lines,
                    // ends in the catch below.
                    LPResponseError error = (LPResponseError) new Gson().fromJson(response.errorBody().charStream(), LPResponseError.class);
                    error.toString();
                    List<LPError> errors = error.errors;
                    if (errors != null && errors.size() > 0) {
                        // Only the first error is examined; a null code throws
                        // NullPointerException, caught as a generic error.
                        if (error.errors.get(0).code.equalsIgnoreCase("access_token_expired") || error.errors.get(0).code.equalsIgnoreCase("access_token_invalid")) {
                            // sub_code must be numeric. A NumberFormatException is caught below
                            // and reported as a generic error.
                            long parseLong = Long.parseLong(error.errors.get(0).sub_code);
                            // Example: code access_token_invalid with sub_code 40300003 calls
                            // onAccessTokenExpired, while sub_code 40100000 with the same code
                            // calls onApiError.
                            if (parseLong == 40300002 || parseLong == 40300003) {
                                onAccessTokenExpired();
                                return;
                            }
                            onApiError(error);
                            return;
                        }
                        onApiError(error);
                    } else {
                        onError(new Throwable("Something went wrong"));
                        new Throwable("Error body might be null or empty");
                    }
                } catch (IllegalStateException | JsonSyntaxException | NullPointerException | NumberFormatException e) {
                    onError(new Throwable("Something went wrong"));
                }
            } else {
                onError(new Throwable("Something went wrong"));
                new Throwable("Response body not defined");
            }
        } else if (response.body() != null) {
            // OkHttp matches header names case-insensitively; the tag is delivered before
            // onSuccess so a subclass can store it first.
            String etag = response.raw().header("ETag", null);
            if (etag != null) {
                onEtagReceived(etag);
            }
            onSuccess(response.body());
        } else {
            // A success without a body (204) is reported as a generic error, as the callbacks'
            // onSuccess dereference the body.
            onError(new Throwable("Something went wrong"));
        }
    }
}
