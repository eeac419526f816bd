/*
 * One page of LPMessage entries with an unread counter and paging fields. type, data and
 * total_unread_count are private behind getters, while the paging fields are public.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseInbox {

    private String type;
    private ArrayList<LPMessage> data;
    private int total_unread_count;
    public int offset, limit, total_count;
    public boolean has_more;

    public ArrayList<LPMessage> getData() {
        return data;
    }

    public int getTotal_unread_count() {
        return total_unread_count;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this so that calls can be chained, for example new
     * LPResponseInbox().setType(t).setData(list).
     */
    public LPResponseInbox setData(ArrayList<LPMessage> data) {
        this.data = data;
        return this;
    }

    public LPResponseInbox setType(String type) {
        this.type = type;
        return this;
    }
}
