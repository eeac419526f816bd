/*
 * Pairs a member status string with a tier string, both set by the constructor.
 */
package widget.midalix.com.widget.model;

public class LPMemberAsc {

    public String memberAscStatus;
    public String memberAscTier;

    public LPMemberAsc(String memberAscStatus, String memberAscTier){
        this.memberAscStatus = memberAscStatus;
        this.memberAscTier = memberAscTier;
    }
}
