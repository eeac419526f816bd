/*
 * Loads the bundled country list from the asset named DefaultCountryList, turns its JSON into
 * LPCountry objects sorted by name, and records the device's country. A read or parse failure
 * leaves an empty list instead of throwing, so callers get a non-null list. The location callbacks
 * required by LocationListener are accepted and do nothing.
 */
package app.login;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.midalix.com.widget.model.LPCountry;
import widget.midalix.com.widget.utility.LPUtils;

public final class CountryListLoader implements LocationListener {

    public final Context context;
    public ArrayList countries = null;
    public String deviceCountry = "";

    public CountryListLoader(Context context) {
        this.context = context;
        ArrayList countries;
        try {
            InputStream inputStream = context.getAssets().open("DefaultCountryList");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are joined without their line breaks, which JSON tolerates because whitespace
            // between tokens carries no meaning.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            inputStream.close();
            countries = parseCountries(stringBuilder.toString());

        } catch (IOException e) {
            e.printStackTrace();
            countries = new ArrayList();
        }
        // The field and the local point to the same list, so the in-place sort below also orders
        // this.countries.
        this.countries = countries;
        deviceCountry = LPUtils.getDeviceCountry(context);

        Collections.sort(countries, LPCountry.SORT_BY_NAME);
    }

    /**
     * Expects an object whose "items" array holds entries with code, name, dialing_code,
     * currency_code, currency_code_numeric and short_code; short_code sets both the country code
     * and the flag image. A missing key in any entry discards everything: with three items where
     * the second lacks currency_code, the result is empty, not one country.
     */
    public static ArrayList parseCountries(String json) {

        ArrayList countries = new ArrayList();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                LPCountry country = new LPCountry();
                JSONObject obj = jsonArray.getJSONObject(i);
                country.setCode(obj.getString("code"));
                country.setName(obj.getString("name"));
                country.setDialCode(obj.getString("dialing_code"));
                country.setCurrencyCode(obj.getString("currency_code"));
                country.setCurrencyCodeNumeric(obj.getString("currency_code_numeric"));
                country.setCountryCode(obj.getString("short_code"));
                country.setImageResource(LPUtils.getImageFile(obj.getString("short_code")));

                countries.add(country);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            countries = new ArrayList();
        }
        return countries;
    }

    /**
     * Location updates play no part in loading countries, so both callbacks are empty.
     */
    @Override
    public final void onLocationUpdated(Location location) {

    }

    @Override
    public final void setNearbyEnabled(boolean enabled) {

    }
}
