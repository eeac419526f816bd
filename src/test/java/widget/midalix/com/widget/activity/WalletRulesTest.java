package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static widget.midalix.com.widget.activity.WalletJobs.await;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.midalix.ui.NewDeviceInstalledFragment;
import app.midalix.ui.SessionExpiryTask;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import app.session.SessionStore;
import stubs.wallet.WalletServer;
import widget.auth.WidgetLauncher;
import widget.midalix.com.widget.model.LPCoolDownInfo;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPEditText;

/** The rules the widget's signed-in jobs rest on: the session's token lifetime, a new device's cool-down. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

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
        await(() -> list.getAdapter().getItemCount() >= 10);
        assertNotEquals(before, SessionStore.accessToken);
        assertEquals(2, WalletJobs.unreadMessages());
    }

    /** A start in the token's last five minutes, in a new process, renews it with the stored refresh token and opens the main screen. */
    @Test
    public void startNearExpiryAfterARestartRenewsTheStoredToken() throws Exception {
        PrefsHelper.saveEmail(context, "ava.tan@example.com");
        PrefsHelper.saveDialingCodeAndMobile(context, "65", "81234567");
        WalletJobs.signedInSecondsAgo(700);
        // a new process holds no tokens in memory
        SessionStore.accessToken = "";
        SessionStore.refreshToken = null;
        // the host app's screen that starts the widget
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new WidgetLauncher(null, null).launch(SessionStore.apiKey, SessionStore.apiSecret, SessionStore.applicationId, SessionStore.deviceToken, "",
                new LPWidgetProfile("Ava", "Tan", "ava.tan@example.com", "65", "81234567", null, null, null, null), host);
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(LPLiquidMainActivity.class.getName(), next[0].getComponent().getClassName());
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

    /** The timer that found the session lapsed goes on to its next task. */
    @Test
    public void lapsedSessionTimerRunsItsNextTask() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        WalletJobs.signedInSecondsAgo(1000);
        Timer timer = new Timer(true);
        timer.schedule(new SessionExpiryTask(main, main), 0);
        CountDownLatch next = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                next.countDown();
            }
        }, 0);
        assertTrue(next.await(10, TimeUnit.SECONDS));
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

    /** A payment made in the token's last five minutes goes out once: the renewal does not send it again, and its result shows. */
    @Test
    public void paymentNearExpiryShowsItsResult() throws Exception {
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1001")).setup().get();
        ((TextView) payment.findViewById(ViewIds.lp_amount_edittext)).setText("8.40");
        WalletJobs.tap(payment.findViewById(ViewIds.button_continue));
        await(() -> payment.findViewById(ViewIds.lp_button_pay) != null && payment.findViewById(ViewIds.lp_button_pay).isEnabled());
        WalletJobs.signedInSecondsAgo(700);
        WalletJobs.tap(payment.findViewById(ViewIds.lp_button_pay));
        View root = payment.getWindow().getDecorView();
        await(() -> WalletJobs.text(root, "8.40") != null && payment.findViewById(ViewIds.lp_button_pay) == null);
        assertEquals(1, ((ListView) payment.findViewById(ViewIds.lp_lv_paid_by)).getAdapter().getCount());
        assertEquals("112.10", WalletJobs.balance());
    }

    /** A sign-in on a second device starts the cool-down: the main screen's sheet gives its end and the support address, and Change PIN shows the sheet, not its screen. */
    @Test
    public void newDeviceCoolDownHoldsChangePin() throws Exception {
        signInOnASecondDevice();
        LPLiquidMainActivity main = WalletJobs.openMain();
        await(() -> sheets(main) == 1);
        String end = new SimpleDateFormat("MMM dd, yyyy 'at' h:mm a", Locale.US).format(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(PrefsHelper.loadCoolDownInfo(context).expiryDate));
        String body = ((TextView) sheet(main).getView().findViewById(ViewIds.tv_body)).getText().toString();
        assertTrue(body, body.contains(end) && body.contains("support@wallet-provider.example"));

        tapChangePin(main);
        await(() -> sheets(main) == 2);
        assertNull(WalletJobs.started(main, LPChangePinActivity.class));
    }

    /** Once the cool-down has ended, the main screen's refresh on return clears it, and Change PIN opens its screen. */
    @Test
    public void endedCoolDownIsClearedOnReturn() throws Exception {
        signInOnASecondDevice();
        LPLiquidMainActivity main = WalletJobs.openMain();
        // the main screen's account load, which lists Change PIN, keeps the cool-down
        WalletJobs.settingRow(main, StringResourceIds.lp_settings_change_pin);
        assertNotNull(PrefsHelper.loadCoolDownInfo(context));
        WalletServer.endCooldowns();
        // the device's clock passes the end that the sign-in stored
        LPCoolDownInfo stored = PrefsHelper.loadCoolDownInfo(context);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        stored.expiryDate = format.format(new Date(System.currentTimeMillis() - 1000));
        PrefsHelper.saveCoolDownInfo(context, stored);

        // the member leaves the main screen and comes back to it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        await(() -> PrefsHelper.loadCoolDownInfo(context) == null);
        tapChangePin(main);
        Intent[] change = new Intent[1];
        await(() -> change[0] != null || (change[0] = WalletJobs.started(main, LPChangePinActivity.class)) != null);
    }

    /** The seed member (signed in on WalletJobs.signIn's device) signs in on the sign-in screen of another device. */
    private void signInOnASecondDevice() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");
        LPSigninActivity signin = Robolectric.buildActivity(LPSigninActivity.class).setup().get();
        WalletJobs.country(signin, "65");
        ((LPEditText) signin.findViewById(ViewIds.et_mobile_no)).setText("81234567");
        ((LPEditText) signin.findViewById(ViewIds.et_pin)).setText("123456");
        signin.findViewById(ViewIds.button_sign_in).performClick();
        Intent[] main = new Intent[1];
        await(() -> main[0] != null || (main[0] = WalletJobs.started(signin, LPLiquidMainActivity.class)) != null);
    }

    private static void tapChangePin(LPLiquidMainActivity main) throws InterruptedException {
        int row = WalletJobs.settingRow(main, StringResourceIds.lp_settings_change_pin);
        ((ListView) main.findViewById(ViewIds.lp_lv_more)).performItemClick(null, row, row);
    }

    private static long sheets(LPLiquidMainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewDeviceInstalledFragment).count();
    }

    private static NewDeviceInstalledFragment sheet(LPLiquidMainActivity main) {
        return (NewDeviceInstalledFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewDeviceInstalledFragment).findFirst().get();
    }
}
