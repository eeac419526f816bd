// Stand-in for the 2C2P payment SDK (com.ccpp.my2c2psdk, manual download, not on Maven Central): the payment
// request the app fills in and hands to My3DSActivity. A payment service is not rebuilt.
package com.ccpp.my2c2psdk.cores;

import java.io.Serializable;

public class My2c2pSDK implements Serializable {
    public enum PaymentOption { ALL, CREDIT_CARD, ALTERNATIVE_PAYMENT }

    public final String privateKey;
    public boolean paymentUI;
    public String merchantID;
    public String uniqueTransactionCode;
    public String desc;
    public double amount;
    public String currencyCode;
    public String secretKey;
    public boolean productionMode;
    public PaymentOption paymentOption;

    public My2c2pSDK(String privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public String toString() {
        return "My2c2pSDK{" + uniqueTransactionCode + ", " + amount + " " + currencyCode + "}";
    }
}
