/*
 * Key/value string pair mapped from JSON with unknown keys ignored; toString labels it LPDiscount
 * rather than with its own class name.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPAcsData {
    public String key;
    public String value;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LPDiscount{key='");
        sb.append(this.key);
        sb.append('\'');
        sb.append(", value='");
        sb.append(this.value);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
