/*
 * Exercises the rewards screens of a signed-in member through the real fragments, with the stub
 * web service's data as the expected values. The helper rewards signs in and taps the points tile,
 * text reads a TextView by id, and firstRow unwraps a header-wrapped adapter before checking its
 * class. Most steps poll through EvveriaJobs.waitFor, where null or false means not ready yet,
 * because screens and lists fill after web service answers. Some tests change state directly: the
 * cached rewards detail in Prefs, or the activity's lifecycle through Instrumentation.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.CRMainFragment;
import com.evveria.fragments.CRMyAccountFragment;
import com.evveria.fragments.CRMyInformationFragment;
import com.evveria.fragments.CRRedeemCatalogueFragment;
import com.evveria.fragments.MyChangiFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Rewards (CR) from the My Changi page of a signed-in member: detail, transactions, redeeming points. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaRewardsJobsTest {

    /** The rewards page of a member whose evveria ID is linked to rewards. */
    private static CRMainFragment rewards(Main main, String email, String password) throws Exception {
        // Signing in first matters: the points tile then leads to the rewards page only for an ID
        // already linked to a membership.
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, email, password);
        myChangi.getView().findViewById(R.id.layout_ChangiRewardPoints).performClick();
        // onMyChangi waits for the given fragment type, so a member without a link would fail
        // here, since a login screen shows instead.
        return EvveriaJobs.onMyChangi(main, CRMainFragment.class);
    }

    private static String text(View screen, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException, either failing the test at once.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheMembersCard() throws Exception {
        View page = rewards(EvveriaJobs.startMain(), "chen@example.com", "Changi2026").getView();
        assertEquals("8800000002", text(page, R.id.txtCardNumber));
        assertEquals("Wei Chen", text(page, R.id.nameofCR));
        // The year's points expire on the day rewards.json gives (2027-02-28); the tier runs from its month.
        assertEquals("Valid till 28 February 2027", text(page, R.id.tvCurrentExpireDate));
        // The tier's start keeps only the month and the year.
        assertEquals("March 2026", text(page, R.id.txtTierStartDate));
        // The ticker shows once its message and link are read (rewards.json).
        assertEquals("Double points at all Terminal 3 dine outlets this week.", EvveriaJobs.waitFor(() ->
                page.findViewById(R.id.txtCRTickerMsg).getVisibility() == View.VISIBLE ? text(page, R.id.txtCRTickerMsg) : null));
    }

    @Test
    public void myAccountListsTheYearsTransactions() throws Exception {
        Main main = EvveriaJobs.startMain();
        rewards(main, "chen@example.com", "Changi2026").getView().findViewById(R.id.layoutMyAccount).performClick();
        // Waits until the account screen fills the detail container and its list has at least one
        // row.
        ListView list = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.detailCR);
            ListView l = f instanceof CRMyAccountFragment && f.getView() != null ? f.getView().findViewById(R.id.lvCRMyAccount) : null;
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
        });
        // Builds row 0 afresh on each poll until its layout carries tvDesc, so a row of another
        // layout is never read.
        View row = EvveriaJobs.waitFor(() -> {
            View r = list.getAdapter().getView(0, null, list);
            return r.findViewById(R.id.tvDesc) != null ? r : null;
        });
        // The member's one purchase this year (rewards.json).
        assertEquals("Merlion Chocolates", text(row, R.id.tvDesc));
        assertEquals("74", text(row, R.id.tvPoints));
        // Date and time are on two lines: two-digit day, short month and year, then a 12-hour time
        // with AM or PM.
        assertEquals("09 Sep 2026\n12:00PM", text(row, R.id.tvDate));
    }

    /** The list's first row once the list shows rows of that adapter. */
    private static View firstRow(ListView list, Class<?> adapter) throws Exception {
        return EvveriaJobs.waitFor(() -> {
            // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are
            // added, so the wrapped adapter is unwrapped before its class is compared.
            android.widget.ListAdapter a = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                    ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            // Both tabs share one ListView, and the adapter's class tells which tab's rows are in
            // place.
            return adapter.isInstance(a) && a.getCount() > 0 ? a.getView(0, null, list) : null;
        });
    }

    @Test
    public void myAccountListsTheEVouchers() throws Exception {
        Main main = EvveriaJobs.startMain();
        rewards(main, "alice@example.com", "Passw0rd!").getView().findViewById(R.id.layoutMyAccount).performClick();
        View account = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.detailCR, CRMyAccountFragment.class).getView();
        ListView list = account.findViewById(R.id.lvCRMyAccount);
        // The member's e-vouchers (rewards.json): one to use, with its validity, and one used, with the day.
        account.findViewById(R.id.tvEVouchers).performClick();
        assertEquals("01 May 2029", text(firstRow(list, com.evveria.adapter.CREVoucherAdapter.class), R.id.tvValidTill));
        account.findViewById(R.id.tvMyEVoucherHistory).performClick();
        assertEquals("10 Jan 2026", text(firstRow(list, com.evveria.adapter.CREVoucherHistoryAdapter.class), R.id.tvDate));
    }

    @Test
    public void myInformationShowsWhatTheMemberGave() throws Exception {
        Main main = EvveriaJobs.startMain();
        rewards(main, "alice@example.com", "Passw0rd!").getView().findViewById(R.id.nameofCR).performClick();
        View info = EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.detailCR, CRMyInformationFragment.class).getView();
        // rewards.json: the vehicle, ID number, postal code and name on the card.
        assertEquals("SGX1234A", text(info, R.id.edVehicle));
        assertEquals("S9012345A", text(info, R.id.edNRIC));
        assertEquals("819663", text(info, R.id.edPostalCode));
        assertEquals("Alice Tan", text(info, R.id.edNameToAppear));
        // A changed name on card, saved, is the name the profile gives when the screen opens again.
        ((TextView) info.findViewById(R.id.edNameToAppear)).setText("ALICE T NEW");
        info.findViewById(R.id.rdDoNotWork).performClick();
        info.findViewById(R.id.btnSaveChanges).performClick();
        // The information screen leaving the container shows that the save completed before it is
        // reopened.
        EvveriaJobs.waitFor(() -> !(EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.detailCR) instanceof CRMyInformationFragment));
        // Reopening from the rewards page reads the profile again, so the new name must come back
        // from the save.
        EvveriaJobs.onMyChangi(main, CRMainFragment.class).getView().findViewById(R.id.nameofCR).performClick();
        assertEquals("ALICE T NEW", EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.detailCR);
            return f instanceof CRMyInformationFragment && f.getView() != null ? text(f.getView(), R.id.edNameToAppear) : null;
        }));
    }

    @Test
    public void redeemingAVoucherLowersThePoints() throws Exception {
        Main main = EvveriaJobs.startMain();
        rewards(main, "alice@example.com", "Passw0rd!").getView().findViewById(R.id.layoutRedeemCatalogue).performClick();
        View catalogue = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.detailCR);
            return f instanceof CRRedeemCatalogueFragment ? f.getView() : null;
        });
        // Waits until the total shows only digits and commas, then parses it without commas; for
        // example "12,500" becomes 12500.
        int before = EvveriaJobs.waitFor(() -> text(catalogue, R.id.tvTotalPoints).matches("[0-9,]+")
                ? Integer.parseInt(text(catalogue, R.id.tvTotalPoints).replace(",", "")) : null);
        catalogue.findViewById(R.id.btnRedeemNow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // One voucher costs 1000 points in this data, so the total must drop from, say, 12500 to
        // 11500.
        EvveriaJobs.waitFor(() -> Integer.parseInt(text(catalogue, R.id.tvTotalPoints).replace(",", "")) == before - 1000);
        // The success message is in the latest dialog's content view, looked up through
        // android.R.id.content.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your redemption is successful.", text(done.findViewById(android.R.id.content), R.id.tvMessage));
    }

    @Test
    public void redeemingWithTheQuantityClearedRedeemsOne() throws Exception {
        Main main = EvveriaJobs.startMain();
        rewards(main, "alice@example.com", "Passw0rd!").getView().findViewById(R.id.layoutRedeemCatalogue).performClick();
        View catalogue = EvveriaJobs.waitFor(() -> {
            android.support.v4.app.Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.detailCR);
            return f instanceof CRRedeemCatalogueFragment ? f.getView() : null;
        });
        int before = EvveriaJobs.waitFor(() -> text(catalogue, R.id.tvTotalPoints).matches("[0-9,]+")
                ? Integer.parseInt(text(catalogue, R.id.tvTotalPoints).replace(",", "")) : null);
        // The member empties the quantity and redeems: the field goes back to 1, and one voucher is redeemed.
        ((TextView) catalogue.findViewById(R.id.etQuantity)).setText("");
        catalogue.findViewById(R.id.btnRedeemNow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The same 1000-point drop shows that an empty quantity was taken as one.
        EvveriaJobs.waitFor(() -> Integer.parseInt(text(catalogue, R.id.tvTotalPoints).replace(",", "")) == before - 1000);
        // The field itself is reset to "1", not left empty.
        assertEquals("1", text(catalogue, R.id.etQuantity));
    }

    @Test
    public void loginLinksTheMembershipToTheEvveriaId() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, "bob@example.com", "Secret123");
        myChangi.getView().findViewById(R.id.layout_ChangiRewardPoints).performClick();
        // This member's ID has no link, so the tile opens the rewards login instead of the rewards
        // page.
        View login = EvveriaJobs.onMyChangi(main, com.evveria.fragments.ChangiRewardsFragment.class).getView();
        ((TextView) login.findViewById(R.id.txtUserid)).setText("S8511022B");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("Rewards88");
        // A successful login links the membership, and the rewards page with its card number
        // follows.
        login.findViewById(R.id.btnSubmit).performClick();
        View page = EvveriaJobs.onMyChangi(main, CRMainFragment.class).getView();
        assertEquals("8800000003", text(page, R.id.txtCardNumber));
    }

    /** My Account asked for, the app sent to the background before the answer: the page opens all the same. */
    @Test
    public void myAccountAnsweredInTheBackgroundStillOpens() throws Exception {
        Main main = EvveriaJobs.startMain();
        rewards(main, "chen@example.com", "Changi2026").getView().findViewById(R.id.layoutMyAccount).performClick();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and saving instance state puts the activity where a plain support-library
        // fragment commit throws IllegalStateException, as after a move to the background.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnSaveInstanceState(main, new android.os.Bundle());
        // The account screen showing after the web service answer proves its navigation still goes
        // through in that state.
        EvveriaJobs.shownIn(EvveriaJobs.homeScreens(main), R.id.detailCR, CRMyAccountFragment.class);
    }

    /** A year's nett spend with cents still fills the spend and the tier's dates. */
    @Test
    public void spendWithCentsIsShown() throws Exception {
        CRMainFragment rewards = rewards(EvveriaJobs.startMain(), "chen@example.com", "Changi2026");
        // Prefs keeps the cached rewards detail as a JSON string; the test edits
        // results.tier.current_nett and writes it back.
        org.json.JSONObject detail = new org.json.JSONObject(com.evveria.helpers.Prefs.getCrOfflineData());
        detail.getJSONObject("results").getJSONObject("tier").put("current_nett", 1234.56);
        com.evveria.helpers.Prefs.setCrOfflineData(detail.toString());
        ((TextView) rewards.getView().findViewById(R.id.txtTierEndDate)).setText("");
        // RefreshUI reads the edited cache, not the web service.
        rewards.RefreshUI();
        // 1234.56 rounds up to whole dollars, with the currency prefix and a thousands comma:
        // "S$1,235".
        assertEquals("S$1,235", text(rewards.getView(), R.id.txtPoint));
        // The tier's end date is shown as the raw string from the cached JSON.
        assertEquals(detail.getJSONObject("results").getJSONObject("tier").getString("tier_endDate"), text(rewards.getView(), R.id.txtTierEndDate));
    }
}
