/*
 * Page response with two separate lists, LPMarketplaceMerchant entries under "data" and
 * LPMarketPlaceVoucher entries under "items", plus paging fields; either list stays null when its
 * key is absent.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseMarketPlace {

    public String type;
    public ArrayList<LPMarketplaceMerchant> data;
    public ArrayList<LPMarketPlaceVoucher> items;
    /**
     * Each binds to the JSON key of the same name and stays 0 when that key is missing.
     */
    public int offset, limit, total_count;
    public boolean has_more;

    @Override
    public String toString() {
        return "LPResponseMarketPlace{" +
                "type='" + type + '\'' +
                ", data=" + data +
                ", items=" + items +
                ", offset=" + offset +
                ", limit=" + limit +
                ", total_count=" + total_count +
                ", has_more=" + has_more +
                '}';
    }
}
