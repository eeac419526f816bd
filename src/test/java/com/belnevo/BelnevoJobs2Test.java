package com.belnevo;

import static com.belnevo.BelnevoJobsTest.await;
import static com.belnevo.BelnevoJobsTest.home;
import static com.belnevo.BelnevoJobsTest.shown;
import static com.belnevo.BelnevoJobsTest.signIn;
import static com.belnevo.BelnevoJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.helpers.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

/** More of belnevo's jobs (maps/belnevo.md J2-J20) from its own screens, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belnevo.main.Application.class)
public class BelnevoJobs2Test {

    @Before
    public void start() throws Exception {
        new BelnevoJobsTest().start();
        // ButterKnife takes one click per main-loop turn; a test that ends before that turn leaves clicks off.
        java.lang.reflect.Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** J6: a scanned boarding pass of a departing flight is looked up and added to My Trips. */
    @Test
    public void boardingPassScanAddsTheFlight() throws Exception {
        HomeActivity home = home("flights");
        shown(home, R.id.frameLayout).getView().findViewById(R.id.layout_scan).performClick();
        ShadowLooper.idleMainLooper();
        shown(home, R.id.root_layout).getView().findViewById(R.id.layoutDepartingPassenger).performClick();
        assertTrue(await(() -> shadowOf(home).peekNextStartedActivity() != null));
        // The scanner (a camera device) hands back the pass's bar code: IATA BCBP, day of year at 44.
        LocalDate day = LocalDate.now().plusDays(1).getYear() == LocalDate.now().getYear() ? LocalDate.now().plusDays(1) : LocalDate.now();
        String pass = String.format("M1%-20sE%-7sSINFRALH 0779 %03dY012A0001 100", "TAN/MEI", "XYZ123", day.getDayOfYear());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_TYPE", "DEPT").putExtra("FLIGHT_MSG", pass));
        assertTrue(await(() -> Prefs.getMyFlight().contains("\"LH779\"")));
    }

    /** The screen's menu item, as MenuActivity hands it back to the profile screen. */
    static void menu(MyProfileActivity profile, String redirectTo) {
        profile.findViewById(R.id.btnMenu).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("redirectTo", redirectTo));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list's row as laid out on the screen. */
    static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** J14: a member redeems an e-voucher on the rewards screens; the web service takes its points off. */
    @Test
    public void redeemLowersThePoints() throws Exception {
        MyProfileActivity profile = signIn("alice@example.com", "Passw0rd!");
        menu(profile, "cr");
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.CRMainFragment));
        int before = Integer.parseInt(Prefs.getCRPoints().replace(",", ""));
        shown(profile, R.id.frameLayout).getView().findViewById(R.id.txtRedeem).performClick();
        assertTrue(await(() -> shown(profile, R.id.frameLayout) instanceof com.belnevo.changirewards.fragments.CRRedeemMyPoints));
        RecyclerView grid = shown(profile, R.id.frameLayout).getView().findViewById(R.id.rvRedeemCategories);
        tap(grid, 1);
        tap(grid, 0);
        View detail = shown(profile, R.id.frmCRRedeem).getView();
        int price = Integer.parseInt(((TextView) detail.findViewById(R.id.tvPointsRequired)).getText().toString());
        detail.findViewById(R.id.btnRedeem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(await(() -> Integer.parseInt(Prefs.getCRPoints().replace(",", "")) == before - price));
    }
}
