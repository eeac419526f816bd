/*
 * Holds an item line with its amount, factor, cap, rounding and currency, all kept as strings. The
 * four- and seven-argument constructors chain into the eight-argument one. The six-argument
 * constructor sets display text instead. getAmount and getMaxCap return "0" in place of null.
 */
package widget.midalix.com.widget.model;

public class LPItem {

    private String type;
    private String title;

    private String amount;
    private String factor;
    private String factorType;
    private String maxCap;
    private String roundingType;
    private String currency;

    private String prefix;
    private String postfix;
    public String amountTextOnly = null;

    /**
     * The value passed as amountTextOnly is stored in amount, so getAmount returns it. factor,
     * maxCap and roundingType stay null.
     */
    public LPItem(String type, String title, String prefix, String postfix, String currency, String amountTextOnly){
        this.type = type;
        this.title = title;
        this.prefix = prefix;
        this.postfix = postfix;
        this.currency = currency;
        this.amount = amountTextOnly;
    }

    /**
     * Passes amount twice, so the factor equals the amount, with factor type "F" and rounding type
     * "A". The next constructor then adds max cap "0". For example, ("x", "t", "10", "USD") ends
     * with amount "10", factor "10" and maxCap "0".
     */
    public LPItem(String type, String title, String amount, String currency){
        this(type, title, amount, amount, "F","A",currency);
    }

    public LPItem(String type, String title, String amount, String factor, String factorType, String roundingType, String currency){
        this(type, title, amount, "0", factor, factorType, roundingType, currency);
    }

    public LPItem(String type, String title, String amount, String maxCap, String factor, String factorType, String roundingType, String currency){
        this.type = type;
        this.title = title;
        this.amount = amount;
        this.maxCap = maxCap;
        this.factor = factor;
        this.factorType = factorType;
        this.roundingType = roundingType;
        this.currency = currency;
    }

    /**
     * A null amount reads as "0", so callers formatting it never see null.
     */
    public String getAmount(){
        if(amount == null)
            return "0";
        else
            return amount;
    }

    public String getCurrency(){
        return currency;
    }

    public String getFactor(){
        return factor;
    }

    public String getFactorType(){
        return factorType;
    }

    public String getMaxCap(){
        if(maxCap==null)
            return "0";
        else
            return maxCap;
    }

    public String getPostfix() {
        return postfix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRoundingType(){
        return roundingType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAmount(String amount){
        this.amount = amount;
    }

}
