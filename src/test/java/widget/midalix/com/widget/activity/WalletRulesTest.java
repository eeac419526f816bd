package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static widget.midalix.com.widget.activity.WalletJobs.await;


import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Timer;

import app.midalix.ui.SessionExpiryTask;
import app.resources.ViewIds;
import app.session.SessionStore;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.utility.PrefsHelper;

/** The rules the widget's signed-in jobs rest on: the session's token lifetime. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    @Before
    public void signIn() throws Exception {
        WalletJobs.signIn();
    }

    /** In the last five minutes of its 900 s life the token is renewed, and the request goes on with the new one. */
    @Test
    public void tokenNearExpiryIsRenewedFirst() throws Exception {
        String before = SessionStore.accessToken;
        WalletJobs.signedInSecondsAgo(700);

        LPNotificationActivity inbox = Robolectric.buildActivity(LPNotificationActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(ViewIds.lp_rv_notification);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertNotEquals(before, SessionStore.accessToken);
        assertEquals(2, WalletJobs.unreadMessages());
    }

    /** A token past its life is refused (access_token_expired): the stored session is dropped and sign-in is asked for. */
    @Test
    public void expiredTokenAsksToSignInAgain() throws Exception {
        WalletJobs.signedInSecondsAgo(1000);
        WalletServer.expireTokens();

        Robolectric.buildActivity(LPNotificationActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PrefsHelper.hasAuthTokens(RuntimeEnvironment.getApplication()));
    }

    /** The main screen's timer finds the session lapsed: its dialog says so, and its OK opens sign-in. */
    @Test
    public void lapsedSessionDialogOpensSignIn() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        WalletJobs.signedInSecondsAgo(1000);
        // as the main screen's Timer runs it, on a thread of its own
        new Timer(true).schedule(new SessionExpiryTask(main, main), 0);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && WalletJobs.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Session expired") != null);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent[] signin = new Intent[1];
        await(() -> signin[0] != null || (signin[0] = WalletJobs.started(main, LPSigninActivity.class)) != null);
    }

    /** A payment above the wallet balance is refused: the result screen gives the reason, and nothing is taken. */
    @Test
    public void paymentAboveTheBalanceIsRefused() throws Exception {
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1001")).setup().get();
        ((TextView) payment.findViewById(ViewIds.lp_amount_edittext)).setText("500.00");
        WalletJobs.tap(payment.findViewById(ViewIds.button_continue));
        await(() -> payment.findViewById(ViewIds.lp_button_pay) != null && payment.findViewById(ViewIds.lp_button_pay).isEnabled());
        WalletJobs.tap(payment.findViewById(ViewIds.lp_button_pay));
        View root = payment.getWindow().getDecorView();
        await(() -> WalletJobs.text(root, "is not enough") != null);
        assertEquals("120.50", WalletJobs.balance());
    }
}
