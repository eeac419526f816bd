package nz.co.rallavo.zta.internal.x;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session's data sent with the engine's requests: the app's user data (kept across runs) and the
 * first location of the session.
 */
public class SessionDataStore {
    private static final String FILE = "rallavo_session";
    private static final String KEY_USER_DATA = "user_data";
    private final SharedPreferences prefs;
    private Location location;

    public SessionDataStore(Context context, Location location) {
        this.prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        this.location = location;
    }

    public void setUserData(String userData) {
        prefs.edit().putString(KEY_USER_DATA, userData).apply();
    }

    public String getUserData() {
        return prefs.getString(KEY_USER_DATA, null);
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** {"user": {...}, "location": {"lat", "lng"}}, each part only when known. */
    public String getSessionData() {
        JSONObject data = new JSONObject();
        try {
            String user = getUserData();
            if (user != null) {
                try {
                    data.put("user", new JSONObject(user));
                } catch (JSONException e) {
                    // user data that is not valid JSON is left out
                }
            }
            if (location != null) {
                data.put("location", new JSONObject().put("lat", location.getLatitude()).put("lng", location.getLongitude()));
            }
        } catch (JSONException e) {
            return data.toString();
        }
        return data.toString();
    }
}
