/*
 * No-argument Kotlin function that opens a fixed overseas-payment help page through UrlLauncher
 * from the campaign detail screen.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import widget.midalix.com.widget.activity.LPCampaignDetailActivity;
import widget.midalix.com.widget.utility.UrlLauncher;

public final class OverseasPaymentTncAction extends Lambda implements Function0 {
  public final LPCampaignDetailActivity activity;

  public OverseasPaymentTncAction(LPCampaignDetailActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    LPCampaignDetailActivity campaignActivity = this.activity;
    CampaignDetailRenderer campaignDetailRenderer = (CampaignDetailRenderer) campaignActivity.progressHelper.getValue();
    campaignDetailRenderer.getClass();
    String url =
        "https://www.partner-site.example/en/help/overseas-payment.html?src=app#tabs-eb030422b2-item-3617468fb9-tab:~:text=PROMOTIONS%20TERMS%20AND%20CONDITIONS";
    UrlLauncher.openUrl(campaignActivity, url);
    // Unit.INSTANCE is the required return value of a Kotlin Function0 that has no result.
    return Unit.INSTANCE;
  }
}
