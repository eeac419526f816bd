/*
 * Wraps a payment id, a type string and a list of LPPaymentCodeInfo entries. Jackson reads them
 * from JSON keys that equal the field names and ignores any other key. The list is stored as given
 * and stays null when its key is absent.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPPaymentCodeResponse {

    public String type;
    public String payment_id;
    /**
     * Each element is bound through LPPaymentCodeInfo's own mapping. The getter hands back this
     * same list object, so a caller's changes to it show up here.
     */
    public List<LPPaymentCodeInfo> payment_code_info_list;

    public LPPaymentCodeResponse() {
    }

    public List<LPPaymentCodeInfo> getPayment_code_info_list() {
        return payment_code_info_list;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public String getType() {
        return type;
    }

    public void setPayment_code_info_list(List<LPPaymentCodeInfo> payment_code_info_list) {
        this.payment_code_info_list = payment_code_info_list;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Nested entries print through LPPaymentCodeInfo.toString, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "LPPaymentCode{" +
                "type='" + type + "'" +
                "payment_id='" + payment_id + '\'' +
                ", payment_code_info_list=" + payment_code_info_list +
                '}';
    }
}
