/*
 * Drives the widget's fingerprint enrolment and sign-in, its two top-up screens and token renewal
 * through Robolectric activities backed by WalletServer. Each test starts from signIn, which
 * reuses WalletJobs.signIn to reset the server and store the seed member's tokens, then gives the
 * emulated device fingerprint hardware with one enrolled finger. Biometric results are fed through
 * ShadowBiometricPrompt only after the main looper is idled, so the prompt a click posted exists.
 * The tests then poll with WalletJobs.await until the security store, SessionStore or the view
 * tree shows the outcome; await idles the looper in 20 ms steps for up to 500 rounds.
 */
package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static widget.midalix.com.widget.activity.WalletJobs.await;
import static widget.midalix.com.widget.activity.WalletJobs.text;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import app.midalix.ui.TopUpFragment;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import app.session.SessionStore;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPEditText;

/** Fingerprint sign-in, top-up and session renewal from the widget's screens, against the wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletBiometricTopUpTest {

    /**
     * The Robolectric application, through which the prefs, secure settings and system services
     * below are set and read back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A device with an enrolled fingerprint, signed in as the seed member. */
    @Before
    public void signIn() throws Exception {
        // Runs first: it starts and resets WalletServer and stores fresh tokens, which every
        // screen these tests open relies on.
        WalletJobs.signIn();
        // A fixed ANDROID_ID, so anything the widget derives from it is the same on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5a1b2c3d4");
        // Both the package-manager feature and the FingerprintManager shadow are set, so a check
        // through either one reports a usable sensor.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled finger, so the device has biometrics enrolled and not just the hardware.
        fingerprints.setDefaultFingerprints(1);
    }

    /** Biometric sign-in turned on in More; the sign-in screen then asks for the finger at once and opens the wallet. */
    @Test
    public void fingerprintSignsIn() throws Exception {
        // Enrolment finishes asynchronously after the prompt succeeds, which is why the next line
        // waits for the security store.
        biometricSwitchTurnedOn();
        // With an empty-string default, the wait passes only once lp_f_sec holds a non-empty
        // value.
        await(() -> !PrefsHelper.getSecurityStore(context).getString("lp_f_sec", "").isEmpty());

        LPSigninActivity signin = Robolectric.buildActivity(LPSigninActivity.class).setup().get();
        // Read after the sign-in screen's setup but before the prompt succeeds, so a changed token
        // afterwards shows that the fingerprint sign-in replaced it.
        String before = SessionStore.accessToken;
        // Completes the prompt the sign-in screen opened during setup(); no button is tapped.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> !before.equals(SessionStore.accessToken));
        // started passes over any other activities the screen launched; a null result fails this
        // assertion.
        assertNotNull(WalletJobs.started(signin, LPLiquidMainActivity.class));
    }

    /** A finger not recognised, then one that is: the switch stays on and the device is enrolled. */
    @Test
    public void fingerRecognisedAfterAMissEnrols() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        // Index 4 is the More tab; without smooth scrolling the page switches at once.
        main.viewPager.setCurrentItem(4, false);
        await(() -> main.findViewById(ViewIds.lp_biometric_switch) != null);
        main.findViewById(ViewIds.lp_biometric_switch).performClick();
        // Idling lets the click post the biometric prompt, so there is a current session for the
        // shadow to fail.
        shadowOf(Looper.getMainLooper()).idle();
        // A single miss: the prompt stays open and must not turn the switch back off.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> !PrefsHelper.getSecurityStore(context).getString("lp_f_sec", "").isEmpty());
        // Read after enrolment, so a switch the failed attempt had reverted would fail here.
        assertTrue(((CompoundButton) main.findViewById(ViewIds.lp_biometric_switch)).isChecked());
    }

    /** Every third PIN sign-in on a device not set up for this member offers the finger; Enable enrols it. */
    @Test
    public void thirdPinSignInOffersFingerprint() throws Exception {
        // Seeds C1001's sign-in counter at 2, so the PIN sign-in below is the third and the
        // fingerprint offer is due.
        context.getSharedPreferences(PrefsHelper.KEY_LOGIN_COUNTER, Context.MODE_PRIVATE).edit().putInt("C1001", 2).commit();
        LPSigninActivity signin = Robolectric.buildActivity(LPSigninActivity.class).setup().get();
        // Choosing dialling code 65 clears the number field, so the number is typed only after it.
        WalletJobs.country(signin, "65");
        ((LPEditText) signin.findViewById(ViewIds.et_mobile_no)).setText("81234567");
        ((LPEditText) signin.findViewById(ViewIds.et_pin)).setText("123456");
        signin.findViewById(ViewIds.button_sign_in).performClick();

        // The fingerprint offer is the AlertDialog awaited here; its positive button enrols.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the Enable click post the biometric prompt before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(() -> !PrefsHelper.getSecurityStore(context).getString("lp_f_sec", "").isEmpty());
        // The enrolled member id matches the counter key seeded above.
        assertEquals("C1001", PrefsHelper.getSecurityStore(context).getString("lp_userid", null));
        assertNotNull(WalletJobs.started(signin, LPLiquidMainActivity.class));
    }

    /** A switch turned after the session has lapsed asks to sign in again (the answer is access_token_expired). */
    @Test
    public void switchAfterSessionLapsedAsksToSignIn() throws Exception {
        // The stored sign-in is dated 1000 s back and the next line expires the server's tokens,
        // so the switch's request gets access_token_expired rather than a renewal.
        WalletJobs.signedInSecondsAgo(1000);
        WalletServer.expireTokens();
        biometricSwitchTurnedOn();
        // The sign-in-again dialog must be showing, not just created.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The lapsed session's tokens are removed from the stored prefs.
        assertFalse(PrefsHelper.hasAuthTokens(context));
    }

    /** Top up on the wallet tab's e-money card: the PayNow code the stand-in makes for the account, and its VPA, which Copy puts on the clipboard with a toast of only the copied message. */
    @Test
    public void topUpShowsTheAccountsPayNowCode() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        // Index 1 is the wallet tab that holds the e-money card.
        main.viewPager.setCurrentItem(1, false);
        // isShown needs the view and all its parents visible, so the wait ends only once the card
        // is laid out on the current tab.
        await(() -> main.findViewById(ViewIds.lp_tv_top_up) != null && main.findViewById(ViewIds.lp_tv_top_up).isShown());
        main.findViewById(ViewIds.lp_tv_top_up).performClick();

        // Robolectric does not run started activities; the intent the wallet tab started is passed
        // to buildActivity to run the top-up screen.
        LATopUpLAActivity topUp = Robolectric.buildActivity(LATopUpLAActivity.class, WalletJobs.started(main, LATopUpLAActivity.class)).setup().get();
        // A null drawable means the QR code has not been drawn yet.
        await(() -> topUp.findViewById(ViewIds.iv_qr) != null && ((ImageView) topUp.findViewById(ViewIds.iv_qr)).getDrawable() != null);
        TopUpFragment tabs = (TopUpFragment) topUp.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        ((androidx.viewpager2.widget.ViewPager2) tabs.getView().findViewById(ViewIds.vp_top_up)).setCurrentItem(1, false);
        // The decor view covers the fragment's pager pages as well, so the text search reaches the
        // second tab.
        View root = topUp.getWindow().getDecorView();
        // The VPA is the seed number with its +65 prefix and #WLT: +65, 81234567, #WLT.
        await(() -> text(root, "+6581234567#WLT") != null);

        root.findViewById(ViewIds.btn_copy).performClick();
        // The clipboard's first item must be exactly the VPA shown.
        assertEquals("+6581234567#WLT", context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        // A single child: the toast layout carries the message view and nothing else.
        assertEquals(1, toast.getChildCount());
        TextView message = (TextView) toast.getChildAt(0);
        assertEquals(ViewIds.lp_toast_msg, message.getId());
        // The message is the copied-VPA string resource, compared against its resolved text.
        assertEquals(context.getString(StringResourceIds.lp_paynow_vpa_copied), message.getText().toString());
    }

    /** Stored-value top-up: an amount below 10 is refused; a preset button fills its amount; 25.00 with a payment method picked goes on to Confirm and the status. */
    @Test
    public void svcTopUpTakesAnAmountAndAPaymentMethod() throws Exception {
        LPTopUpSVCActivity topUp = Robolectric.buildActivity(LPTopUpSVCActivity.class).setup().get();
        ExpandableListView methods = topUp.findViewById(ViewIds.lp_expandable_lv);
        // Two groups, read below as child 0 (wallet) and child 1 (bank).
        await(() -> methods.getChildCount() == 2);
        EditText amount = topUp.findViewById(ViewIds.lp_topup_amount);
        amount.setText("5.00");
        topUp.findViewById(ViewIds.button_proceed).performClick();
        // 5.00 is below the minimum of 10, so Proceed stops at this toast.
        assertEquals("Invalid Amount", ShadowToast.getTextOfLatestToast());

        // The 15 preset overwrites the 5.00 typed earlier with 15.00.
        topUp.findViewById(ViewIds.lp_topup_auto_15).performClick();
        assertEquals("15.00", amount.getText().toString());
        amount.setText("25.00");
        View wallet = methods.getChildAt(0);
        View bank = methods.getChildAt(1);
        // Bank is picked first and wallet second; the group radio buttons are single-choice, so
        // the second pick must uncheck the first.
        methods.performItemClick(bank, 1, 1);
        methods.performItemClick(wallet, 0, 0);
        assertFalse(((RadioButton) bank.findViewById(ViewIds.lp_group_radiobutton)).isChecked());
        assertTrue(((RadioButton) wallet.findViewById(ViewIds.lp_group_radiobutton)).isChecked());
        // 25.00 clears the minimum and a method is picked, so Proceed moves on to the Confirm
        // step.
        topUp.findViewById(ViewIds.button_proceed).performClick();
        await(() -> topUp.findViewById(ViewIds.button_confirm) != null);
        topUp.findViewById(ViewIds.button_confirm).performClick();
        // The status title appears only after Confirm's request has returned.
        await(() -> topUp.findViewById(ViewIds.lp_status_title) != null && topUp.findViewById(ViewIds.lp_status_title).isShown());
    }

    /** The overview renews a token in its last minutes before it loads, then shows the balance. */
    @Test
    public void overviewRenewsATokenNearExpiry() throws Exception {
        // The token before the screen opens; the assertion below needs it to have changed.
        String before = SessionStore.accessToken;
        // 700 s since sign-in puts the token in its last minutes, so the overview renews it before
        // loading.
        WalletJobs.signedInSecondsAgo(700);
        LPLiquidMainActivity main = WalletJobs.openMain();
        View root = main.getWindow().getDecorView();
        // 120.50 is the seed balance, and it appears only once the load with the renewed token has
        // finished.
        await(() -> text(root, "120.50") != null);
        assertNotEquals(before, SessionStore.accessToken);
        // The renewed tokens are stored, not just held in SessionStore.
        assertTrue(PrefsHelper.hasAuthTokens(context));
    }

    /** The main screen's More tab with its biometric switch turned on and the finger accepted. */
    private static LPLiquidMainActivity biometricSwitchTurnedOn() throws InterruptedException {
        LPLiquidMainActivity main = WalletJobs.openMain();
        main.viewPager.setCurrentItem(4, false);
        await(() -> main.findViewById(ViewIds.lp_biometric_switch) != null);
        main.findViewById(ViewIds.lp_biometric_switch).performClick();
        // The click posts the prompt to the main looper; idling first gives
        // authenticateCurrentSessionSuccessfully a session to complete.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        return main;
    }
}
