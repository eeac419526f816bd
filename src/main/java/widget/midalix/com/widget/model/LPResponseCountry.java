/*
 * Holds a "type" tag and the list of LPCountry entries under "items"; the list is null rather than
 * empty when the key is missing.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseCountry {

    public String type;
    public ArrayList<LPCountry> items;

    @Override
    public String toString() {
        return "LPResponseCountry{" +
                "type='" + type + '\'' +
                ", items=" + items +
                '}';
    }
}
