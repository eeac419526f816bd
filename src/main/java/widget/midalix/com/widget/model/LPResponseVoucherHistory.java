/*
 * Jackson fills these public fields by name. item is the list of LPVoucherHistory entries and
 * stays null when the key is absent.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseVoucherHistory {
    public String type;
    public ArrayList<LPVoucherHistory> item;

    @Override
    public String toString() {
        return "LPResponseVouchers{" +
            "type='" + type + '\'' +
            ", item=" + item +
            '}';
    }
}
