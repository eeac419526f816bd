package app.callbacks;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import widget.midalix.com.widget.model.campaign.LPCampaignDetail;

public final class MilestoneStepComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be MilestoneStep; ordering follows compareValues on step
        // spending.
        return ComparisonsKt.compareValues(((LPCampaignDetail.MilestoneStep) first).getStepSpending(), ((LPCampaignDetail.MilestoneStep) second).getStepSpending());
    }
}
