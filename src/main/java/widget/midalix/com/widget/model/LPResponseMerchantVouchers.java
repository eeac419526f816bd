/*
 * Holds a merchant's name and profile image value together with its vouchers as a list of
 * LPVoucherGroup.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseMerchantVouchers {

    public String type;
    public String merchant_name;
    public String merchant_profile_image;
    public ArrayList<LPVoucherGroup> vouchers;
}
