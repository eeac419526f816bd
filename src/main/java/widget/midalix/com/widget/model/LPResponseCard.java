/*
 * Response holder whose public fields map by their own names to JSON keys. It combines scalar
 * fields with a list of LPAcsData and a list of LPCard items.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseCard {

    public String type;
    public String id;
    public String acs_url;
    public String acs_type;
    public ArrayList<LPAcsData> acs_data;
    public String callback_url;
    public String message;
    /**
     * When "succeed" is absent the primitive stays false. The two lists stay null, not empty, when
     * their keys are missing.
     */
    public boolean succeed;
    public ArrayList<LPCard> items;

    @Override
    public String toString() {
        return "LPResponseCard{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", acs_url='" + acs_url + '\'' +
                ", acs_type='" + acs_type + '\'' +
                ", acs_data='" + acs_data + '\'' +
                ", callback_url='" + callback_url + '\'' +
                ", message='" + message + '\'' +
                ", succeed=" + succeed +
                ", items=" + items +
                '}';
    }
}
