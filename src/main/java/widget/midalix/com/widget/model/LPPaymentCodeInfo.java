/*
 * Holds one payment code and the two time strings that bound it. Jackson fills it from JSON whose
 * keys match the snake_case field names, and the class annotation makes it skip unknown keys
 * instead of failing. Both times stay raw strings: nothing parses them or checks their format or
 * order.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPPaymentCodeInfo {
    public String payment_code;
    public String code_validity_start_time;
    public String code_expiry_time;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets fields by
     * name.
     */
    public LPPaymentCodeInfo() {
    }

    public String getCode_expiry_time() {
        return code_expiry_time;
    }

    public String getCode_validity_start_time() {
        return code_validity_start_time;
    }

    public String getPayment_code() {
        return payment_code;
    }

    public void setCode_expiry_time(String code_expiry_time) {
        this.code_expiry_time = code_expiry_time;
    }

    public void setCode_validity_start_time(String code_validity_start_time) {
        this.code_validity_start_time = code_validity_start_time;
    }

    public void setPayment_code(String payment_code) {
        this.payment_code = payment_code;
    }

    /**
     * Each value is wrapped in single quotes, so an empty string prints as '' and a null prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "LPPaymentCodeInfo{" +
                "payment_code='" + payment_code + '\'' +
                ", code_validity_start_time='" + code_validity_start_time + '\'' +
                ", code_expiry_time='" + code_expiry_time + '\'' +
                '}';
    }
}
