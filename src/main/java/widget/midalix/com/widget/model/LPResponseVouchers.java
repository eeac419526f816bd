/*
 * Jackson fills these public fields by name: type, the main_text string and items, a list of
 * LPVoucherGroup. A missing key leaves its field null.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseVouchers {
    public String type;
    public String main_text;
    public ArrayList<LPVoucherGroup> items;

    @Override
    public String toString() {
        return "LPResponseVouchers{" +
            "type='" + type + '\'' +
            ", main_text='" + main_text + '\'' +
            ", items=" + items +
            '}';
    }
}
