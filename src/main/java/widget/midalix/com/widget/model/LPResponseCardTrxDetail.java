/*
 * Wraps a single LPCardTrx under "data" together with its "type" tag; toString relies on
 * LPCardTrx's own toString for the nested part.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseCardTrxDetail {

    public String type;
    public LPCardTrx data;

    @Override
    public String toString() {
        return "LPResponseCardTrxDetail{" +
                "type='" + type + '\'' +
                ", data=" + data +
                '}';
    }
}
