package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

/** The wallet start (./start wallet): the onboarding choice opens, and "Sign in" goes to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletStartTest {

    @Test
    public void onboardingOpensAndLeadsToSignIn() {
        LPOnBoardingActivity onboarding = Robolectric.buildActivity(LPOnBoardingActivity.class).setup().get();

        onboarding.findViewById(ViewIds.button_sign_in).performClick();

        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LPSigninActivity.class.getName(), next.getComponent().getClassName());
    }
}
