/*
 * Keeps HomeFragment in step with shared data by acting on the intent's "event" extra, compared
 * case-insensitively. "card" and "svc_card" rebuild a card list from LPGlobalSingleton, hand it to
 * the home item of type 3, re-sort the home items and refresh the adapter; "card" may also move
 * the activity's pager, and "svc_card" asks the ActionFragment tab to update its QR button.
 * "transaction" reloads transactions and, when auth tokens exist, account details; "VOUCHER_MORE"
 * moves the pager to page 3.
 */
package app.midalix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.payment.CardPresenter;
import app.payment.OtpPresenter;
import app.payment.ResponseStatusCallback2;
import app.midalix.network.LPApiClient;
import app.campaign.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPHomeListItem;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class HomeUpdateReceiver extends BroadcastReceiver {

    public final HomeFragment owner;

    public HomeUpdateReceiver(HomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent does nothing, and so does a missing or unknown event, since
        // equalsIgnoreCase returns false for a null argument.
        if (intent != null) {
            if ("card".equalsIgnoreCase(intent.getStringExtra("event"))) {
                // The list is built in order: liquid-response cards if present, then the card
                // array, then one placeholder LPCard of type "payment_card", so it is never empty.
                owner.cardItems = new ArrayList<>();
                if (LPGlobalSingleton.getInstance().getLiquidResponseCard() != null) {
                    owner.cardItems.addAll((ArrayList) LPGlobalSingleton.getInstance().getLiquidResponseCard());
                }
                owner.cardItems.addAll(LPGlobalSingleton.getInstance().getCardArray());

                final LPCard scanItem = new LPCard();
                scanItem.type = "payment_card";
                owner.cardItems.add(scanItem);

                // Only the first home item of type 3 gets the list; with no such item, the list is
                // built but not shown.
                for (final LPHomeListItem item : owner.homeItems) {
                    if (item.type == 3) {
                        item.data = owner.cardItems;
                        break;
                    }
                }
                Collections.sort(owner.homeItems, LPHomeListItem.SORT_BY_TYPE);
                if (owner.homeItems != null) {
                    owner.adapter.items = owner.homeItems;
                    owner.adapter.notifyDataSetChanged();
                }
                // The pager moves only when no cool-down info is saved, some LPCard in the list
                // reports not expired, and the pager is on page 0; it then animates to page 2.
                // After the move the page is no longer 0, so later cards in the loop change
                // nothing.
                if (PrefsHelper.loadCoolDownInfo(owner.requireContext()) == null) {
                    for (Object object : owner.cardItems) {
                        if (object instanceof LPCard
                                && !((LPCard) object).hasExpired()) {
                            final LPLiquidMainActivity activity = (LPLiquidMainActivity) owner.getActivity();
                            if (activity.viewPager.getCurrentItem() == 0) {
                                activity.viewPager.setCurrentItem(2,
                                        true);
                            }
                        }
                    }
                }
            } else if ("svc_card".equalsIgnoreCase(intent.getStringExtra("event"))) {
                // Unlike the card event, liquid-response cards come first without a presence
                // check, and the card array plus the placeholder are added only when the card
                // array is non-null, so this list may have no placeholder row.
                owner.transactions = new ArrayList<>();
                owner.transactions.addAll(LPGlobalSingleton.getInstance().getLiquidResponseCard());
                if (LPGlobalSingleton.getInstance().getCardArray() != null) {
                    owner.transactions.addAll(LPGlobalSingleton.getInstance().getCardArray());
                    final LPCard scanItem = new LPCard();
                    scanItem.type = "payment_card";
                    owner.transactions.add(scanItem);
                }

                for (final LPHomeListItem item : owner.homeItems) {
                    if (item.type == 3) {
                        item.data = owner.transactions;
                        break;
                    }
                }
                Collections.sort(owner.homeItems, LPHomeListItem.SORT_BY_TYPE);
                if (owner.homeItems != null) {
                    owner.adapter.items = owner.homeItems;
                    owner.adapter.notifyDataSetChanged();
                }

                // The activity's tab fragment at index 2 is cast to ActionFragment so that its QR
                // button can follow the new card list.
                final Fragment fragmentToUpdate = ((LPLiquidMainActivity)
                        owner.getActivity()).tabPagerAdapter.fragments
                        .get(2);
                ((ActionFragment) fragmentToUpdate).updateShowQrButton();
            } else if ("transaction".equalsIgnoreCase(intent.getStringExtra("event"))) {
                final CardPresenter transactionPresenter = owner.walletPresenter;
                if (transactionPresenter != null) {
                    transactionPresenter.retrieveTransactions(null, true, 0, 4);
                }
                final LPLiquidMainActivity activity = (LPLiquidMainActivity) owner.getActivity();
                // Account details load only when auth tokens are stored: the activity's
                // voucherHelper shows progress if its view is attached, then getAccountDetail is
                // enqueued with a ResponseStatusCallback2 that reports back to that same
                // presenter.
                if (PrefsHelper.hasAuthTokens(activity)) {
                    final OtpPresenter presenter = activity.voucherHelper;
                    final ResultCallback view = presenter.view;
                    if (view != null) {
                        view.showProgress();
                    }
                    final LPApiClient client = new LPApiClient("retrieve_accountdetails");
                    final ResponseStatusCallback2 callback =
                            new ResponseStatusCallback2(presenter.contextHolder, presenter);
                    client.api.getAccountDetail().enqueue(callback);
                }
            } else if ("VOUCHER_MORE".equalsIgnoreCase(intent.getStringExtra("event"))) {
                ((LPLiquidMainActivity) owner.getActivity()).viewPager
                        .setCurrentItem(3, true);
            }
        }
    }
}
