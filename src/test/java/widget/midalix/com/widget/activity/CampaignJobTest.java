package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static widget.midalix.com.widget.activity.WalletJobs.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TreeMap;

import app.midalix.network.LPApiClient;
import app.resources.ViewIds;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.utility.PrefsHelper;

/** Campaigns: the list from the wallet stand-in, a campaign's detail, and joining it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WalletServer.start();
    }

    @Before
    public void signIn() throws Exception {
        WalletServer.reset();
        // Both static holders are cleared before saveTokens, so nothing from an earlier test sits
        // in them.
        PrefsHelper.accountPrefs = null;
        PrefsHelper.securityPrefs = null;
        TreeMap<String, Object> login = new TreeMap<>();
        login.put("dialing_code", "65");
        login.put("mobile_number", "81234567");
        login.put("pin", "123456");
        login.put("device_id", "campaign-test");
        // Logs in through the API client rather than the screens, then saves the tokens with
        // PrefsHelper before any screen is built.
        LPResponseAccount account = new LPApiClient(null, 2).service.loginAccount(login).execute().body();
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.saveTokens(context, account.getAccessToken(), account.getRefreshToken(), String.valueOf(account.getTokenExpiryMillis()), account.getCiam_uid());
    }

    @Test
    public void listOpensDetailAndJoiningShowsProgress() throws Exception {
        LPCampaignListActivity list = Robolectric.buildActivity(LPCampaignListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(ViewIds.lp_rv_voucher_history);
        // Waits for all three campaigns and at least one laid-out row. The item count alone does
        // not mean any row view exists yet.
        await(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0);

        int last = grid.getAdapter().getItemCount() - 1;
        // The last row may lie off screen. Scrolling to it and waiting for its view holder gives a
        // view to click.
        grid.scrollToPosition(last);
        await(() -> grid.findViewHolderForAdapterPosition(last) != null);
        grid.findViewHolderForAdapterPosition(last).itemView.performClick();
        // Under Robolectric the click only records the intent, so the detail screen is built by
        // hand from it, extras included.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("CC2025YEOSB", opened.getStringExtra("arg_campaign_id"));

        LPCampaignDetailActivity detail = Robolectric.buildActivity(LPCampaignDetailActivity.class, opened).setup().get();
        View participate = detail.findViewById(ViewIds.participateBtn);
        // Waits until participate is shown and enabled, which also means the detail has loaded its
        // title.
        await(() -> participate.getVisibility() == View.VISIBLE && participate.isEnabled());
        assertEquals("Year-End Spend Bonus", ((TextView) detail.findViewById(ViewIds.labelTitle)).getText().toString());

        // the button ignores taps within 600 ms of the last one; the emulated clock starts near 0
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The clock was just moved a second forward, so this tap falls outside the 600 ms window
        // and is taken.
        participate.performClick();
        TextView amount = detail.findViewById(ViewIds.labelCurrentAmountDescription);
        // After joining, the button is gone and the progress amount shows; its text must contain
        // "S$".
        await(() -> participate.getVisibility() == View.GONE && amount.getVisibility() == View.VISIBLE);
        assertTrue(amount.getText().toString(), amount.getText().toString().contains("S$"));
    }
}
