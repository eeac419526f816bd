/*
 * Plain membership record of public string fields, including factor, round type, dates and
 * messages, with no constructor logic, parsing or Jackson annotations.
 */
package widget.midalix.com.widget.model;

public class LPMembership {

    public String type;
    public String id;
    public String name;
    public String status;
    public String factor;
    public String factor_type;
    public String image_url;
    public String round_type;
    public String discount_card_type;
    public String info_msg;

    public String promo_msg;
    public String start_at;
    public String end_at;
    public String created_at;

}
