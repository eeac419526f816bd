/*
 * Plain holder for an email registration request body: email address, first name, nonce and
 * signature, each with a getter and a setter.
 */
package widget.midalix.com.widget.model;

public class LPBodyRegisterEmail {
    private String email_address;
    private String first_name;
    /**
     * Stored exactly as given; nothing in this class creates the nonce or computes the signature.
     */
    private String nonce;
    private String sign;

    public String getEmail_address() {
        return this.email_address;
    }

    public String getFirst_name() {
        return this.first_name;
    }

    public String getNonce() {
        return this.nonce;
    }

    public String getSign() {
        return this.sign;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Prints every field verbatim, the nonce and the sign included, each wrapped in single quotes.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LPBodyRegisterEmail{email_address='");
        sb.append(this.email_address);
        sb.append('\'');
        sb.append(", first_name='");
        sb.append(this.first_name);
        sb.append('\'');
        sb.append(", nonce='");
        sb.append(this.nonce);
        sb.append('\'');
        sb.append(", sign='");
        sb.append(this.sign);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
