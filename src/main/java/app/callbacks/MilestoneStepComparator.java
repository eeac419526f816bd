package app.callbacks;

import java.util.Comparator;

import app.util.NumberUtil;
import widget.midalix.com.widget.model.campaign.LPCampaignDetail;

public final class MilestoneStepComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be MilestoneStep; ordering follows NumberUtil.compare on step
        // spending.
        return NumberUtil.compare(((LPCampaignDetail.MilestoneStep) first).getStepSpending(), ((LPCampaignDetail.MilestoneStep) second).getStepSpending());
    }
}
