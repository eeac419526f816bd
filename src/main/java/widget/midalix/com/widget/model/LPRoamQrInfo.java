/*
 * Holds the details of a scanned payment QR code, bound from JSON by Jackson and passed between
 * Android components as a Parcelable. It turns the order and final amounts into two LPItem bill
 * rows, and builds a display string saying how much of orderCurrency one finalCurrency buys. That
 * rate comes from the nested Rate when one is present, printed to that Rate's own number of
 * decimals. Otherwise it falls back to inverting exchangeRate and printing two decimals.
 */
package widget.midalix.com.widget.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.resources.StringResourceIds;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;

import widget.midalix.com.widget.utility.AmountFormatter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPRoamQrInfo implements Parcelable {

	@JsonProperty("mcc")
	public String mcc;

	@JsonProperty("country_code")
	public String countryCode;

	@JsonProperty("merchant_name")
	public String merchantName;

	@JsonProperty("merchant_city")
	public String merchantCity;

	@JsonProperty("postal_code")
	public String postalCode;

	@JsonProperty("order_amount")
	public double orderAmount;

	@JsonProperty("order_currency")
	public String orderCurrency;

	@JsonProperty("final_amount")
	public double finalAmount;

	@JsonProperty("final_currency")
	public String finalCurrency;

	/**
	 * exchangeRate is used for display only when rate is null, in which case it is inverted by
	 * getInvertedExRate.
	 */
	@JsonProperty("exchange_rate")
	public double exchangeRate;

	@JsonProperty("order_id")
	public String orderId;

	/**
	 * The nested "rate" object is bound as a Rate. When the key is missing, rate stays null and
	 * the display falls back to exchangeRate.
	 */
	@JsonProperty("rate")
	@JsonDeserialize(as = Rate.class)
	public Rate rate;

	@JsonCreator
	public LPRoamQrInfo() {
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, mixing strings and doubles. A
	 * mismatch would shift every value that follows.
	 */
	public LPRoamQrInfo(Parcel in) {
		mcc = in.readString();
		countryCode = in.readString();
		merchantName = in.readString();
		merchantCity = in.readString();
		postalCode = in.readString();
		orderAmount = in.readDouble();
		orderCurrency = in.readString();
		finalAmount = in.readDouble();
		finalCurrency = in.readString();
		exchangeRate = in.readDouble();
		orderId = in.readString();
		// Rate's class loader is passed so the nested Parcelable can be rebuilt. A null rate
		// written by writeParcelable comes back as null.
		rate = in.readParcelable(Rate.class.getClassLoader());
	}

	/**
	 * A zero rate returns 0.0 instead of dividing by zero, which would give Infinity. For example,
	 * exchangeRate 0.74 gives about 1.3514.
	 */
	private double getInvertedExRate() {
		if (exchangeRate == 0) {
			return 0.0;
		}
		return 1.0 / exchangeRate;
	}

	/**
	 * String.format uses the device's default locale here, so the decimal separator can differ
	 * from a dot.
	 */
	@SuppressLint("DefaultLocale")
	private String getRateString() {

		// The precision is built from currencyExponent. For example, exponent 4 with rate 0.74
		// gives "%.4f" of 1.351351…, which prints "1.3514". Without a Rate, exchangeRate 0.74
		// prints "1.35".
		if (rate != null)
			return String.format("%." + rate.currencyExponent + "f", rate.getInvertedRate());
		return String.format("%.2f", getInvertedExRate());
	}

	/**
	 * It appends two rows to dataList, in this order, leaving earlier entries in place: first the
	 * order amount in orderCurrency, then the final amount in finalCurrency. Each amount passes
	 * through formatSingaporeAmount and then formatAmount, and is inserted with its currency into
	 * the lp_price string resource.
	 */
	public void addRoamQrDataToBills(Context context, ArrayList<LPItem> dataList) {
		LPItem lpItem = new LPItem("Purchase Amount",
				context.getString(StringResourceIds.lp_purchase_amount), "","");
		lpItem.amountTextOnly = context.getString(StringResourceIds.lp_price,
				orderCurrency, AmountFormatter.formatAmount(orderCurrency,
						AmountFormatter.formatSingaporeAmount(orderAmount)));
		dataList.add(lpItem);

		LPItem finalItem = new LPItem("SGD Total",
				context.getString(StringResourceIds.lp_s_total, finalCurrency), "","");
		finalItem.amountTextOnly = context.getString(StringResourceIds.lp_price,
				finalCurrency, AmountFormatter.formatAmount(finalCurrency,
						AmountFormatter.formatSingaporeAmount(finalAmount)));
		dataList.add(finalItem);
	}

	/**
	 * For example, finalCurrency "SGD", orderCurrency "JPY" and a rate string of "110.00" produce
	 * "1 SGD to 110.00 JPY".
	 */
	public String getDisplayExchangeRate() {
		return "1 " + finalCurrency + " to " + getRateString() + " " + orderCurrency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(mcc);
		parcel.writeString(countryCode);
		parcel.writeString(merchantName);
		parcel.writeString(merchantCity);
		parcel.writeString(postalCode);
		parcel.writeDouble(orderAmount);
		parcel.writeString(orderCurrency);
		parcel.writeDouble(finalAmount);
		parcel.writeString(finalCurrency);
		parcel.writeDouble(exchangeRate);
		parcel.writeString(orderId);
		// The nested Rate is written as a Parcelable with the same flags, and null is allowed.
		parcel.writeParcelable(rate, i);
	}

	public static final Creator<LPRoamQrInfo> CREATOR = new Creator<LPRoamQrInfo>() {
		@Override
		public LPRoamQrInfo createFromParcel(Parcel in) {
			return new LPRoamQrInfo(in);
		}

		@Override
		public LPRoamQrInfo[] newArray(int size) {
			return new LPRoamQrInfo[size];
		}
	};

	@NonNull
	@Override
	public String toString() {
		return "LPRoamQrInfo{" +
				"mcc='" + mcc + '\'' +
				", countryCode='" + countryCode + '\'' +
				", merchantName='" + merchantName + '\'' +
				", merchantCity='" + merchantCity + '\'' +
				", postalCode='" + postalCode + '\'' +
				", orderAmount=" + orderAmount +
				", orderCurrency='" + orderCurrency + '\'' +
				", finalAmount=" + finalAmount +
				", finalCurrency='" + finalCurrency + '\'' +
				", exchangeRate=" + exchangeRate +
				", orderId='" + orderId + '\'' +
				", rate=" + rate +
				'}';
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Rate implements Parcelable {

		@JsonProperty("base_currency_code")
		public String baseCurrencyCode;

		@JsonProperty("quoted_currency_code")
		public String quotedCurrencyCode;

		@JsonProperty("rate")
		public double rate;

		@JsonProperty("currency_exponent")
		public int currencyExponent;

		@JsonCreator
		public Rate() {
		}

		/**
		 * It reads the two strings, the double and the int in the same order writeToParcel writes
		 * them.
		 */
		public Rate(Parcel in) {
			baseCurrencyCode = in.readString();
			quotedCurrencyCode = in.readString();
			rate = in.readDouble();
			currencyExponent = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeString(baseCurrencyCode);
			parcel.writeString(quotedCurrencyCode);
			parcel.writeDouble(rate);
			parcel.writeInt(currencyExponent);
		}

		public static final Creator<Rate> CREATOR = new Creator<Rate>() {
			@Override
			public Rate createFromParcel(Parcel in) {
				return new Rate(in);
			}

			@Override
			public Rate[] newArray(int size) {
				return new Rate[size];
			}
		};

		@NonNull
		@Override
		public String toString() {
			return "Rate{" +
					"baseCurrencyCode='" + baseCurrencyCode + '\'' +
					", quotedCurrencyCode='" + quotedCurrencyCode + '\'' +
					", rate=" + rate +
					", currencyExponent=" + currencyExponent +
					'}';
		}

		/**
		 * It returns 0.0 for a zero rate to avoid a division by zero; otherwise the result is 1 /
		 * rate, for example 0.5 gives 2.0.
		 */
		public double getInvertedRate() {
			if (rate == 0) {
				return 0.0;
			}
			return 1.0 / rate;
		}
	}
}
