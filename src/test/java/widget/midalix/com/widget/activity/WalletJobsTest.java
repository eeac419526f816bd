/*
 * Runs the widget's signed-in screens end to end under Robolectric against WalletServer: overview,
 * inbox, PIN and email changes, sign-out, scan-and-pay, vouchers, histories, deals and the partner
 * overview. Each test starts from WalletJobs.signIn, which resets the server's seed data and
 * stores the seed member's tokens, so every test sees the same 120.50 balance and seed vouchers.
 * Robolectric does not run activities that a screen starts; WalletJobs.started takes the intent
 * and the test builds the next activity from it. Results are checked on screen by polling with
 * await and the text finder, and on the server through WalletJobs' direct API calls. Buttons are
 * pressed through WalletJobs.tap, which advances the clock a second so the debounced handlers
 * accept the tap.
 */
package widget.midalix.com.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static widget.midalix.com.widget.activity.WalletJobs.await;
import static widget.midalix.com.widget.activity.WalletJobs.text;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TreeMap;

import app.login.TabSelector;
import app.midalix.network.LPApiClient;
import app.midalix.ui.ActionFragment;
import app.midalix.ui.MarketplaceFragment;
import app.midalix.ui.PaymentOptionsFragment;
import app.midalix.ui.VoucherMarketplaceFragment;
import app.midalix.ui.VoucherSelectionFragment;
import app.midalix.ui.WalletFragment;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import app.session.SessionStore;
import stubs.wallet.WalletServer;
import widget.midalix.com.widget.model.LPMarketPlaceListItem;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.utility.PrefsHelper;

/** The payment widget's jobs after sign-in (overview, wallet, pay, histories, inbox, settings) against the wallet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Runs before each test, so balances, vouchers and inbox state changed by one test do not
     * carry over into the next.
     */
    @Before
    public void signIn() throws Exception {
        WalletJobs.signIn();
    }

    @Test
    public void overviewShowsTabsAndBalance() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        // Five tabs; the indexes used across these tests are 1 wallet, 2 scan, 3 deals and 4 More.
        assertEquals(5, main.tabLayout.getTabCount());
        View root = main.getWindow().getDecorView();
        // the stand-in's stored-value balance, on the overview's wallet card
        await(() -> text(root, "120.50") != null);
        // The match must be the balance view itself, not some other text that also contains
        // 120.50.
        assertEquals(ViewIds.lp_tv_balance, text(root, "120.50").getId());
        // the seed card has not expired (08/29): the main screen moves on to the scan tab
        await(() -> main.viewPager.getCurrentItem() == 2);
    }

    @Test
    public void inboxOpensMessageAndMarksItRead() throws Exception {
        // openSetting taps the Notifications row on More, and that row starts the inbox from the
        // main screen.
        LPLiquidMainActivity main = WalletJobs.openSetting(StringResourceIds.lp_settings_notifications);
        LPNotificationActivity inbox = Robolectric.buildActivity(LPNotificationActivity.class, WalletJobs.started(main, LPNotificationActivity.class)).setup().get();
        RecyclerView list = inbox.findViewById(ViewIds.lp_rv_notification);
        // Ten items is the first page; laid-out children are also needed before scrolling and view
        // holders can be used.
        await(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // Two unread before any message is opened; reading one below brings it down to 1.
        assertEquals(2, WalletJobs.unreadMessages());
        // the end of the first page of ten; the stand-in's lock holds the next page back, as a slow network would
        synchronized (WalletServer.class) {
            // Scrolling to the last item of the page asks for the next page, which the held lock
            // keeps from arriving.
            list.scrollToPosition(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // 11 is the 10 messages plus the loading row appended while the request is pending.
            assertEquals(11, list.getAdapter().getItemCount());
            list.scrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // Position 10 is that loading row; its gif must be animating while the page is held.
            RecyclerView.ViewHolder loading = list.findViewHolderForAdapterPosition(10);
            assertTrue(((AnimationDrawable) ((ImageView) loading.itemView.findViewById(ViewIds.lp_loadmore_gif)).getDrawable()).isRunning());
        }
        // Once the lock is released the second page arrives: 15 items in all, with view type 0 at
        // position 14 where the loading row stood.
        await(() -> list.getAdapter().getItemCount() == 15 && list.getAdapter().getItemViewType(14) == 0);
        list.scrollToPosition(0);
        // Idling after the scroll binds the top rows before a holder is fetched from them.
        shadowOf(Looper.getMainLooper()).idle();

        // newest first: the second row is the unread deal message
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> inbox.findViewById(ViewIds.lp_notification_title) != null);
        assertEquals("New deal at Kopi Corner", ((TextView) inbox.findViewById(ViewIds.lp_notification_title)).getText().toString());
        // The read is recorded on the server asynchronously, so the unread count is polled until
        // it drops from 2 to 1.
        await(() -> WalletJobs.unreadMessages() == 1);
        // its action opens the deal it names, over the main screen's deals tab
        WalletJobs.tap(inbox.findViewById(ViewIds.button_continue));
        // The deal is opened over the main screen, so its intent is taken from main and not from
        // the inbox.
        Intent deal = WalletJobs.started(main, LPVoucherDetailsActivity.class);
        assertEquals("D2001", deal.getBundleExtra("bundle_extra").getString("voucher_id_extra"));
    }

    @Test
    public void changePinTakesTheNewPin() throws Exception {
        LPChangePinActivity change = Robolectric.buildActivity(LPChangePinActivity.class).setup().get();
        ((TextView) change.findViewById(ViewIds.lp_et_oldpin)).setText("123456");
        ((TextView) change.findViewById(ViewIds.lp_et_pin)).setText("246810");
        ((TextView) change.findViewById(ViewIds.lp_et_confirmpin)).setText("246810");
        change.findViewById(ViewIds.button_continue).performClick();

        // The status title appears only after the server has answered the change.
        await(() -> change.findViewById(ViewIds.lp_status_title) != null);
        assertEquals(change.getString(StringResourceIds.lp_pin_updated), ((TextView) change.findViewById(ViewIds.lp_status_title)).getText().toString());
        // Checked on the server: the new PIN signs in with HTTP 200 and the old one gets 401.
        assertEquals(200, WalletJobs.login("246810"));
        assertEquals(401, WalletJobs.login("123456"));
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openSetting(StringResourceIds.lp_settings_sign_out);

        // The first activity started after the Sign out tap must be onboarding.
        assertEquals(LPOnBoardingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsHelper.hasAuthTokens(main));
        // The in-memory token is set to the empty string, not to null.
        assertEquals("", SessionStore.accessToken);
    }

    @Test
    public void scannedCodeOpensPaymentForItsMerchant() throws Exception {
        // scan feeds the raw code to the scan tab and returns the payment screen's intent; its
        // qr_data extra carries the parsed code.
        LPQRData qr = WalletJobs.scan("WALLETQR:P1001;amount=8.40").getParcelableExtra("qr_data");
        assertEquals("Kopi Corner", qr.getMerchant_name());
        // The amount comes from the code's amount=8.40 part, and the raw text is kept whole.
        assertEquals("8.40", qr.getAmount());
        assertEquals("WALLETQR:P1001;amount=8.40", qr.getRaw_data());
    }

    @Test
    public void payingAMerchantLowersTheBalance() throws Exception {
        // This code carries no amount, so 8.40 is typed on the first page.
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1001")).setup().get();
        ((TextView) payment.findViewById(ViewIds.lp_amount_edittext)).setText("8.40");
        WalletJobs.tap(payment.findViewById(ViewIds.button_continue));

        // Pay is enabled only once the payment sources have loaded.
        await(() -> payment.findViewById(ViewIds.lp_button_pay) != null && payment.findViewById(ViewIds.lp_button_pay).isEnabled());
        View root = payment.getWindow().getDecorView();
        // the sources' pages: the wallet balance, and the card, which has not expired
        assertNotNull(text(root, "120.50"));
        assertNull(text(root, "Expired"));
        WalletJobs.tap(payment.findViewById(ViewIds.lp_button_pay));
        // Pay leaves the view tree when the result page replaces it, and the result shows the 8.40
        // paid.
        await(() -> text(root, "8.40") != null && payment.findViewById(ViewIds.lp_button_pay) == null);
        // Checked on the server: 120.50 - 8.40 = 112.10.
        assertEquals("112.10", WalletJobs.balance());
        // the result's "Paid by": the wallet balance
        assertEquals(1, ((ListView) payment.findViewById(ViewIds.lp_lv_paid_by)).getAdapter().getCount());
    }

    @Test
    public void voucherPickerCountsTheVouchersTheMerchantTakes() throws Exception {
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1001")).setup().get();
        // the picker sheet counts what the stand-in pages in: of the seed wallet's two vouchers, Kopi Corner takes its own
        VoucherSelectionFragment picker = voucherPicker(payment, "8.40");
        // Only one of the two seed vouchers is counted for P1001.
        assertEquals("Select all (1)", picker.getBinding().btnSelectAll.getText().toString());
    }

    /** The picker's page that fails (the payment closed meanwhile) stops loading and is asked for again next time. */
    @Test
    public void failedVoucherPageStopsLoading() throws Exception {
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1001")).setup().get();
        ((TextView) payment.findViewById(ViewIds.lp_amount_edittext)).setText("8.40");
        WalletJobs.tap(payment.findViewById(ViewIds.button_continue));
        // addVouchers waits for more than two rows, scrolls to row 2 and returns its Add button.
        View add = WalletJobs.addVouchers(payment);
        // The options fragment holds the payment request whose id is cancelled below.
        PaymentOptionsFragment options = (PaymentOptionsFragment) payment.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaymentOptionsFragment).findFirst().get();
        // The payment is cancelled directly on the server, so the picker's page request made after
        // it fails.
        assertEquals(200, new LPApiClient(null, 4).service.cancelPayment(new TreeMap<>(), options.paymentRequest.id).execute().code());
        // Opens the picker on a payment that is no longer open.
        WalletJobs.tap(add);
        VoucherSelectionFragment[] picker = new VoucherSelectionFragment[1];
        // Waits for both the picker fragment and the error dialog whose text contains "no longer
        // open".
        await(() -> (picker[0] = (VoucherSelectionFragment) payment.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoucherSelectionFragment).findFirst().orElse(null)) != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "no longer open") != null);
        // The failed page clears the loading flag instead of leaving the picker spinning.
        assertFalse(picker[0].getViewModel().getState().getValue().isLoading());
        assertEquals(0, picker[0].getViewModel().getSelectedPosition());
    }

    /** The bill's amount entered, the pay screen's voucher picker, once it has paged in the one voucher the merchant takes. */
    private static VoucherSelectionFragment voucherPicker(LPPaymentActivity payment, String amount) throws Exception {
        ((TextView) payment.findViewById(ViewIds.lp_amount_edittext)).setText(amount);
        // Continue leaves the amount page; addVouchers then waits for the sources list and the tap
        // opens the picker.
        WalletJobs.tap(payment.findViewById(ViewIds.button_continue));
        WalletJobs.tap(WalletJobs.addVouchers(payment));
        VoucherSelectionFragment[] picker = new VoucherSelectionFragment[1];
        // The picker is found by type among the activity's fragments, and the wait also needs its
        // "Displaying 1 of 1 vouchers" line, so callers get it only after paging ends.
        await(() -> (picker[0] = (VoucherSelectionFragment) payment.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VoucherSelectionFragment).findFirst().orElse(null)) != null
                && text(picker[0].getView(), "Displaying 1 of 1 vouchers") != null);
        return picker[0];
    }

    @Test
    public void historyListsTheTransactions() throws Exception {
        LPCardTrxHistoryActivity history = Robolectric.buildActivity(LPCardTrxHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        // Both seed transactions, 24.60 and 6.80, must be listed.
        await(() -> text(root, "24.60") != null && text(root, "6.80") != null);
        // the payment by card names it
        assertNotNull(text(root, "VISA 4242"));
    }

    @Test
    public void clearingTheHistoryFilterListsTheTransactionsAgain() throws Exception {
        LPCardTrxHistoryActivity history = Robolectric.buildActivity(LPCardTrxHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        await(() -> text(root, "24.60") != null && text(root, "6.80") != null);
        WalletJobs.tap(history.filterButton);
        // The merchant is set on the activity's field rather than picked in the dialog, and Apply
        // then filters by it.
        history.merchantFilter = "Kopi Corner";
        WalletJobs.tap(history.filterDialog.findViewById(ViewIds.lp_button_apply));
        // 24.60 is not a Kopi Corner payment, so it drops out while 6.80 stays.
        await(() -> text(root, "24.60") == null && text(root, "6.80") != null);
        WalletJobs.tap(history.clearFilterButton);
        // Clearing the filter brings both rows back.
        await(() -> text(root, "24.60") != null && text(root, "6.80") != null);
    }

    @Test
    public void walletTabShowsCardsAndVouchers() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        // the link of the pay screen's add-card buttons finds the tabs by their titles
        assertTrue(new TabSelector(main, "Wallet:Cards", null).selectTab(true));
        WalletFragment wallet = (WalletFragment) main.tabPagerAdapter.fragments.get(1);
        View root = main.getWindow().getDecorView();

        // Main pager on the wallet tab (1), and below it the wallet's own pager on Cards (1).
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(1, wallet.viewPager.getCurrentItem());
        await(() -> text(root, "4242") != null);
        // the card's expiry, and no expired banner on it
        assertNotNull(text(root, "08/29"));
        // Page 1 of the wallet pager holds the card, and its expired layout must not be showing.
        assertFalse(wallet.pagerAdapter.fragments.get(1).getView().findViewById(ViewIds.lp_expired_layout).isShown());
        // Page 2 of the wallet pager lists the held vouchers.
        wallet.viewPager.setCurrentItem(2, false);
        // the vouchers held in the stand-in's wallet, by merchant
        await(() -> text(wallet.getView(), "Kopi Corner") != null);
    }

    @Test
    public void savingADealPutsItInTheWallet() throws Exception {
        // The server's count before the save, compared after it.
        int held = WalletJobs.walletVouchers();
        // the deals tab's "new vouchers" list
        LPVoucherCategoryActivity deals = Robolectric.buildActivity(LPVoucherCategoryActivity.class,
                new Intent().putExtra("POSITION", 1)).setup().get();
        RecyclerView list = deals.findViewById(ViewIds.lp_recyclerview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        // Saves the first deal in the list.
        WalletJobs.tap(list.getChildAt(0).findViewById(ViewIds.button_save_voucher));
        Intent[] saved = new Intent[1];
        // await checks the condition once more after its loop, and started consumes each intent it
        // reads, so the first hit is kept in saved[0] or that last check would find nothing and
        // fail.
        await(() -> saved[0] != null || (saved[0] = WalletJobs.started(deals, LPSaveVoucherSuccessActivity.class)) != null);
        // The server holds exactly one more voucher.
        assertEquals(held + 1, WalletJobs.walletVouchers());
    }

    @Test
    public void paymentCodeShowsTheIssuedCode() throws Exception {
        org.robolectric.android.controller.ActivityController<LPQRActivity> screen = Robolectric.buildActivity(LPQRActivity.class).setup();
        LPQRActivity code = screen.get();
        // The masked form: 28, two digits, then four asterisks.
        await(() -> code.findViewById(ViewIds.tv_barcode_data) != null
                && ((TextView) code.findViewById(ViewIds.tv_barcode_data)).getText().toString().matches("28\\d\\d\\*{4}"));
        // a tap shows the whole code the stand-in issued
        WalletJobs.tap(code.findViewById(ViewIds.tv_barcode_data));
        // After the tap: 28 followed by 16 more digits, 18 in all.
        assertTrue(((TextView) code.findViewById(ViewIds.tv_barcode_data)).getText().toString().matches("28\\d{16}"));
        // The screen closes, so its payment-status poller stops before a later test pays.
        screen.destroy();
    }

    @Test
    public void voucherDetailsShowTheDealAndSaveIt() throws Exception {
        int held = WalletJobs.walletVouchers();
        // The same bundle_extra and voucher_id_extra shape that the inbox's deal intent carries.
        Bundle deal = new Bundle();
        deal.putBoolean("voucher_item_extra", true);
        deal.putString("voucher_id_extra", "D2002");
        LPVoucherDetailsActivity details = Robolectric.buildActivity(LPVoucherDetailsActivity.class,
                new Intent().putExtra("bundle_extra", deal)).setup().get();
        // contentEquals compares the CharSequence from getText without turning it into a String.
        await(() -> details.findViewById(ViewIds.lp_merchant_name) != null
                && "Noodle House".contentEquals(((TextView) details.findViewById(ViewIds.lp_merchant_name)).getText()));

        WalletJobs.tap(details.findViewById(ViewIds.lp_button_save));
        // The server is polled, since the save completes asynchronously.
        await(() -> WalletJobs.walletVouchers() == held + 1);

        // "View voucher" on the saved screen opens the saved voucher
        Intent[] saved = new Intent[1];
        // Cached in saved[0] for the same reason as in savingADealPutsItInTheWallet: started
        // consumes the intent.
        await(() -> saved[0] != null || (saved[0] = WalletJobs.started(details, LPSaveVoucherSuccessActivity.class)) != null);
        LPSaveVoucherSuccessActivity success = Robolectric.buildActivity(LPSaveVoucherSuccessActivity.class, saved[0]).setup().get();
        WalletJobs.tap(success.findViewById(ViewIds.button_view_voucher));
        // The details intent comes from the success screen, built like the other started intents.
        LPVoucherDetailsActivity voucher = Robolectric.buildActivity(LPVoucherDetailsActivity.class,
                WalletJobs.started(success, LPVoucherDetailsActivity.class)).setup().get();
        await(() -> voucher.findViewById(ViewIds.lp_merchant_name) != null
                && "Noodle House".contentEquals(((TextView) voucher.findViewById(ViewIds.lp_merchant_name)).getText()));
    }

    @Test
    public void voucherHistoryListsWhatHappenedToEachVoucher() throws Exception {
        LPVoucherHistoryActivity history = Robolectric.buildActivity(LPVoucherHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        await(() -> text(root, "Kopi Corner") != null);
    }

    @Test
    public void changeEmailTakesTheNewAddressWithItsOtp() throws Exception {
        LPChangeEmailActivity change = Robolectric.buildActivity(LPChangeEmailActivity.class).setup().get();
        ((TextView) change.findViewById(ViewIds.lp_et_new_email)).setText("ava.new@example.com");
        ((TextView) change.findViewById(ViewIds.lp_et_cfm_email)).setText("ava.new@example.com");
        WalletJobs.tap(change.findViewById(ViewIds.button_continue));

        // The OTP field appears only after Continue has sent the new address.
        await(() -> change.findViewById(ViewIds.otp_input) != null);
        // the code the stand-in mailed to the new address
        ((TextView) change.findViewById(ViewIds.otp_input)).setText(WalletServer.otp(null, "ava.new@example.com"));
        WalletJobs.tap(change.findViewById(ViewIds.button_continue));
        await(() -> change.findViewById(ViewIds.lp_status_title) != null);
        // Checked on the server's account record, not on screen.
        assertEquals("ava.new@example.com", WalletJobs.account().getEmailAddress());
    }

    @Test
    public void dealsFillPopularNewAndNearYou() throws Exception {
        LPLiquidMainActivity main = WalletJobs.openMain();
        // The location permission is granted before the deals tab opens, so its near-you section
        // can be filled.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.viewPager.setCurrentItem(3, false);
        // The deals tab (index 3), then the first page of its own pager.
        MarketplaceFragment vouchers = (MarketplaceFragment) ((VoucherMarketplaceFragment) main.tabPagerAdapter.fragments.get(3)).pagerAdapter.fragments.get(0);
        // the member's position at Book Nook, Terminal 3, as the location helper hands it on
        Location here = new Location("fused");
        here.setLatitude(1.3570);
        here.setLongitude(103.9860);
        // The position goes straight into the fragment instead of coming from a location provider.
        vouchers.onLocationUpdated(here);
        // popular now and new vouchers lead with Noodle House's deal; near you with Book Nook's own
        await(() -> "D2002".equals(firstDeal(vouchers, 0)) && "D2002".equals(firstDeal(vouchers, 1)) && "D2003".equals(firstDeal(vouchers, 2)));
    }

    /** The id of the first deal that the deals tab's section of that type shows, or null. */
    private static String firstDeal(MarketplaceFragment vouchers, int type) {
        for (Object item : vouchers.adapter.items) {
            LPMarketPlaceListItem<?> section = (LPMarketPlaceListItem<?>) item;
            // Sections with no data are passed over, so a section that is still loading gives null
            // and the wait keeps polling.
            if (section.type == type && section.data != null && !section.data.isEmpty()) {
                return ((LPMarketPlaceVoucher) section.data.get(0)).id;
            }
        }
        // No section of that type has data yet.
        return null;
    }

    @Test
    public void paidBillLeavesTheCounterWithNoBill() throws Exception {
        // The P1002 counter opens with Next enabled and no amount typed.
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1002")).setup().get();
        await(() -> payment.findViewById(ViewIds.lp_button_next) != null && payment.findViewById(ViewIds.lp_button_next).isEnabled());
        WalletJobs.tap(payment.findViewById(ViewIds.lp_button_next));
        await(() -> payment.findViewById(ViewIds.lp_button_pay) != null && payment.findViewById(ViewIds.lp_button_pay).isEnabled());
        WalletJobs.tap(payment.findViewById(ViewIds.lp_button_pay));
        // The paid-by list shows once the payment has completed.
        await(() -> payment.findViewById(ViewIds.lp_lv_paid_by) != null);

        // the next scan of that counter finds no open bill, and says so
        LPPaymentActivity again = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1002")).setup().get();
        // The second scan of the same counter must show the empty layout.
        await(() -> again.findViewById(ViewIds.lp_empty_layout) != null && again.findViewById(ViewIds.lp_empty_layout).isShown());
    }

    @Test
    public void cashVoucherPaysPartOfTheBill() throws Exception {
        LPPaymentActivity payment = Robolectric.buildActivity(LPPaymentActivity.class, WalletJobs.scan("WALLETQR:P1003")).setup().get();
        // A 12.00 bill at P1003, with the picker waiting until its one voucher has paged in.
        VoucherSelectionFragment picker = voucherPicker(payment, "12.00");
        // "Select all" takes the $5 cash voucher that Book Nook takes
        WalletJobs.tap(picker.getBinding().btnSelectAll);
        // Select all picks the one listed voucher.
        assertEquals("1 selected", picker.getBinding().selectedCount.getText().toString());
        WalletJobs.tap(picker.getBinding().btnContinue);
        // the stand-in took it: the summary lists the cash voucher
        await(() -> payment.findViewById(ViewIds.cash_voucher_layout).isShown());
        WalletJobs.tap(payment.findViewById(ViewIds.lp_button_pay));
        View root = payment.getWindow().getDecorView();
        // "Paid by": the wallet balance and the cash voucher
        await(() -> payment.findViewById(ViewIds.lp_lv_paid_by) != null && text(root, "Cash voucher") != null);
        // Two paid-by rows: the wallet balance and the cash voucher.
        assertEquals(2, ((ListView) payment.findViewById(ViewIds.lp_lv_paid_by)).getAdapter().getCount());
        // The 12.00 bill less the 5.00 voucher leaves 7.00 from the wallet: 120.50 - 7.00 =
        // 113.50.
        assertEquals("113.50", WalletJobs.balance());
    }

    @Test
    public void partnerOverviewShowsTheLuckyDraw() throws Exception {
        // SessionStore is static, so the host's application id is saved for the finally block to
        // put back for the tests that follow.
        String host = SessionStore.applicationId;
        // a partner host's application id, as WidgetLauncher.launch keeps it
        SessionStore.applicationId = "com.example.partnerone";
        try {
            LPLiquidMainActivity main = WalletJobs.openMain();
            View root = main.getWindow().getDecorView();
            // the seed member's lucky-draw chances
            await(() -> text(root, "Game plays: 1") != null);
        } finally {
            SessionStore.applicationId = host;
        }
    }
}
