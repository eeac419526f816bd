/*
 * No-argument Kotlin function that opens a fixed store web page through UrlLauncher from the
 * campaign detail screen.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import widget.midalix.com.widget.activity.LPCampaignDetailActivity;
import widget.midalix.com.widget.utility.UrlLauncher;

public final class CampaignDetailTncAction extends Lambda implements Function0 {
  public final LPCampaignDetailActivity activity;

  public CampaignDetailTncAction(LPCampaignDetailActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    UrlLauncher.openUrl(this.activity, "https://www.store.example");
    return Unit.INSTANCE;
  }
}
