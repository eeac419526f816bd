/*
 * Holds a "type" tag and a single LPCardItem under "items", not a list; items stays null when the
 * key is absent.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseDiscountSource {

    public String type;
    public LPCardItem items;

    @Override
    public String toString() {
        return "LPResponsePaymentSource{" +
                "type='" + type + '\'' +
                ", items=" + items +
                '}';
    }
}
