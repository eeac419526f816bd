package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static widget.midalix.com.widget.activity.WalletJobs.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

import app.midalix.R;
import app.login.SwipeToDeleteCallback;
import app.midalix.network.LPApiClient;
import app.midalix.ui.NotificationsFragment;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPCountry;

/** The payment widget's More jobs (change mobile, block account, web pages) against the wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletMoreJobsTest {

    @Before
    public void signIn() throws Exception {
        WalletJobs.signIn();
    }

    @Test
    public void changeMobileSignsInWithTheNewNumber() throws Exception {
        LPChangeMobileActivity change = Robolectric.buildActivity(LPChangeMobileActivity.class).setup().get();
        // Both country spinners are set before the numbers are typed, so the screen reads the new
        // number with dial code 65.
        country(change, ViewIds.sp_new_country, "65");
        country(change, ViewIds.sp_cfm_new_country, "65");
        ((TextView) change.findViewById(ViewIds.lp_et_pin)).setText("123456");
        ((TextView) change.findViewById(ViewIds.et_new_mobile_no)).setText("82223333");
        ((TextView) change.findViewById(ViewIds.et_cfm_new_mobile_no)).setText("82223333");
        WalletJobs.tap(change.findViewById(ViewIds.button_continue));

        // The code field appears only once the first Continue has been answered, so the test waits
        // for it before typing the code.
        await(() -> change.findViewById(ViewIds.otp_input) != null);
        // the code the stand-in sent to the new number
        ((TextView) change.findViewById(ViewIds.otp_input)).setText(WalletServer.otp("65", "82223333"));
        WalletJobs.tap(change.findViewById(ViewIds.button_continue));
        await(() -> change.getString(StringResourceIds.lp_specification_msg_044)
                .contentEquals(((TextView) change.findViewById(ViewIds.lp_tv_status_message)).getText()));
        assertEquals(200, login("65", "82223333", "123456"));
        assertEquals(404, login("65", "81234567", "123456"));
    }

    @Test
    public void blockingTheAccountEndsItsSignIn() throws Exception {
        LPBlockAccountActivity block = Robolectric.buildActivity(LPBlockAccountActivity.class).setup().get();
        WalletJobs.tap(block.findViewById(R.id.lp_btn_proceed));
        // The first Proceed leads to the PIN step, and its button is looked for before the PIN
        // field inside include_verify_pin is filled.
        await(() -> block.findViewById(R.id.btn_proceed) != null);
        ((TextView) block.findViewById(R.id.include_verify_pin).findViewById(R.id.et_pin)).setText("123456");
        WalletJobs.tap(block.findViewById(R.id.btn_proceed));

        // the stand-in blocked the account: its PIN no longer signs in
        await(() -> login("65", "81234567", "123456") == 403);
    }

    @Test
    public void privacyPolicyOpensItsPage() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openSetting(StringResourceIds.lp_settings_privacy_policy);

        // The intent the main screen started carries the page's extras, so building LPWebActivity
        // from it repeats the real launch.
        Intent page = WalletJobs.started(main, LPWebActivity.class);
        LPWebActivity web = Robolectric.buildActivity(LPWebActivity.class, page).setup().get();
        // the emulator's web view records the page it was asked to load and fetches nothing
        assertEquals("https://www.wallet-provider.example/privacy-policy/", shadowOf((WebView) web.findViewById(ViewIds.lp_webview)).getLastLoadedUrl());
    }

    @Test
    public void deletingAMessageKeepsTheOthers() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openSetting(StringResourceIds.lp_settings_notifications);
        LPNotificationActivity inbox = Robolectric.buildActivity(LPNotificationActivity.class, WalletJobs.started(main, LPNotificationActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(ViewIds.lp_rv_notification);
        // Rows must be laid out, not just counted, because findViewHolderForAdapterPosition(0)
        // looks at the attached child views.
        await(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);

        // the first row swiped left past the threshold and let go, then its DELETE box tapped
        SwipeToDeleteCallback swipe = ((NotificationsFragment) inbox.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container)).swipeCallbackHelper;
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // The row is drawn moved left by 100 px more than swipeThreshold while still held
        // (isCurrentlyActive true), so it counts as swiped past the threshold.
        swipe.onChildDraw(canvas, list, row, -SwipeToDeleteCallback.swipeThreshold - 100, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // The point is 10 px in from the row's right edge, at half the row's height, and the
        // release, press and tap all use it.
        float x = row.itemView.getRight() - 10, y = row.itemView.getTop() + row.itemView.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_UP, x, y);
        list.draw(canvas);
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);

        // the stand-in deleted it (the progress ends with its answer); the list holds the other nine
        SwipeRefreshLayout progress = inbox.findViewById(ViewIds.lp_swiperefresh);
        // Right after the tap the list is still refreshing, because the delete request has not
        // been answered yet.
        assertEquals(true, progress.isRefreshing());
        await(() -> !progress.isRefreshing());
        assertEquals(9, list.getAdapter().getItemCount());
    }

    /**
     * Down time and event time are both now and metaState is 0. The event goes straight to the
     * RecyclerView and is recycled afterwards because obtain takes it from a shared pool.
     */
    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int login(String dialingCode, String mobile, String pin) {
        // The request body is a TreeMap, so its keys are always sent in sorted order, and the
        // device id is the same on every call.
        TreeMap<String, Object> login = new TreeMap<>();
        login.put("dialing_code", dialingCode);
        login.put("mobile_number", mobile);
        login.put("pin", pin);
        login.put("device_id", "jobs-test-device");
        try {
            // The call runs synchronously and only the HTTP status is returned. An IOException is
            // rethrown as an AssertionError so the test fails at this point.
            return new LPApiClient(null, 2).service.loginAccount(login).execute().code();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void country(Activity screen, int spinner, String dialCode) {
        Spinner country = screen.findViewById(spinner);
        // Every entry is checked, so if a dial code appears more than once the last match stays
        // selected, and if none matches the selection stays as it was.
        for (int i = 0; i < country.getCount(); i++) {
            if (dialCode.equals(((LPCountry) country.getItemAtPosition(i)).getDialCode())) {
                country.setSelection(i);
            }
        }
        // Idling the main looper lets the spinner's selection callbacks run before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
