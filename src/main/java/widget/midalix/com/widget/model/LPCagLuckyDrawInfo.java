/*
 * Holds a customer's lucky-draw chance counts, campaign dates and stamps as they are read from
 * JSON by Jackson. Each field is bound to the JSON key of the same name through @JsonProperty and
 * is reached through plain getters and setters. No logic runs beyond storing values and printing
 * them. Without @JsonIgnoreProperties(ignoreUnknown = true), an unknown JSON key fails
 * deserialization under Jackson's default mapper settings.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LPCagLuckyDrawInfo {

    /**
     * The int counters read as 0 when their key is missing from the JSON, so a missing count
     * cannot be told apart from a real zero.
     */
    @JsonProperty("quarterly_accumulated_chances")
    private int quarterly_accumulated_chances;

    @JsonProperty("grand_accumulated_chances")
    private int grand_accumulated_chances;

    @JsonProperty("car_accumulated_chances")
    private int car_accumulated_chances;

    @JsonProperty("game_play_chances")
    private int game_play_chances;

    @JsonProperty("mc_game_play_chances")
    private int mc_game_play_chances;

    /**
     * Both campaign dates are kept as the raw JSON strings, with no parsing or format check, and
     * are null when absent.
     */
    @JsonProperty("annual_campaign_date")
    private String annual_campaign_date;

    @JsonProperty("quarterly_campaign_date")
    private String quarterly_campaign_date;

    /**
     * Stamps are stored as one opaque string, not as a list or a number.
     */
    @JsonProperty("stamps")
    private String stamps;

    /**
     * Unlike the other ids in this package, customer_id is an int, so a non-numeric JSON value
     * will not bind.
     */
    @JsonProperty("customer_id")
    private int customer_id;

    public String getAnnual_campaign_date() {
        return annual_campaign_date;
    }

    public int getCar_accumulated_chances() {
        return car_accumulated_chances;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public int getGame_play_chances() {
        return game_play_chances;
    }

    public int getGrand_accumulated_chances() {
        return grand_accumulated_chances;
    }

    public int getMc_game_play_chances() {
        return mc_game_play_chances;
    }

    public int getQuarterly_accumulated_chances() {
        return quarterly_accumulated_chances;
    }

    public String getQuarterly_campaign_date() {
        return quarterly_campaign_date;
    }

    public String getStamps() {
        return stamps;
    }

    public void setAnnual_campaign_date(String annual_campaign_date) {
        this.annual_campaign_date = annual_campaign_date;
    }

    public void setCar_accumulated_chances(int car_accumulated_chances) {
        this.car_accumulated_chances = car_accumulated_chances;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public void setGame_play_chances(int game_play_chances) {
        this.game_play_chances = game_play_chances;
    }

    public void setGrand_accumulated_chances(int grand_accumulated_chances) {
        this.grand_accumulated_chances = grand_accumulated_chances;
    }

    public void setMc_game_play_chances(int mc_game_play_chances) {
        this.mc_game_play_chances = mc_game_play_chances;
    }

    public void setQuarterly_accumulated_chances(int quarterly_accumulated_chances) {
        this.quarterly_accumulated_chances = quarterly_accumulated_chances;
    }

    public void setQuarterly_campaign_date(String quarterly_campaign_date) {
        this.quarterly_campaign_date = quarterly_campaign_date;
    }

    public void setStamps(String stamps) {
        this.stamps = stamps;
    }


    @Override
    public String toString() {
        // String fields are wrapped in single quotes and int fields are not; a null date prints as
        // annual_campaign_date='null'.
        return "LPCagLuckyDrawInfo{" +
                "quarterly_accumulated_chances=" + quarterly_accumulated_chances +
                ", grand_accumulated_chances=" + grand_accumulated_chances +
                ", car_accumulated_chances=" + car_accumulated_chances +
                ", game_play_chances=" + game_play_chances +
                ", mc_game_play_chances=" + mc_game_play_chances +
                ", annual_campaign_date='" + annual_campaign_date + '\'' +
                ", quarterly_campaign_date='" + quarterly_campaign_date + '\'' +
                ", stamps='" + stamps + '\'' +
                ", customer_id=" + customer_id +
                '}';
    }
}
