/*
 * Shows the card's transaction history as a paged list with pull-to-refresh, a sort dialog and a
 * bottom-sheet filter. onCreate builds the views and the CardPresenter, then reloadTransactions
 * clears the lists and asks the presenter for the first page. The presenter answers through
 * onSuccess, which appends rows to allTransactions, or through onFailure, which rolls back a
 * failed extra page. After resetFilters the adapter's list is the same object as allTransactions,
 * so appended rows show at once. Applying filters swaps in a separate filtered list and stops
 * paging, and clearing filters or re-sorting unfiltered data goes back through reloadTransactions.
 */
package widget.midalix.com.widget.activity;

import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.callbacks.BaseActivityCallbacks;
import app.callbacks.CardTrxHistoryRefreshListener;
import app.callbacks.CardTrxHistoryScrollListener;
import app.callbacks.DialogCancelClickListener;
import app.callbacks.SortOptionClickListener;

import widget.midalix.com.widget.utility.Tracer;

import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import app.payment.CardPresenter;
import app.payment.ContextHolder2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import app.midalix.adapter.TransactionHistoryAdapter;

import widget.midalix.com.widget.model.LPCardTrx;
import widget.midalix.com.widget.model.LPResponseCardTrx;
import widget.midalix.com.widget.utility.DateFormatUtils;

/**
 * Implements ResultCallback so the presenter can report results, progress and failures here. One
 * onClick serves both the screen's buttons and the rows of the filter sheet.
 */
public class LPCardTrxHistoryActivity extends BaseActivityCallbacks
    implements View.OnClickListener, ResultCallback {
  public static final int DEFAULT_CODE = 0;
  /**
   * These request codes tell onActivityResult which of the three filters a returned pick belongs
   * to.
   */
  private static final int FILTER_DATE_CODE = 500;
  private static final int FILTER_MERCHANT_CODE = 501;
  private static final int FILTER_CATEGORY_CODE = 502;

  /**
   * This is the page size sent as the limit, and onFailure steps pageOffset back by this amount.
   */
  private static final int PAGING_LIMIT = 10;

  /**
   * The radio button ids of the sort dialog double as sort order values, and sortOrder always
   * holds one of them.
   */
  public final int oldestSortId = ViewIds.lp_checkbox_oldest;
  public final int newestSortId = ViewIds.lp_checkbox_newest;

  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public TransactionHistoryAdapter adapter;
  public CardTrxHistoryScrollListener scrollListener;
  /**
   * Holds every row loaded from all pages since the last reset. After resetFilters the adapter
   * shows this same list, and the filter rows send it to the pick screen.
   */
  public final ArrayList allTransactions = new ArrayList<>();
  /**
   * Holds the rows kept by the last applied filter, and is null while no filter is applied.
   */
  public ArrayList filteredTransactions;
  public LinearLayoutManager layoutManager;
  public Button sortButton, clearFilterButton;
  public ImageButton filterButton;
  public LinearLayout emptyLayout;

  public int sortOrder = newestSortId;
  /**
   * True while a further page is in flight. onSuccess and onFailure both reset it, and only in
   * that state do they remove the placeholder row.
   */
  public boolean loadingMore = false;
  /**
   * Set from the inverse of the response's has_more flag.
   */
  public boolean noMorePages = false;
  /**
   * Once true, sortTransactions sorts the shown list in memory instead of reloading.
   */
  public boolean filtersApplied = false;
  /**
   * The offset of the page last requested, which a reload sets back to 0.
   */
  public int pageOffset = DEFAULT_CODE;

  public CardPresenter presenter;
  /**
   * Read from the "extra_id" intent extra and passed to retrieveTransactions.
   */
  public String transactionId;

  public Dialog sortDialog;

  public BottomSheetDialog filterDialog;
  /**
   * Filter values picked on LPFilterListActivity. An empty string means unset, and the badge
   * counts the non-empty ones.
   */
  public String dateFilter;
  public String merchantFilter;
  public String categoryFilter;
  public TextView filterBadge;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // layout
    setContentView(LayoutResources.lp_activity_transaction_history);
    setupToolbar(true);

    sortButton = findViewById(ViewIds.lp_button_sort);
    filterButton = findViewById(ViewIds.lp_button_filter);
    clearFilterButton = findViewById(ViewIds.lp_button_clear_filter);
    filterBadge = findViewById(ViewIds.lp_badge_view);
    recyclerView = findViewById(ViewIds.lp_rv_notification);
    emptyLayout = findViewById(ViewIds.lp_empty_layout);

    refreshLayout = findViewById(ViewIds.lp_swiperefresh);
    refreshLayout.setRefreshing(false);
    refreshLayout.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);
    refreshLayout.setOnRefreshListener(new CardTrxHistoryRefreshListener(this));

    // The click goes through the static onRequestHistoryClick so that Tracer wraps it.
    findViewById(ViewIds.lp_button_request_history).setOnClickListener(
        v -> {
          onRequestHistoryClick(this, v);
        });

    sortButton.setOnClickListener(this);
    filterButton.setOnClickListener(this);
    clearFilterButton.setOnClickListener(this);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
        new BottomSpacingDecoration(true, getResources().getDimensionPixelSize(DimenRes.lp_margin_10)));
    // The adapter starts with an empty list, and resetFilters later points adapter.transactions at
    // allTransactions.
    adapter = new TransactionHistoryAdapter(this, new ArrayList());
    recyclerView.setAdapter(adapter);
    // The scroll listener is attached here and re-attached by reloadTransactions, while applying
    // filters detaches it.
    scrollListener = new CardTrxHistoryScrollListener(this, layoutManager);
    recyclerView.addOnScrollListener(scrollListener);
    transactionId = getIntent().getStringExtra("extra_id");

    // screen data
    presenter = new CardPresenter(this, new ContextHolder2(this));
    reloadTransactions();
  }

  @Override
  public final int getTitleResId() {
    return StringResourceIds.lp_nav_title_transaction_history;
  }

  @Override
  public final void onSuccess(Object result) {
    // The placeholder is removed before new rows are appended, so the spinner row never ends up
    // between old and new rows.
    if (loadingMore) {
      dropLoadingPlaceholder();
    }
    LPResponseCardTrx response = (LPResponseCardTrx) result;
    // The empty view, and the disabled sort and filter buttons, follow this response's data and the
    // rows already loaded. Empty means neither holds any row.
    if ((response.data != null && response.data.size() > 0) || allTransactions.size() > 0) {
      setEmptyVisible(false);
    } else {
      setEmptyVisible(true);
    }
    // When the adapter shows allTransactions, this append is what makes the new rows appear. While
    // a filter is applied, new rows land only in allTransactions.
    if (response.data != null) {
      allTransactions.addAll(response.data);
    }
    if (adapter.transactions != null) {
      adapter.notifyDataSetChanged();
    }
    loadingMore = false;
    noMorePages = !response.has_more;
  }

  @Override
  public final void showProgress() {
    refreshLayout.setRefreshing(true);
  }

  @Override
  public final void hideProgress() {
    refreshLayout.setRefreshing(false);
  }

  @Override
  public final void onFailure(String description, long errorCode) {
    if (loadingMore) {
      // the failed page is asked for again on the next scroll
      pageOffset -= PAGING_LIMIT;
      // The placeholder row only exists during a paged load, so it is removed only in that case.
      dropLoadingPlaceholder();
    }
    loadingMore = false;
  }

  /**
   * Clears the adapter's loadingMore flag, then removes the last row only when its type is null,
   * which marks the progress placeholder. An empty or null list is left untouched.
   */
  private void dropLoadingPlaceholder() {
    // drop the trailing progress placeholder row
    adapter.loadingMore = false;
    ArrayList transactions = adapter.transactions;
    if (transactions != null && transactions.size() != 0) {
      int lastIndex = adapter.transactions.size() - 1;
      LPCardTrx lastItem = (LPCardTrx) adapter.transactions.get(lastIndex);
      if (lastItem != null && lastItem.type == null) {
        adapter.transactions.remove(lastIndex);
        adapter.notifyItemRemoved(lastIndex);
      }
    }
  }

  /**
   * The empty view and the two buttons change together: when the empty view shows, sort and filter
   * are disabled.
   */
  public final void setEmptyVisible(boolean visible) {
    if (visible) {
      emptyLayout.setVisibility(View.VISIBLE);
      sortButton.setEnabled(false);
      filterButton.setEnabled(false);
    } else {
      emptyLayout.setVisibility(View.GONE);
      sortButton.setEnabled(true);
      filterButton.setEnabled(true);
    }
  }

  /**
   * Starts over from the first page. The listener is removed before it is added, so only one copy
   * stays attached, since RecyclerView would call a duplicate twice. Filters are then reset and
   * the request is sent.
   */
  public final void reloadTransactions() {
    recyclerView.removeOnScrollListener(scrollListener);
    recyclerView.addOnScrollListener(scrollListener);
    resetFilters();
    if (presenter != null) {
      // Clears the shown list in place, and after resetFilters that list is allTransactions.
      ArrayList transactions = adapter.transactions;
      if (transactions != null) {
        transactions.clear();
      }
      adapter.notifyDataSetChanged();
      pageOffset = DEFAULT_CODE;
      // Requests offset 0 with PAGING_LIMIT rows, where the boolean is true for newest first.
      presenter.retrieveTransactions(
          transactionId, sortOrder == newestSortId, DEFAULT_CODE, PAGING_LIMIT);
    }
  }

  /**
   * Drops every filter and the cached sheet, so the next tap on the filter button builds a fresh
   * sheet with empty labels.
   */
  public final void resetFilters() {
    dateFilter = "";
    merchantFilter = "";
    categoryFilter = "";
    filterDialog = null;
    filteredTransactions = null;
    filtersApplied = false;
    updateFilterBadge();

    // The empty view is decided from the rows held before the clear below. For example, a screen
    // holding 5 rows keeps its buttons enabled while the reload is pending.
    if (allTransactions != null && allTransactions.size() > 0) {
      setEmptyVisible(false);
    } else {
      setEmptyVisible(true);
    }
    allTransactions.clear();
    if (allTransactions != null) {
      // Points the adapter back at allTransactions, replacing any filtered list.
      adapter.transactions = allTransactions;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Counts the set filters, from 0 to 3, so with date and merchant set the badge reads 2. The
   * clear button shows only while the count is above 0.
   */
  public final void updateFilterBadge() {
    int count = 0;
    if (dateFilter != null && !TextUtils.isEmpty(dateFilter)) {
      count++;
    }
    if (merchantFilter != null && !TextUtils.isEmpty(merchantFilter)) {
      count++;
    }
    if (categoryFilter != null && !TextUtils.isEmpty(categoryFilter)) {
      count++;
    }
    if (count > 0) {
      filterBadge.setVisibility(View.VISIBLE);
      clearFilterButton.setVisibility(View.VISIBLE);
      filterBadge.setText(String.valueOf(count));
    } else {
      filterBadge.setVisibility(View.GONE);
      clearFilterButton.setVisibility(View.GONE);
    }
  }

  /**
   * Tracer.onClickExit sits in finally so it runs even when opening the page throws.
   */
  public static void onRequestHistoryClick(LPCardTrxHistoryActivity activity, View v) {
    Tracer.onClickEnter(v);
    try {
      activity.openRequestHistory(v);
    } finally {
      Tracer.onClickExit();
    }
  }

  /**
   * Opens LPWebActivity with the request-history title and the form address.
   */
  public final void openRequestHistory(View v) {
    LPWebActivity.start(
        this,
        StringResourceIds.lp_request_history,
        "https://request-history.example/form",
        null, false);
  }

  // MENU METHODS
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Returning true makes the inflated close menu show.
    getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
    return true;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return changes a filter. The pick arrives in the "data" extra and is also
    // written into the matching label of filterDialog, which must still be the sheet that started
    // the request.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case FILTER_DATE_CODE:
          dateFilter = data.getStringExtra("data");
          TextView selectedDate = filterDialog.findViewById(ViewIds.lp_tv_date_filter);
          selectedDate.setText(dateFilter);
          break;
        case FILTER_MERCHANT_CODE:
          merchantFilter = data.getStringExtra("data");
          TextView selectedMerchant =
              filterDialog.findViewById(ViewIds.lp_tv_merchant_filter);
          selectedMerchant.setText(merchantFilter);
          break;
        case FILTER_CATEGORY_CODE:
          categoryFilter = data.getStringExtra("data");
          TextView selectedCategory =
              filterDialog.findViewById(ViewIds.lp_tv_category_filter);
          selectedCategory.setText(categoryFilter);
          break;
      }
    }
  }

  @Override
  public void onClick(View view) {
    Tracer.onClickEnter(view);
    try {
      // The sort dialog is built once and reused afterward, and the newest option is pre-checked
      // only when it is built.
      if (view.getId() == ViewIds.lp_button_sort) {
        if (sortDialog == null) {
          sortDialog = new Dialog(this);
          sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          // Because the dialog is not cancelable, back presses and outside touches do not close
          // it.
          sortDialog.setCancelable(false);
          sortDialog.setContentView(LayoutResources.lp_sorting_dialog_layout);
          final RadioGroup sortOptionsGroup =
              sortDialog.findViewById(ViewIds.lp_checkbox_group);
          final Button okButton = sortDialog.findViewById(ViewIds.lp_button_ok);
          final Button cancelButton = sortDialog.findViewById(ViewIds.lp_button_cancel);

          sortOptionsGroup.check(ViewIds.lp_checkbox_newest);
          // The OK button hands the radio group to SortOptionClickListener together with this
          // activity.
          okButton.setOnClickListener(new SortOptionClickListener(this, sortOptionsGroup));
          cancelButton.setOnClickListener(new DialogCancelClickListener(this));
        }
        sortDialog.show();

      } else if (view.getId() == ViewIds.lp_button_filter) {

        // The sheet is cached, so the picks shown in its labels last between openings until
        // resetFilters drops it.
        if (filterDialog == null) {
          filterDialog = new BottomSheetDialog(this);
          filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          filterDialog.setCancelable(true);
          filterDialog.setContentView(LayoutResources.lp_filter_options_layout);
          final Button okButton = filterDialog.findViewById(ViewIds.lp_button_apply);
          final RelativeLayout dateLayout =
              filterDialog.findViewById(ViewIds.lp_rl_date);
          final RelativeLayout merchantLayout =
              filterDialog.findViewById(ViewIds.lp_rl_merchant);
          final RelativeLayout categoryLayout =
              filterDialog.findViewById(ViewIds.lp_rl_category);

          // The apply button and the three filter rows report to this same onClick and are handled
          // by the branches below.
          okButton.setOnClickListener(LPCardTrxHistoryActivity.this);
          dateLayout.setOnClickListener(LPCardTrxHistoryActivity.this);
          merchantLayout.setOnClickListener(LPCardTrxHistoryActivity.this);
          categoryLayout.setOnClickListener(LPCardTrxHistoryActivity.this);
        }
        filterDialog.show();

      } else if (view.getId() == ViewIds.lp_button_clear_filter) {

        // Clearing filters means a full reload from the first page.
        reloadTransactions();

      } else if (view.getId() == ViewIds.lp_button_apply) {

        // Paging stops while the filtered view is shown, and only reloadTransactions attaches the
        // listener again.
        recyclerView.removeOnScrollListener(scrollListener);

        // The badge is recounted from the picks made in the sheet. If no filter is set, the block
        // below is skipped, the shown list stays as it is, and the sheet just closes.
        updateFilterBadge();
        // FILTER THE TRANSACTIONS
        if ((allTransactions != null)
            && (!TextUtils.isEmpty(dateFilter)
                || !TextUtils.isEmpty(merchantFilter)
                || !TextUtils.isEmpty(categoryFilter))) {
          filteredTransactions = new ArrayList();
          // A row is kept only if it passes every filter that is set, and each failing check skips
          // it with continue.
          for (Object item : allTransactions) {
            LPCardTrx transaction = (LPCardTrx) item;
            // date filtering
            if (!TextUtils.isEmpty(dateFilter)) {
              // i.e. "Past 24 hours", "Past week", "Past month", "Past 2 months"
              if (dateFilter.equalsIgnoreCase("Past 24 hours")) {
                // Age is taken in whole days, computed as the millisecond difference divided by
                // 86,400,000 and truncated. For example, a row 36 hours old gives 1 and fails the
                // "< 1" check, so this option keeps rows under 24 hours old. Future
                // dates give negative ages and pass. A null or unparseable date drops the row.
                String transDate = transaction.transaction_date;
                try {
                  SimpleDateFormat parser =
                      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                  Date date = parser.parse(transDate);
                  Calendar current = DateFormatUtils.toCalendar(new Date());
                  Calendar trans = DateFormatUtils.toCalendar(date);

                  long daysBetween =
                      (current.getTimeInMillis() - trans.getTimeInMillis()) / (24 * 60 * 60 * 1000);

                  int myDaysBetween = Long.valueOf(daysBetween).intValue();
                  if (myDaysBetween < 1) {
                    // publish it!
                  } else {
                    continue;
                  }
                } catch (ParseException | NullPointerException e) {
                  e.printStackTrace();
                  continue; // can't parse the date value
                }
              } else if (dateFilter.equalsIgnoreCase("Past week")) {
                // Keeps rows 0 to 7 whole days old. For example, an age of 7 days 20 hours
                // truncates to 7 and stays, while 8 days is dropped. A null or unparseable date
                // drops the row.
                String transDate = transaction.transaction_date;
                try {
                  SimpleDateFormat parser =
                      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                  Date date = parser.parse(transDate);
                  Calendar current = DateFormatUtils.toCalendar(new Date());
                  Calendar trans = DateFormatUtils.toCalendar(date);

                  long daysBetween =
                      (current.getTimeInMillis() - trans.getTimeInMillis()) / (24 * 60 * 60 * 1000);

                  int myDaysBetween = Long.valueOf(daysBetween).intValue();
                  if (myDaysBetween <= 7) {
                    // publish it!
                  } else {
                    continue;
                  }
                } catch (ParseException | NullPointerException e) {
                  e.printStackTrace();
                  continue; // can't parse the date value
                }
              } else if (dateFilter.equalsIgnoreCase("Past month")) {
                // Keeps rows 0 to 29 whole days old, so a row 30 days old is dropped. A null or
                // unparseable date drops the row.
                String transDate = transaction.transaction_date;
                try {
                  SimpleDateFormat parser =
                      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                  Date date = parser.parse(transDate);
                  Calendar current = DateFormatUtils.toCalendar(new Date());
                  Calendar trans = DateFormatUtils.toCalendar(date);

                  long daysBetween =
                      (current.getTimeInMillis() - trans.getTimeInMillis()) / (24 * 60 * 60 * 1000);

                  int myDaysBetween = Long.valueOf(daysBetween).intValue();
                  if (myDaysBetween < 30) {
                    // publish it!
                  } else {
                    continue;
                  }
                } catch (ParseException | NullPointerException e) {
                  e.printStackTrace();
                  continue; // can't parse the date value
                }
              } else if (dateFilter.equalsIgnoreCase("Past 2 months")) {
                // "< 60" keeps rows 0 to 59 whole days old. A null or unparseable date drops the row.
                String transDate = transaction.transaction_date;
                try {
                  SimpleDateFormat parser =
                      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                  Date date = parser.parse(transDate);
                  Calendar current = DateFormatUtils.toCalendar(new Date());
                  Calendar trans = DateFormatUtils.toCalendar(date);

                  long daysBetween =
                      (current.getTimeInMillis() - trans.getTimeInMillis()) / (24 * 60 * 60 * 1000);

                  int myDaysBetween = Long.valueOf(daysBetween).intValue();
                  if (myDaysBetween < 60) {
                    // publish it!
                  } else {
                    continue;
                  }
                } catch (ParseException | NullPointerException e) {
                  e.printStackTrace();
                  continue; // can't parse the date value
                }
              } else {
                // Any other non-empty date value reaches this continue for every row, so the
                // filtered list ends empty.
                continue; // unrecognized filter, set nothing
              }
            }

            // merchant filtering
            if (!TextUtils.isEmpty(merchantFilter)) {
              // Compares for an exact match ignoring case. A null merchant_name never matches, so
              // that row is dropped.
              if (!merchantFilter.equalsIgnoreCase(transaction.merchant_name)) {
                continue; // filter does not match
              }
            }

            // category filtering
            if (!TextUtils.isEmpty(categoryFilter)) {
              // Compares for an exact match ignoring case. A null category never matches, so that
              // row is dropped.
              if (!categoryFilter.equalsIgnoreCase(transaction.category)) {
                continue; // filter does not match
              }
            }

            filteredTransactions.add(transaction);
          }

          // From here the adapter shows the filtered list instead of allTransactions.
          if (filteredTransactions != null) {
            adapter.transactions = filteredTransactions;
            adapter.notifyDataSetChanged();
          }
          filtersApplied = true;
          // Sorts the filtered rows in memory using the current sort order.
          sortTransactions(sortOrder);
        }

        // The sheet closes whether or not any filtering ran.
        filterDialog.dismiss();

      } else if (view.getId() == ViewIds.lp_rl_date) {

        // Each filter row opens LPFilterListActivity with its title, all loaded rows and the
        // current value. The request code then tells onActivityResult which filter to set.
        Intent intent = new Intent(LPCardTrxHistoryActivity.this, LPFilterListActivity.class);
        intent.putExtra("extra_title", StringResourceIds.lp_nav_title_filter_by_date);
        intent.putParcelableArrayListExtra("extra_parceable", allTransactions);
        intent.putExtra("extra_item", dateFilter);
        startActivityForResult(intent, FILTER_DATE_CODE);

      } else if (view.getId() == ViewIds.lp_rl_merchant) {

        Intent intent = new Intent(LPCardTrxHistoryActivity.this, LPFilterListActivity.class);
        intent.putExtra("extra_title", StringResourceIds.lp_nav_title_filter_by_merchant);
        intent.putParcelableArrayListExtra("extra_parceable", allTransactions);
        intent.putExtra("extra_item", merchantFilter);
        startActivityForResult(intent, FILTER_MERCHANT_CODE);

      } else if (view.getId() == ViewIds.lp_rl_category) {

        Intent intent = new Intent(LPCardTrxHistoryActivity.this, LPFilterListActivity.class);
        intent.putExtra("extra_title", StringResourceIds.lp_nav_title_filter_by_category);
        intent.putParcelableArrayListExtra("extra_parceable", allTransactions);
        intent.putExtra("extra_item", categoryFilter);
        startActivityForResult(intent, FILTER_CATEGORY_CODE);
      }
    } finally {
      Tracer.onClickExit();
    }
  }

  /**
   * With filters applied, sorts the shown list in place using the LPCardTrx comparators. Otherwise
   * it clears the list and reloads from the first page, so the server orders rows by the new
   * sortOrder. Any id other than oldestSortId sorts newest first.
   */
  public final void sortTransactions(int sortId) {
    sortOrder = sortId;
    if (filtersApplied) {
      if (sortOrder == oldestSortId) {
        Collections.sort(adapter.transactions, LPCardTrx.SORT_BY_OLDEST);
      } else {
        Collections.sort(adapter.transactions, LPCardTrx.SORT_BY_NEWEST);
      }
      adapter.notifyDataSetChanged();
    } else {
      ArrayList transactions = adapter.transactions;
      if (transactions != null) {
        transactions.clear();
      }
      adapter.notifyDataSetChanged();
      reloadTransactions();
    }
  }
}
