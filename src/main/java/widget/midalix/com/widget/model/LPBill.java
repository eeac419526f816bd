/*
 * Jackson-mapped bill with its id, reference number, currency, amount, creation time as a raw
 * string and item list; unknown keys are ignored.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPBill {
    /**
     * A boxed Double, so a missing amount stays null, and toString prints it as null.
     */
    @JsonProperty("amount")
    public Double amount;
    @JsonProperty("created_at")
    public String createdAt;
    @JsonProperty("currency")
    public String currency;
    @JsonProperty("id")
    public String id;
    @JsonProperty("items")
    public ArrayList<LPPACItem> items;
    @JsonProperty("ref_no")
    public String refNo;

    public String toString() {
        return "LPBill{id='" + this.id + "', ref_no='" + this.refNo + "', currency='" + this.currency + "', amount='" + this.amount + "', items='" + this.items + "', created_at='" + this.createdAt + '}';
    }
}
