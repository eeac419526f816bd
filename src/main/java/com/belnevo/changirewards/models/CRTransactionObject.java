/*
 * Holds one transaction's fields as strings, matched to JSON keys by field name, so
 * point_redeemed, amount_spent and nett_spent must keep those exact spellings. Only getDate and
 * getType turn a missing value into an empty string; the other getters return null when the key
 * was absent.
 */
package com.belnevo.changirewards.models;

/** A Changi Rewards transaction or redemption of transaction-reskin/ and redemption/, read with Gson. */
public class CRTransactionObject {
    private String date;
    private String terminal;
    private String type;
    private String qty;
    private String description;
    private String point_redeemed;
    private String amount_spent;
    private String nett_spent;
    private String outlet;
    private String point;

    public String getDate() { return date == null ? "" : date; }
    public String getTerminal() { return terminal; }
    public String getType() { return type == null ? "" : type; }
    public String getQty() { return qty; }
    public String getDescription() { return description; }
    public String getPointRedeemed() { return point_redeemed; }
    public String getAmountSpent() { return amount_spent; }
    public String getNett_spent() { return nett_spent; }
    public String getOutlet() { return outlet; }
    public String getPoint() { return point; }
}
