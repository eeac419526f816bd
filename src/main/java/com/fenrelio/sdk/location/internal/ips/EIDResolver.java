/*
 * Looks up an identifier of the form "e:<hash>" through a blocking HTTP GET to a metadata service.
 * It returns two strings from the first feature's properties: assetTrackingId, then buildingRef.
 * It returns null for an id without the prefix or on an I/O or JSON error. It returns two empty
 * strings when the response is unsuccessful or has no features.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class EIDResolver {
    private static OkHttpClient client = new OkHttpClient();

    public static String[] resolve(Context context, String eid, String token) {

        if (!eid.startsWith("e:")) {
            return null;
        }

        // Drops the two-character prefix and appends the remainder to the URL path unchanged.
        String hash1 = eid.substring(2);

        //query the backend
        Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .url("https://meta-service.example/meta/eid-beacons/" + hash1)
                .build();

        // execute runs synchronously on the caller's thread; on Android the main thread rejects
        // network calls.
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                try {
                    String responseString = response.body().string();
                    JSONArray asset = new JSONObject(responseString).optJSONArray("features");

                    // An absent or empty features array falls through to the empty-string result
                    // rather than null.
                    if (asset != null && asset.length() > 0) {
                        JSONObject properties = asset.getJSONObject(0).getJSONObject("properties");
                        String majorhex = properties.getString("assetTrackingId");
                        String minorhex = properties.getString("buildingRef");

                        return new String[]{majorhex, minorhex};
                    }

                } catch (IOException e) {
                    return null;
                } catch (JSONException e) {
                    return null;
                }

            }
            response.close();


        } catch (IOException e1) {
            return null;
        }
        // unsuccessful response or no matching feature
        return new String[]{"", ""};
    }

}
