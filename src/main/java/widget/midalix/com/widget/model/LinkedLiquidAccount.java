/*
 * Holds one linked account record as parsed from JSON: identity, display name and image, currency
 * and balance, issuer details, status, timestamps, vpa and lp_cust_no, all as strings. Unknown
 * properties are skipped. The getters and setters read and write the same public fields Jackson
 * can fill directly.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkedLiquidAccount {
    /**
     * balance is kept as text, so any arithmetic needs a parse step first. lp_cust_no has no
     * getter or setter and is reached only as a field.
     */
    public String id, name, currency, balance, image_url, issuer_type, issuer_message, status, created_at, updated_at, vpa, lp_cust_no;

    public String getBalance() {
        return balance;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIssuer_message() {
        return issuer_message;
    }

    public String getIssuer_type() {
        return issuer_type;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVpa() {
        return vpa;
    }

    /**
     * A plain assignment with no format check; any string, including null, is stored.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIssuer_message(String issuer_message) {
        this.issuer_message = issuer_message;
    }

    public void setIssuer_type(String issuer_type) {
        this.issuer_type = issuer_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    @Override
    public String toString() {
        // Wraps the first nine values in single quotes and prints updated_at, vpa and lp_cust_no
        // unquoted, so a null appears as null in either style.
        return "LinkedLiquidAccount{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", currency='" + currency + '\'' +
                ", balance='" + balance + '\'' +
                ", image_url='" + image_url + '\'' +
                ", issuer_type='" + issuer_type + '\'' +
                ", issuer_message='" + issuer_message + '\'' +
                ", status='" + status + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at=" + updated_at +
                ", vpa=" + vpa +
                ", lp_cust_no=" + lp_cust_no +
                '}';
    }
}
