/*
 * One page of LPCardTrx entries plus the paging fields offset, limit, total_count and has_more,
 * each bound by field name.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseCardTrx {

    public String type;
    public int offset;
    public int limit;
    public int total_count;
    public boolean has_more;
    public ArrayList<LPCardTrx> data;
}
