/*
 * Flattens an LPRoamQrInfo into an object whose fields are all strings, with snake_case names.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPRoamQrInfoPayload {

	public String mcc, country_code, merchant_name;
	public String merchant_city, postal_code, order_amount;
	public String order_currency, exchange_rate;
	public String final_amount, final_currency, order_id;

	public LPRoamQrInfoPayload(String mcc, String country_code, String merchant_name,
							   String merchant_city, String postal_code, String order_amount,
							   String order_currency, String exchange_rate,
							   String final_amount, String final_currency, String order_id) {
		this.mcc = mcc;
		this.country_code = country_code;
		this.merchant_name = merchant_name;
		this.merchant_city = merchant_city;
		this.postal_code = postal_code;
		this.order_amount = order_amount;
		this.order_currency = order_currency;
		this.exchange_rate = exchange_rate;
		this.final_amount = final_amount;
		this.final_currency = final_currency;
		this.order_id = order_id;
	}

	/**
	 * roamQrInfo and its rate must both be non-null, because rate.rate is read directly.
	 * exchange_rate comes from that nested Rate, not from the exchangeRate field. Amounts use
	 * String.valueOf, so 12.5 becomes "12.5" and 100.0 becomes "100.0".
	 */
	public static LPRoamQrInfoPayload from(LPRoamQrInfo roamQrInfo) {
		return new LPRoamQrInfoPayload(
				roamQrInfo.mcc, roamQrInfo.countryCode, roamQrInfo.merchantName,
				roamQrInfo.merchantCity, roamQrInfo.postalCode, String.valueOf(roamQrInfo.orderAmount),
				roamQrInfo.orderCurrency, rateToString(roamQrInfo.rate.rate),
				String.valueOf(roamQrInfo.finalAmount), roamQrInfo.finalCurrency, roamQrInfo.orderId);
	}

	/**
	 * The pattern keeps up to eight decimals, drops trailing zeros, uses no grouping and always
	 * writes a dot: 0.74 gives "0.74", 1.0 gives "1", and 0.0001 gives "0.0001" rather than
	 * String.valueOf's "1.0E-4". If formatting throws, String.valueOf is used as the fallback.
	 */
	private static String rateToString(double rate) {
		try {
			return new DecimalFormat("##0.########",
					DecimalFormatSymbols.getInstance(Locale.US)).format(rate);
		} catch (Exception e) {
			return String.valueOf(rate);
		}
	}

	@Override
	public String toString() {
		return "LPRoamQrInfoPayload{" +
				"mcc='" + mcc + '\'' +
				", country_code='" + country_code + '\'' +
				", merchant_name='" + merchant_name + '\'' +
				", merchant_city='" + merchant_city + '\'' +
				", postal_code='" + postal_code + '\'' +
				", order_amount=" + order_amount +
				", order_currency='" + order_currency + '\'' +
				", exchange_rate=" + exchange_rate +
				", final_amount=" + final_amount +
				", final_currency='" + final_currency + '\'' +
				", order_id='" + order_id + '\'' +
				'}';
	}
}
