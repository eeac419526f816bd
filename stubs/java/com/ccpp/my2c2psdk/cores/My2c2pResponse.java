// Stand-in for the 2C2P payment SDK (com.ccpp.my2c2psdk, manual download, not on Maven Central): the payment
// result My3DSActivity returns under the extra "Response".
package com.ccpp.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

public class My2c2pResponse implements Parcelable {
    private final String respCode;
    private final String status;
    private final String amount;
    private final String pan;
    private final String eci;
    private final String dateTime;
    private final String paymentChannel;
    private final String uniqueTransactionCode;

    public My2c2pResponse(String respCode, String status, String amount, String pan, String eci, String dateTime,
                          String paymentChannel, String uniqueTransactionCode) {
        this.respCode = respCode;
        this.status = status;
        this.amount = amount;
        this.pan = pan;
        this.eci = eci;
        this.dateTime = dateTime;
        this.paymentChannel = paymentChannel;
        this.uniqueTransactionCode = uniqueTransactionCode;
    }

    public String getRespCode() { return respCode; }
    public String getStatus() { return status; }
    public String getAmount() { return amount; }
    public String getPan() { return pan; }
    public String getEci() { return eci; }
    public String getDateTime() { return dateTime; }
    public String getPaymentChannel() { return paymentChannel; }
    public String getUniqueTransactionCode() { return uniqueTransactionCode; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        for (String s : new String[]{respCode, status, amount, pan, eci, dateTime, paymentChannel, uniqueTransactionCode}) {
            out.writeString(s);
        }
    }

    public static final Creator<My2c2pResponse> CREATOR = new Creator<My2c2pResponse>() {
        @Override
        public My2c2pResponse createFromParcel(Parcel in) {
            return new My2c2pResponse(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public My2c2pResponse[] newArray(int size) {
            return new My2c2pResponse[size];
        }
    };

    @Override
    public String toString() {
        return "My2c2pResponse{" + respCode + ", " + status + "}";
    }
}
