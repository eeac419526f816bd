/*
 * Country record that Jackson fills from the registration lookup, ignoring unknown properties. It
 * keeps a local image resource, a name comparator and a display string.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;

/** A country of the registration list (GET v1/lookup/countries/registration, or the bundled list). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPCountry {
    /**
     * Case-insensitive, with a null name sorting as empty. For example, "brazil", null and
     * "Albania" sort to null, "Albania", "brazil".
     */
    public static final Comparator<LPCountry> SORT_BY_NAME = (a, b) -> {
        String x = a.name == null ? "" : a.name;
        String y = b.name == null ? "" : b.name;
        return x.compareToIgnoreCase(y);
    };

    @JsonProperty("id") public String id;
    @JsonProperty("name") public String name;
    @JsonProperty("code") public String code;
    /**
     * The JSON short_code maps to countryCode and dialing_code maps to dialCode, so names differ
     * between the API and Java.
     */
    @JsonProperty("short_code") public String countryCode;
    @JsonProperty("dialing_code") public String dialCode;
    @JsonProperty("currency_code") public String currencyCode;
    @JsonProperty("currency_code_numeric") public String currencyCodeNumeric;
    @JsonProperty("image_url") public String imageUrl;
    /**
     * Jackson ignores this field in both directions, so it is zero until set locally.
     */
    @JsonIgnore public int imageResource;

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getDialCode() { return dialCode; }
    public void setDialCode(String dialCode) { this.dialCode = dialCode; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getCurrencyCodeNumeric() { return currencyCodeNumeric; }
    public void setCurrencyCodeNumeric(String currencyCodeNumeric) { this.currencyCodeNumeric = currencyCodeNumeric; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getImageResource() { return imageResource; }
    public void setImageResource(int imageResource) { this.imageResource = imageResource; }

    @Override
    public String toString() {
        // Built by string concatenation, so "Fiji" with "+679" gives "Fiji (+679)" and a null part
        // shows as "null".
        return name + " (" + dialCode + ")";
    }
}
