/*
 * Holds one reward-history row as five strings set once by the constructor. points is kept as
 * text, so any arithmetic on it needs parsing first.
 */
package widget.midalix.com.widget.model;

public class LPRewardHistory {
    public String last_action;
    public String merchant_outlet;
    public String points;
    public String points_name;
    public String last_action_time;

    public LPRewardHistory(String last_action, String merchant_outlet,
                           String points, String points_name, String last_action_time) {
        this.last_action = last_action;
        this.merchant_outlet = merchant_outlet;
        this.points = points;
        this.points_name = points_name;
        this.last_action_time = last_action_time;
    }
}
