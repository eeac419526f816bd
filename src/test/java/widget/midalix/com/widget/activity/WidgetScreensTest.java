/*
 * Signs a test user in through the API client, stores the returned tokens, then goes through a
 * table of activities. It opens each activity with the extras in its row and adds the fragments
 * listed after them. Errors are collected as text rather than thrown, so one run reports every
 * broken screen, and the assertion at the end fails with the whole list. The login, the decoded QR
 * data, the payment request and its sources must exist before the table is built, because rows
 * pass them on as extras or arguments.
 */
package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.midalix.network.LPApiClient;
import app.midalix.ui.*;
import app.resources.ViewIds;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPCardItem;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPMessage;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.network.LPService;
import widget.midalix.com.widget.utility.PrefsHelper;

/**
 * Each widget activity of the manifest (but the main screen and its tabs) opens, signed in, with the extras its
 * callers give, and shows its layout; so does each fragment it shows, with the arguments its callers give.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetScreensTest {

    /**
     * Runs once before any test of the class; everyScreenOpens makes wallet API calls at its very
     * start and relies on this having run.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        WalletServer.start();
    }

    @Test
    public void everyScreenOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The login is made directly through the service rather than through the sign-in screen,
        // so every screen below starts already signed in.
        TreeMap<String, Object> login = new TreeMap<>();
        login.put("dialing_code", "65");
        login.put("mobile_number", "81234567");
        login.put("pin", "123456");
        login.put("device_id", "screens-test");
        // execute() waits for the response on the test thread, so the tokens exist when they are
        // saved on the next line.
        LPResponseAccount account = new LPApiClient(null, 2).service.loginAccount(login).execute().body();
        // The expiry is stored as the decimal string of the millisecond value.
        PrefsHelper.saveTokens(context, account.getAccessToken(), account.getRefreshToken(), String.valueOf(account.getTokenExpiryMillis()), account.getCiam_uid());
        // Both are set before the loop, because every activity in the table is built after this
        // point.
        LPGlobalSingleton.getInstance().setApplicationContext(context);
        LPGlobalSingleton.getInstance().setWidgetProfile(new LPWidgetProfile());
        // Moves Robolectric's simulated clock one second past the moment the tokens were saved.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        // what the screens before them hand on: a scanned merchant, its payment request and sources, an inbox message
        LPService api = new LPApiClient(null, 1).service;
        // P1001 decodes to the merchant passed as qr_data; P1002 is decoded separately, inside the
        // table, for PayAtCounterFragment.
        LPQRData shop = api.decodeQR("WALLETQR:P1001", "LP1001").execute().body();
        TreeMap<String, Object> pay = new TreeMap<>();
        pay.put("amount", "6.80");
        pay.put("payee", shop.getPayee());
        pay.put("service_type", shop.getService_type());
        // The request's id and the first liquid account of its sources feed the payment fragments;
        // if liquid_account is empty, get(0) throws while the table is built, before any screen
        // opens.
        LPPaymentRequest request = api.createPaymentRequest(pay).execute().body();
        LPCardItem sources = api.getPaymentSource(request.id, null).execute().body().getItems();
        LPMessage message = new LPMessage("Welcome to your wallet", "Pay with your wallet balance.");
        message.id = "N7001";
        // Passed whole as the nested Bundle "bundle_extra" to LPVoucherDetailsActivity; args
        // stores it with putBundle.
        Bundle voucher = args("voucher_id_extra", "V3001", "voucher_date_extra", "2030-06-30T23:59:59+0800");

        // In each row, [0] is the activity class and [1] its extras or null. Later entries are
        // fragment classes, built with their no-argument constructor, or instances already given
        // arguments. For example, LPAddCardActivity gets no extras, then an AccessWebFragment
        // whose access_url is the simple name of WalletServer.
        Object[][] screens = {
            {LATopUpLAActivity.class, null},
            {LPAddCardActivity.class, null, with(new AccessWebFragment(), "source_id", "PC1001", "access_url", WalletServer.class.getSimpleName())},
            {LPAlipayPlusRewardActivity.class, args("url", "http://127.0.0.1:18081/openapi/")},
            {LPBlockAccountActivity.class, null, BlockAccountPinVerifyFragment.class},
            {LPCAGOnboardingActivity.class, args("profile_extra", new LPWidgetProfile()), AccountBlockedFragment.class},
            {LPCampaignDetailActivity.class, args("arg_campaign_id", "CC2025YEOSB")},
            {LPCampaignListActivity.class, null},
            {LPCardTrxDetailsActivity.class, args("extra_trx_id", "T5001")},
            {LPCardTrxHistoryActivity.class, args("extra_id", "SVC1001")},
            {LPChangeEmailActivity.class, null, EmailOtpFragment.class},
            {LPChangeMobileActivity.class, null, OtpFragment.class},
            {LPChangePinActivity.class, null},
            {LPConfirmUnLinkCardActivity.class, null},
            {LPFilterListActivity.class, args("extra_parceable", new ArrayList<Parcelable>())},
            {LPImageSelectionActivity.class, null},
            {LPLinkEMoneyActivity.class, null},
            {LPMerchantVouchersActivity.class, args("POSITION_ID", "P1001")},
            {LPNotificationActivity.class, null, with(new NotificationDetailsFragment(), "extra_message", message)},
            {LPOnBoardingActivity.class, null},
            {LPPaymentActivity.class, args("qr_data", shop),
                with(new PayAtCounterFragment(), "qr_data", api.decodeQR("WALLETQR:P1002", "LP1001").execute().body()),
                with(new PaymentCloseFragment(), "qr_data", shop),
                with(new PaymentNoSourceFragment(), "qr_data", shop, "payment_id", request.id),
                with(new PaymentOptionsFragment(), "payment_request", request, "merchant_details", shop, "card_items", sources),
                with(new VoucherSelectionFragment(), "initial_amount", "6.80", "paymentId", request.id, "sourceId", sources.liquid_account.get(0).id),
                with(new PaymentResultFragment(), "payment_extra", request, "merchant_extra", shop, "card_extra", sources.liquid_account.get(0))},
            {LPQRActivity.class, null},
            {LPRegisterEmailActivity.class, null, UnverifiedEmailFragment.class, with(new SignupEmailFragment(), "lp_email", "ava.tan@example.com")},
            {LPResetPinActivity.class, null, with(new ResetPinOtpFragment(), "ismobilenochanged", false), with(new ResetPinFragment(), "otp_num", "", "ismobilenochanged", false)},
            {LPRewardTransactionDetailsActivity.class, null},
            {LPRewardsDetailsActivity.class, null},
            {LPSaveVoucherSuccessActivity.class, args("extra_voucher_id", "V3001")},
            {LPSigninActivity.class, null},
            {LPSignupActivity.class, null, OtpVerificationFragment.class, with(new SignupPinFragment(), "key_dialcode", "65", "key_mobile", "87654321", "key_otp", "000000"), BiometricFragment.class},
            {LPTopUpSVCActivity.class, null, TopupConfirmationFragment.class, DisclaimerFragment.class, SvcSignupFragment.class, SignUpCardFragment.class,
                TopupStatusFragment.class, CardDetailsFragment.class, TopUpFragment.class, TopUpQrFragment.class, TopUpVpaFragment.class},
            {LPVerifyMobileActivity.class, null, with(new MobileUpdatePinFragment(), "otp-extra", "123456"), AccountInfoUpdatedFragment.newInstance(1)},
            {LPVoucherCategoryActivity.class, null},
            {LPVoucherDetailsActivity.class, args("bundle_extra", voucher)},
            {LPVoucherHistoryActivity.class, null},
            {LPVoucherTransactionDetailsActivity.class, null},
            {LPWebActivity.class, args("lp_key_url", "http://127.0.0.1:18081/openapi/")},
        };
        List<String> failed = new ArrayList<>();
        for (Object[] row : screens) {
            FragmentActivity activity;
            try {
                // The extras go on the Intent so the activity can read them in onCreate during
                // setup().
                Intent intent = new Intent(context, (Class<?>) row[0]);
                if (row[1] != null) intent.putExtras((Bundle) row[1]);
                // setup() runs create, start, post-create, resume and visible. An activity that is
                // not a FragmentActivity fails the cast and is recorded like any other error.
                activity = (FragmentActivity) Robolectric.buildActivity((Class<Activity>) row[0], intent).setup().get();
                // Runs the tasks queued on the main looper, so work posted during startup finishes
                // before the layout is checked.
                shadowOf(Looper.getMainLooper()).idle();
                // An empty content frame means the activity never set a layout.
                if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) failed.add(row[0] + ": no layout");
            } catch (Throwable e) {
                // continue is needed because activity is unassigned when setup failed, so this
                // row's fragments are skipped.
                failed.add(row[0] + ": " + trace(e));
                continue;
            }
            for (int i = 2; i < row.length; i++) {
                Fragment f = null;
                try {
                    // Ready instances are used as given. Classes go through
                    // getDeclaredConstructor().newInstance(), so a fragment without a no-argument
                    // constructor fails here and is recorded.
                    f = row[i] instanceof Fragment ? (Fragment) row[i] : (Fragment) ((Class<?>) row[i]).getDeclaredConstructor().newInstance();
                    // Dialog fragments are shown in their own window. Others go into
                    // fragment_container with commitNow, which runs the transaction at once; an
                    // activity whose layout lacks that container makes it throw, and that is
                    // recorded.
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).show(activity.getSupportFragmentManager(), null);
                    } else {
                        activity.getSupportFragmentManager().beginTransaction().add(ViewIds.fragment_container, f).commitNow();
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (Throwable e) {
                    // Each fragment's failure is recorded on its own, so the later fragments of
                    // the row still get added.
                    failed.add(row[i] + ": " + trace(e));
                }
            }
            // the fragments the activity shows itself, and those above
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment whose view creation returned null has no view and counts as a
                // failure.
                if (f.getView() == null) failed.add(f.getClass().getSimpleName() + " in " + row[0] + ": no view");
            }
        }
        // Prints every failure, with its trace, to the test output before the single assertion
        // reports them together.
        for (String f : failed) System.out.println("FAILED " + f);
        assertTrue(failed.toString(), failed.isEmpty());

        // the redirection screen has no layout: it hands on to the main screen at once
        Activity redirect = Robolectric.buildActivity(LPRedirectionActivity.class).setup().get();
        // getNextStartedActivity gives null when nothing was started; the chained call then throws
        // instead of failing the assertion.
        assertEquals(LPLiquidMainActivity.class.getName(), shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Keeps the outer exception's text, then walks to the innermost cause and lists only that
     * cause's frames. Frames whose class starts with "android" or "org.robolectric" are skipped,
     * which also drops androidx frames. For example, a RuntimeException wrapping a
     * NullPointerException gives the RuntimeException line followed by the NullPointerException's
     * app frames.
     */
    private static String trace(Throwable e) {
        StringBuilder b = new StringBuilder(e.toString());
        Throwable root = e;
        while (root.getCause() != null) root = root.getCause();
        for (StackTraceElement s : root.getStackTrace()) {
            if (!s.getClassName().startsWith("android") && !s.getClassName().startsWith("org.robolectric")) {
                b.append("\n    at ").append(s);
            }
        }
        return b.toString();
    }

    /**
     * Sets the arguments and returns the same fragment, so it can be written inline in a table
     * row.
     */
    private static Fragment with(Fragment f, Object... keysAndValues) {
        f.setArguments(args(keysAndValues));
        return f;
    }

    private static Bundle args(Object... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) b.putBoolean(key, (Boolean) value);
            else if (value instanceof String) b.putString(key, (String) value);
            else if (value instanceof Bundle) b.putBundle(key, (Bundle) value);
            else if (value instanceof ArrayList) b.putParcelableArrayList(key, (ArrayList<Parcelable>) value);
            else b.putParcelable(key, (Parcelable) value);
        }
        return b;
    }
}
