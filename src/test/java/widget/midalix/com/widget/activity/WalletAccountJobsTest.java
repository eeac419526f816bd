package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static widget.midalix.com.widget.activity.WalletJobs.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;

import app.login.OtpManager;
import app.midalix.network.LPApiClient;
import app.midalix.ui.AccountInfoUpdatedFragment;
import app.midalix.ui.MobileUpdatePinFragment;
import app.midalix.ui.ResetPinFragment;
import app.midalix.ui.ResetPinOtpFragment;
import app.midalix.ui.SignupEmailFragment;
import app.midalix.ui.SignupPinFragment;
import app.resources.ViewIds;
import app.session.SessionStore;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.PrefsHelper;

/** The widget's account jobs before its main screen (partner onboarding, sign-up, mobile update, PIN reset, email), through its screens, against the wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountJobsTest {
    /**
     * The Robolectric application, shared by the setup, partner and the token saving.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        WalletServer.start();
    }

    /**
     * The steps set what the screens read at start: a fresh server, cleared prefs holders, an OTP
     * manager bound to this test's application, and a device uid, a device token, an application
     * id and a widget profile.
     */
    @Before
    public void freshWidget() {
        WalletServer.reset();
        PrefsHelper.accountPrefs = null;
        PrefsHelper.securityPrefs = null;
        // OtpManager is a singleton that outlives a test, while Robolectric gives each test a new
        // application, so it is rebound and cleared.
        OtpManager.getInstance().context = context;
        OtpManager.getInstance().clear();
        // what LPWidgetBuilder.run and WidgetLauncher hand on after the AuthTask check: device uid and token, the host's id and profile
        PrefsHelper.saveUid(context, "jobs-test-device");
        SessionStore.deviceToken = "jobs-test-token";
        // An empty access token, so these screens start signed out.
        // registerEmailSendsTheVerificationLink sets a real one itself.
        SessionStore.accessToken = "";
        // partner overwrites this id for the onboarding tests.
        SessionStore.applicationId = "com.example.clientdev";
        LPGlobalSingleton.getInstance().setApplicationContext(context);
        LPGlobalSingleton.getInstance().setWidgetProfile(new LPWidgetProfile());
    }

    @Test
    public void partnerOnboardingOfANewMemberSendsAnOtpAndOpensSignUp() throws Exception {
        LPCAGOnboardingActivity onboarding = partner(new LPWidgetProfile("Cara", "Ng", "cara.ng@example.com", "65", "88887777", "M2001", "ciam-2001", null, null));
        TextView name = onboarding.findViewById(ViewIds.lp_user_name);
        await(() -> name.getText().toString().contains("Cara"));
        onboarding.findViewById(ViewIds.lp_button_continue).performClick();
        await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        assertEquals(LPSignupActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        // A stored OTP for the number shows that Continue asked the server to send one.
        assertNotNull(WalletServer.otp("65", "88887777"));
    }

    @Test
    public void partnerProfileWithoutALastNameShowsTheFirstName() throws Exception {
        // The last name is null; the label must then be exactly the first name, with nothing
        // appended.
        LPCAGOnboardingActivity onboarding = partner(new LPWidgetProfile("Cara", null, "cara.ng@example.com", "65", "88887777", "M2001", "ciam-2001", null, null));
        TextView name = onboarding.findViewById(ViewIds.lp_user_name);
        await(() -> name.getText().toString().contains("Cara"));
        // assertEquals, not contains, so any trailing text such as a printed null would fail.
        assertEquals("Cara", name.getText().toString());
    }

    @Test
    public void signUpWithMobileOtpAndPinRegistersTheAccount() throws Exception {
        LPSignupActivity signup = Robolectric.buildActivity(LPSignupActivity.class).setup().get();
        // Chooses dialing code 65 through WalletJobs before the number is typed.
        WalletJobs.country(signup, "65");
        type(signup, ViewIds.et_mobile_no, "88887777");
        signup.findViewById(ViewIds.button_continue).performClick();
        // The OTP field is looked up again on each poll, because it is null until the OTP step
        // shows.
        await(() -> WalletServer.otp("65", "88887777") != null && signup.findViewById(ViewIds.otp_input) != null);
        type(signup, ViewIds.otp_input, WalletServer.otp("65", "88887777"));
        signup.findViewById(ViewIds.button_continue).performClick();
        await(() -> current(signup) instanceof SignupPinFragment);
        type(signup, ViewIds.lp_et_pin, "135790");
        // The confirmation differs in its last digit from the PIN typed above.
        type(signup, ViewIds.lp_et_confirmpin, "135791");
        signup.findViewById(ViewIds.button_continue).performClick();
        // The mismatch message is read right after the click, with no await.
        assertEquals("The PINs do not match. Please enter the same PIN twice.",
                ((TextView) signup.findViewById(ViewIds.lp_tv_cfmpin_error)).getText().toString());
        type(signup, ViewIds.lp_et_confirmpin, "135790");
        signup.findViewById(ViewIds.button_continue).performClick();
        await(() -> shadowOf(signup).peekNextStartedActivity() != null);
        assertEquals(LPRegisterEmailActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // A login with the new number and PIN proves the account was created on the server.
        assertNotNull(login("88887777", "135790"));
    }

    @Test
    public void partnerMemberWithANewNumberVerifiesItAndKeepsTheAccount() throws Exception {
        // Same flow as the first onboarding test, but the assertion below expects
        // LPVerifyMobileActivity instead of sign-up.
        LPCAGOnboardingActivity onboarding = partner(new LPWidgetProfile("Ava", "Tan", "ava.tan@example.com", "65", "80001111", "M1001", "ciam-1001", null, null));
        TextView name = onboarding.findViewById(ViewIds.lp_user_name);
        await(() -> name.getText().toString().contains("Ava"));
        onboarding.findViewById(ViewIds.lp_button_continue).performClick();
        await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LPVerifyMobileActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so the verify screen gets the extras the onboarding put in
        // it.
        LPVerifyMobileActivity verify = Robolectric.buildActivity(LPVerifyMobileActivity.class, next).setup().get();
        type(verify, ViewIds.otp_input, WalletServer.otp("65", "80001111"));
        verify.findViewById(ViewIds.button_continue).performClick();
        await(() -> current(verify) instanceof MobileUpdatePinFragment);
        // The PIN the login below expects for this number.
        type(verify, ViewIds.et_pin, "123456");
        verify.findViewById(ViewIds.button_continue).performClick();
        await(() -> current(verify) instanceof AccountInfoUpdatedFragment);
        // Logging in with the new number shows the account now answers to it.
        assertNotNull(login("80001111", "123456"));
    }

    @Test
    public void resetPinWithTheEmailedOtp() throws Exception {
        LPResetPinActivity reset = resetOtpScreen();
        // The reset OTP is looked up by email address with a null dialing code.
        type(reset, ViewIds.otp_input, WalletServer.otp(null, "ava.tan@example.com"));
        reset.findViewById(ViewIds.button_continue).performClick();
        await(() -> current(reset) instanceof ResetPinFragment);
        type(reset, ViewIds.lp_et_pin, "246810");
        type(reset, ViewIds.lp_et_confirmpin, "246810");
        reset.findViewById(ViewIds.button_continue).performClick();
        await(() -> current(reset) instanceof AccountInfoUpdatedFragment);
        // The original number now signs in only with the new PIN.
        assertNotNull(login("81234567", "246810"));
    }

    @Test
    public void resetPinRejectsAWrongOtpMismatchedPinsAndTheCurrentPin() throws Exception {
        LPResetPinActivity reset = resetOtpScreen();
        String otp = WalletServer.otp(null, "ava.tan@example.com");
        // Picks a code sure to differ from the real OTP: "000000", or "111111" when the real one
        // is "000000".
        type(reset, ViewIds.otp_input, otp.equals("000000") ? "111111" : "000000");
        reset.findViewById(ViewIds.button_continue).performClick();
        TextView otpError = reset.findViewById(ViewIds.lp_tv_error_message);
        // Waits for any error text, then the screen must still be on the OTP step.
        await(() -> otpError.getText().length() > 0);
        assertTrue(current(reset) instanceof ResetPinOtpFragment);

        type(reset, ViewIds.otp_input, otp);
        reset.findViewById(ViewIds.button_continue).performClick();
        await(() -> current(reset) instanceof ResetPinFragment);
        type(reset, ViewIds.lp_et_pin, "246810");
        type(reset, ViewIds.lp_et_confirmpin, "246811");
        reset.findViewById(ViewIds.button_continue).performClick();
        // Read right after the click, with no await, like the sign-up mismatch check.
        assertTrue(((TextView) reset.findViewById(ViewIds.lp_tv_cfmpin_error)).getText().length() > 0);
        // the current PIN again: the wallet refuses it and the screen says why
        type(reset, ViewIds.lp_et_pin, "123456");
        type(reset, ViewIds.lp_et_confirmpin, "123456");
        reset.findViewById(ViewIds.button_continue).performClick();
        TextView status = reset.findViewById(ViewIds.lp_tv_status_message);
        await(() -> "Your new PIN must differ from your current PIN.".contentEquals(status.getText()));
        assertTrue(current(reset) instanceof ResetPinFragment);
        // The old PIN still signs in, so the refused reset changed nothing.
        assertNotNull(login("81234567", "123456"));
    }

    @Test
    public void registerEmailSendsTheVerificationLink() throws Exception {
        // A second account is signed in through the API. Its tokens go to prefs and its access
        // token to SessionStore, so the register screen opens signed in.
        LPResponseAccount ben = login("91234567", "654321");
        // signed in, as LoginManager leaves it
        PrefsHelper.saveTokens(context, ben.getAccessToken(), ben.getRefreshToken(), String.valueOf(ben.getTokenExpiryMillis()), ben.getCiam_uid());
        SessionStore.accessToken = ben.getAccessToken();
        LPRegisterEmailActivity register = Robolectric.buildActivity(LPRegisterEmailActivity.class).setup().get();
        type(register, ViewIds.lp_et_name, "Ben");
        type(register, ViewIds.lp_et_email, "ben.lim@example.org");
        type(register, ViewIds.lp_et_confirm_email, "ben.lim@example.org");
        register.findViewById(ViewIds.button_submit).performClick();
        await(() -> current(register) instanceof SignupEmailFragment);
        TextView message = register.findViewById(ViewIds.tv_message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("ben.lim@example.org"));
        assertNotNull(WalletServer.emailLink("ben.lim@example.org"));
    }

    /**
     * Sets the partner application id and puts the profile both in the singleton and in the intent
     * as profile_extra, then builds the onboarding through setup.
     */
    private LPCAGOnboardingActivity partner(LPWidgetProfile profile) {
        SessionStore.applicationId = "com.example.partnerone";
        LPGlobalSingleton.getInstance().setWidgetProfile(profile);
        return Robolectric.buildActivity(LPCAGOnboardingActivity.class,
                new Intent(context, LPCAGOnboardingActivity.class).putExtra("profile_extra", profile)).setup().get();
    }

    /** The reset-PIN screens up to the OTP that the wallet emailed. */
    private LPResetPinActivity resetOtpScreen() throws Exception {
        // Types the number, presses Continue, confirms the dialog that follows and waits for the
        // OTP step.
        LPResetPinActivity reset = Robolectric.buildActivity(LPResetPinActivity.class).setup().get();
        WalletJobs.country(reset, "65");
        type(reset, ViewIds.et_mobile_no, "81234567");
        reset.findViewById(ViewIds.button_continue).performClick();
        // "we sent an OTP to your email": Continue
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(() -> current(reset) instanceof ResetPinOtpFragment);
        return reset;
    }

    /**
     * Logs in through the API with dialing code 65 and device id "jobs-test", returning the body.
     * The tests assert it non-null to show the credentials work.
     */
    private static LPResponseAccount login(String mobile, String pin) throws Exception {
        TreeMap<String, Object> login = new TreeMap<>();
        login.put("dialing_code", "65");
        login.put("mobile_number", mobile);
        login.put("pin", pin);
        login.put("device_id", "jobs-test");
        return new LPApiClient(null, 2).service.loginAccount(login).execute().body();
    }

    /**
     * The fragment in fragment_container, or null if none has been added yet.
     */
    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /**
     * Casts to EditText and sets the text directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
