/*
 * Holds a type tag, one LPCardItem and a per-page voucher limit that getItems copies into the
 * item.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponsePaymentSource {

    public String type;
    private LPCardItem items;
    public int max_vouchers_per_page;

    /**
     * Before returning, copies max_vouchers_per_page into the item; for example, 5 in the response
     * makes the item's value 5. A null item is returned unchanged.
     */
    public LPCardItem getItems() {
        if (items != null) {
            items.max_vouchers_per_page = max_vouchers_per_page;
        }


        return items;
    }

    @Override
    public String toString() {
        return "LPResponsePaymentSource{" +
                "type='" + type + '\'' +
                ", items=" + items +
                '}';
    }
}
