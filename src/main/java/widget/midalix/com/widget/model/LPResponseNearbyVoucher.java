/*
 * Page of LPMarketPlaceVoucher entries under "data" plus the paging fields offset, limit,
 * total_count and has_more. Unlike the marketplace response, it has no separate "items" list.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseNearbyVoucher {

    public String type;
    public ArrayList<LPMarketPlaceVoucher> data;
    /**
     * The primitive counters default to 0 when their keys are missing.
     */
    public int offset, limit, total_count;
    public boolean has_more;

    @Override
    public String toString() {
        return "LPResponseMarketPlace{" +
                "type='" + type + '\'' +
                ", data=" + data +
                ", offset=" + offset +
                ", limit=" + limit +
                ", total_count=" + total_count +
                ", has_more=" + has_more +
                '}';
    }
}
