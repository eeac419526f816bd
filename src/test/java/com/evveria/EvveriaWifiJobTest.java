package com.evveria;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.evveria.main.Application;
import com.evveria.wifilogin.RevalidateMobileFragment;
import com.evveria.wifilogin.VerifyOTPFragment;
import com.evveria.wifilogin.WifiLoginActivity;
import com.evveria.wifilogin.WifiSuccessFragment;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;

import stubs.web.WifiGatewayServer;

/** Wifi premium access: a mobile number verified by the code the gateway sends lifts the device to premium. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaWifiJobTest {

    @Test
    public void mobileVerifiedByCodeGetsPremiumWifi() throws Exception {
        WifiGatewayServer.start();
        // The splash has had this device's MAC from the gateway: a device without access yet.
        Application.getInstance().setMacAddress("02:00:0a:00:00:07");
        WifiLoginActivity login = Robolectric.buildActivity(WifiLoginActivity.class).setup().get();
        Fragment mobile = shown(login, RevalidateMobileFragment.class);
        ((EditText) mobile.getView().findViewById(R.id.txtCountryCode)).setText("65");
        ((EditText) mobile.getView().findViewById(R.id.txtMobileNumber)).setText("81234567");
        mobile.getView().findViewById(R.id.btnSubmit).performClick();

        Fragment otp = shown(login, VerifyOTPFragment.class);
        // The code the gateway texted, read off the stand-in's phone.
        String code = new ObjectMapper().readTree(new URL("http://127.0.0.1:" + WifiGatewayServer.PORT + "/sms.cag?msisdn=6581234567"))
                .path(0).path("otp").asText();
        assertEquals(6, code.length());
        // A wrong code keeps the screen, with the gateway's refusal shown; the right one goes on.
        EditText field = otp.getView().findViewById(R.id.txtOtp);
        field.setText(code.equals("000000") ? "111111" : "000000");
        otp.getView().findViewById(R.id.btnSubmit).performClick();
        TextView error = otp.getView().findViewById(R.id.lblErrorMessage);
        EvveriaJobs.waitFor(() -> error.getText().toString().equals(login.getString(R.string.otp_failed_reenter)));
        field.setText(code);
        otp.getView().findViewById(R.id.btnSubmit).performClick();
        Fragment success = shown(login, WifiSuccessFragment.class);
        assertEquals(login.getString(R.string.success_otp_msg), ((TextView) success.getView().findViewById(R.id.lblSuccess)).getText().toString());
    }

    /** The gateway's answer that comes while the wifi login is stopped (its terms page open) shows when it comes back. */
    @Test
    public void answerWhileStoppedShowsOnReturn() throws Exception {
        WifiGatewayServer.start();
        // A device that has premium access.
        Application.getInstance().setMacAddress("02:00:0a:00:00:05");
        org.robolectric.android.controller.ActivityController<WifiLoginActivity> login =
                Robolectric.buildActivity(WifiLoginActivity.class).create().start().resume().pause().stop();
        EvveriaJobs.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        login.start().resume();
        shown(login.get(), WifiSuccessFragment.class);
    }

    static <F extends Fragment> F shown(WifiLoginActivity login, Class<F> type) throws Exception {
        return EvveriaJobs.waitFor(() -> {
            Fragment f = EvveriaJobs.shown(login.getSupportFragmentManager(), R.id.wifilogincontainer);
            return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
        });
    }
}
