/*
 * Holds a JSON response of a qr_code string and a type. Jackson binds them by name, and the fields
 * are public and also reachable through accessors.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPTopUpQRGenerator {

    public String qr_code;
    public String type;

    public String getQr_code() {
        return qr_code;
    }

    public String getType() {
        return type;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LPTopUpQRGenerator{" +
            "qr_code='" + qr_code + '\'' +
            ", type='" + type + '\'' +
            '}';
    }
}
