package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static widget.midalix.com.widget.activity.WalletJobs.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.resources.ViewIds;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPEditText;

/** Sign in with PIN: mobile number and PIN on the sign-in screen lead to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletSignInJobTest {

    @BeforeClass
    public static void startServer() throws Exception {
        WalletServer.start();
    }

    @Test
    public void pinSignInOpensMainScreen() throws Exception {
        WalletServer.reset();
        PrefsHelper.accountPrefs = null;
        PrefsHelper.securityPrefs = null;
        // the device uid that LPWidgetBuilder.run stores before the widget's screens open
        PrefsHelper.saveUid(RuntimeEnvironment.getApplication(), "signin-test-device");
        // the host app's profile, handed to the widget as WidgetLauncher does after the AuthTask check
        LPGlobalSingleton.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        LPGlobalSingleton.getInstance().setWidgetProfile(new LPWidgetProfile());
        LPSigninActivity signin = Robolectric.buildActivity(LPSigninActivity.class).setup().get();
        // the user picks Singapore (+65) in the country list, which clears the number field
        WalletJobs.country(signin, "65");

        ((LPEditText) signin.findViewById(ViewIds.et_mobile_no)).setText("81234567");
        // a wrong PIN first: the wallet answers 40110002 and the screen says what is wrong
        ((LPEditText) signin.findViewById(ViewIds.et_pin)).setText("654321");
        signin.findViewById(ViewIds.button_sign_in).performClick();
        TextView status = signin.findViewById(ViewIds.lp_tv_status);
        await(() -> status.getText().length() > 0);
        assertEquals("The mobile number or PIN is incorrect. Please check it and try again.", status.getText().toString());

        ((LPEditText) signin.findViewById(ViewIds.et_pin)).setText("123456");
        signin.findViewById(ViewIds.button_sign_in).performClick();

        await(() -> shadowOf(signin).peekNextStartedActivity() != null);
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(LPLiquidMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
