package com.belnevo;

import static com.belnevo.BelnevoJobs2Test.menu;
import static com.belnevo.BelnevoJobsTest.await;
import static com.belnevo.BelnevoJobsTest.shown;
import static com.belnevo.BelnevoJobsTest.signIn;
import static com.belnevo.BelnevoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.changirewards.CRLoginFragment;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.changirewards.fragments.CRRegister2Fragment;
import com.belnevo.changirewards.fragments.CRRegister3Fragment;
import com.belnevo.changirewards.fragments.CRTRegistrationFragment;
import com.belnevo.changirewards.fragments.CRTSignUpIntro;
import com.belnevo.changirewards.fragments.CRTVerificationCode;
import com.belnevo.changirewards.fragments.CR_CRTWelcome;
import com.belnevo.helpers.Prefs;
import com.belnevo.views.EditTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.web.WebApiServer;

/** Rewards (CR) sign-up from the profile menu of a signed-in account that has no membership. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoRewardsSignUpTest {

    @Before
    public void start() throws Exception {
        new BelnevoJobs2Test().start();
    }

    /** The country step, then the form filled from the account: the web service makes a member, which the account is linked to. */
    @Test
    public void signUpMakesAMemberLinkedToTheAccount() throws Exception {
        MyProfileActivity profile = signIn("sam@example.com", "Rewards2026");
        menu(profile, "cr");
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CRRegister2Fragment));
        View country = shown(profile, R.id.frameLayout).getView();
        country.findViewById(R.id.btnNext).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CRRegister3Fragment));
        View form = shown(profile, R.id.frameLayout).getView();
        assertEquals("Singapore", ((EditTextInputLayout) form.findViewById(R.id.tilCountryOfResidence)).getText());
        form.findViewById(R.id.rbInfoYes).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CRMainFragment));
        assertTrue(Prefs.isLinkedEvveRiaIDWithCR());
        assertEquals("Sam Ng", text(shown(profile, R.id.frameLayout).getView(), R.id.txtName));
    }

    /**
     * Changi Rewards Travel for an account residing in Indonesia: the intro, the country step, the form, the code sent
     * to the phone, then the travel form; the web service makes the member and gives it the travel tier.
     */
    @Test
    public void travelSignUpWithTheCodeSentToThePhone() throws Exception {
        MyProfileActivity profile = signIn("dewi@example.com", "Travel2026");
        menu(profile, "cr");
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CRTSignUpIntro));
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.btnSignIn).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CRRegister2Fragment));
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.btnNext).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CRRegister3Fragment));
        View form = shown(profile, R.id.frameLayout).getView();
        assertEquals("Indonesia", ((EditTextInputLayout) form.findViewById(R.id.tilCountryOfResidence)).getText());
        form.findViewById(R.id.rbInfoYes).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> shown(profile, R.id.frmCRReg) instanceof CRTVerificationCode));

        // The code as the phone receives it (the web stand-in's SMS outbox).
        String sms = new String(new java.net.URL("http://127.0.0.1:" + WebApiServer.PORT + "/api/sms-outbox/?mobile_no=6281234567890")
                .openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        View otp = shown(profile, R.id.frmCRReg).getView();
        ((TextView) otp.findViewById(R.id.edOTPCode)).setText(new org.json.JSONObject(sms).getString("otp"));
        otp.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> shown(profile, R.id.frmCRReg) instanceof CRTRegistrationFragment));

        View travel = shown(profile, R.id.frmCRReg).getView();
        travel.findViewById(R.id.selectFlyToEarn).performClick();
        ((EditTextInputLayout) travel.findViewById(R.id.edDepartures)).getEditText().performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        travel.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof CR_CRTWelcome));
        // The welcome page fetches the new member's rewards detail: the travel tier.
        assertTrue(await(() -> Prefs.getCrOfflineData().contains("\"rewards_tier\":\"Changi Rewards Travel\"")));
    }

    /** A guest outside Changi Rewards Travel's country (the web service's geolocation says no) gets the rewards login without it. */
    @Test
    public void guestGetsTheLoginWithoutTravel() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(await(() -> Prefs.getCRMaintenanceStatus() == 1));
        home.findViewById(R.id.btnMenu).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("redirectTo", "cr"));
        assertTrue(await(() -> shown(home, R.id.frameLayout) instanceof CRLoginFragment));
        assertFalse(Prefs.isEnableCRT());
    }
}
