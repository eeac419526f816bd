/*
 * Line item mapped from JSON: @JsonProperty binds snake_case keys such as item_unit_price to
 * camelCase fields. Quantity is an int and unit price a double, so both default to 0 when absent.
 * toString prints each value.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPPACItem {
    @JsonProperty("item_number")
    public String itemNo;

    @JsonProperty("item_name")
    public String itemName;

    @JsonProperty("item_quantity")
    public int itemQuantity;

    @JsonProperty("item_unit_price")
    public double itemUnitPrice;

    @JsonProperty("item_uom")
    public String item_uom;


    @Override
    public String toString() {
        return "LPPACItem{" +
                "item_number='" + itemNo + '\'' +
                ", item_name='" + itemName + '\'' +
                ", item_quantity='" + itemQuantity + '\'' +
                ", item_unit_price=" + itemUnitPrice + '\'' +
                ", item_uom='" + item_uom + '\'' +
                '}';
    }
}
