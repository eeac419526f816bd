package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

import app.login.LoginManager;
import app.midalix.network.LPApiClient;
import app.midalix.ui.ActionFragment;
import app.resources.RawResources;
import app.resources.ViewIds;
import app.session.SessionStore;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.model.LPSettingsItem;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.EncryptedPreferences;
import widget.midalix.com.widget.utility.LPCarousellServiceUtil;
import widget.midalix.com.widget.utility.PrefsHelper;

/** Shared setup of the widget's job tests: the seed member signed in against the wallet stand-in. */
final class WalletJobs {
    private static boolean cameraConfigured;

    private WalletJobs() {
    }

    /** Fresh seed data, and the tokens of +65 81234567 (PIN 123456) stored as sign-in stores them. */
    static void signIn() throws Exception {
        WalletServer.start();
        WalletServer.reset();
        PrefsHelper.accountPrefs = null;
        PrefsHelper.securityPrefs = null;
        // the shared sign-in dialog that an earlier test's lapsed session left showing on its screen
        LoginManager.getInstance().dialog = null;
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.saveUid(context, "jobs-test-device");
        LPGlobalSingleton.getInstance().setApplicationContext(context);
        LPGlobalSingleton.getInstance().setWidgetProfile(new LPWidgetProfile());
        LPResponseAccount account = signInCall("123456").execute().body();
        SessionStore.accessToken = account.getAccessToken();
        SessionStore.refreshToken = account.getRefreshToken();
        PrefsHelper.saveTokens(context, account.getAccessToken(), account.getRefreshToken(), String.valueOf(account.getTokenExpiryMillis()), account.getCiam_uid());
    }

    private static Call<LPResponseAccount> signInCall(String pin) {
        TreeMap<String, Object> login = new TreeMap<>();
        login.put("dialing_code", "65");
        login.put("mobile_number", "81234567");
        login.put("pin", pin);
        login.put("device_id", "jobs-test-device");
        return new LPApiClient(null, 2).service.loginAccount(login);
    }

    /** The HTTP status of a sign-in of the seed member with this PIN. */
    static int login(String pin) throws Exception {
        return signInCall(pin).execute().code();
    }

    /** Picks the country of that dialling code in the screen's country list (which clears the number field). */
    static void country(Activity screen, String dialCode) {
        android.widget.Spinner country = screen.findViewById(ViewIds.sp_country);
        for (int i = 0; i < country.getCount(); i++) {
            if (dialCode.equals(((widget.midalix.com.widget.model.LPCountry) country.getItemAtPosition(i)).getDialCode())) {
                country.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Dates the stored sign-in back, as if the session had been open that long. */
    static void signedInSecondsAgo(long seconds) {
        EncryptedPreferences store = PrefsHelper.getAccountStore(RuntimeEnvironment.getApplication());
        store.sharedPreferences.edit().putString(EncryptedPreferences.encryptKey("lp_l_l"),
                EncryptedPreferences.encryptValue(store, String.valueOf(System.currentTimeMillis() - seconds * 1000))).commit();
    }

    /** The stored-value balance of the seed member, as the stand-in holds it. */
    static String balance() throws Exception {
        return new LPApiClient(null, 4).service.getLiquidAccountCard().execute().body().linked_liquid_account.balance;
    }

    /** How many vouchers the seed member holds in the wallet, as the stand-in counts them. */
    static int walletVouchers() {
        int count = 0;
        try {
            for (LPVoucherGroup group : new LPApiClient(null, 4).service.getVoucherList().execute().body().items) {
                count += group.count;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return count;
    }

    /** The seed member's account as the stand-in holds it. */
    static LPResponseStatus account() throws Exception {
        return new LPApiClient(null, 4).service.getAccountDetail().execute().body();
    }

    /** The unread count of the seed member's inbox, as the stand-in holds it. */
    static int unreadMessages() {
        try {
            return new LPApiClient(null, 4).service.getInboxMessage(true, 0, 20).execute().body().getTotal_unread_count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The main screen after sign-in, with its deals tab's carousel service bound as Android binds it, and CameraX set
     * up with its Camera2 implementation (as an app's merged manifest names it), which the scan tab asks for when the
     * screen leaves it: a member with a valid card lands on that tab.
     */
    static LPLiquidMainActivity openMain() {
        Context context = RuntimeEnvironment.getApplication();
        if (!cameraConfigured) {
            ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());
            cameraConfigured = true;
        }
        LPCarousellServiceUtil service = Robolectric.buildService(LPCarousellServiceUtil.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, LPCarousellServiceUtil.class), service.onBind(null));
        return Robolectric.buildActivity(LPLiquidMainActivity.class).setup().get();
    }

    /** The main screen opened on its More tab, with the setting of that title tapped. */
    static LPLiquidMainActivity openSetting(int title) throws InterruptedException {
        LPLiquidMainActivity main = openMain();
        int row = settingRow(main, title);
        ((ListView) main.findViewById(ViewIds.lp_lv_more)).performItemClick(null, row, row);
        return main;
    }

    /** The row of the setting of that title on the main screen's More tab, once it is listed. */
    static int settingRow(LPLiquidMainActivity main, int title) throws InterruptedException {
        main.viewPager.setCurrentItem(4, false);
        int[] row = {-1};
        await(() -> {
            ListView more = main.findViewById(ViewIds.lp_lv_more);
            for (int i = 0; more != null && more.getAdapter() != null && i < more.getAdapter().getCount(); i++) {
                Object item = more.getAdapter().getItem(i);
                if (item instanceof LPSettingsItem && ((LPSettingsItem) item).getTitleRes() == title) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    /** The next activity that host started of this class (others started before it are passed over), or null. */
    static Intent started(Activity host, Class<?> activity) {
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The intent with which the scan tab opens the payment screen for a code its camera read. */
    static Intent scan(String code) throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        // the scan beep, which the emulator plays as a clip of no length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse("android.resource://" + main.getPackageName() + "/" + RawResources.beep)),
                new ShadowMediaPlayer.MediaInfo());
        main.viewPager.setCurrentItem(2, false);
        // the code as the camera's analyzer hands it on
        ((ActionFragment) main.tabPagerAdapter.fragments.get(2)).handleScanResult(code);
        // (the camera permission request that the tab opened with comes first)
        Intent[] pay = new Intent[1];
        await(() -> pay[0] != null || (pay[0] = started(main, LPPaymentActivity.class)) != null);
        return pay[0];
    }

    /** The pay screen's "Add vouchers" button, with its list scrolled to the vouchers row below the payment sources. */
    static View addVouchers(LPPaymentActivity payment) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        await(() -> (list[0] = payment.findViewById(ViewIds.lp_rv_payment)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getItemCount() > 2);
        list[0].scrollToPosition(2);
        await(() -> payment.findViewById(ViewIds.btn_add) != null);
        return payment.findViewById(ViewIds.btn_add);
    }

    /** A tap that the widget's debounced buttons take (they drop taps within 600 ms of the clock's start). */
    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The first shown text view under root whose text contains part, or null. */
    static TextView text(View root, String part) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }
}
