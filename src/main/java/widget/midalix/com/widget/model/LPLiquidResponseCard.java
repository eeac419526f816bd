/*
 * Jackson-filled response card that pairs a type and a customer number with its linked liquid
 * account. Unknown JSON fields are ignored, and toString prints all three values.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPLiquidResponseCard {
    public String type;
    public String cust_no;

    public LinkedLiquidAccount linked_liquid_account;

    @Override
    public String toString() {
        return "LPLiquidResponseCard{" +
                "type='" + type + '\'' +
                "cust_no='" + cust_no + '\'' +
                ", linked_liquid_account='" + linked_liquid_account + '\'' +
                '}';
    }
}
