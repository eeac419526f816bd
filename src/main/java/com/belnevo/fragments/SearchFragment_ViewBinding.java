/*
 * Binds the views of a SearchFragment layout to that fragment's fields and connects seven of them
 * to click handlers on the fragment. The constructor looks up each view by id inside the given
 * source view and casts it to the field's type. For each clickable view it also keeps a private
 * reference, so that unbind can later detach that view's listener. unbind may run only once: it
 * clears the target's fields first, then removes each stored listener.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.ExpandableHeightGridView;
import com.loopj.android.image.SmartImageView;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views. unbind sets it to null, and that null is how a second unbind
   * call is detected.
   */
  private SearchFragment target;

  /**
   * Each of these view fields holds one clickable view found in the constructor. They are kept
   * only so unbind can remove its listener.
   */
  private View view2131296921;

  private View view2131297206;

  private View view2131297203;

  private View view2131297204;

  private View view2131297191;

  private View view2131297197;

  private View view2131297195;

  /**
   * Must run on the UI thread. Every id looked up here must exist in the source layout with a
   * compatible type, because the required-view lookups fail otherwise and quote the field
   * description in their message.
   */
  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that gets both a field and a click listener.
    View view;
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.mRVFlightList = Utils.findRequiredViewAsType(source, R.id.rv_flight_list, "field 'mRVFlightList'", RecyclerView.class);
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txt_search, "field 'txtSearch'", AutoCompleteTextView.class);
    // For a clickable view, the raw view is found first. The same instance is then cast into the
    // field, stored for unbind and given its listener.
    view = Utils.findRequiredView(source, R.id.layout_scanner, "field 'mLayoutScanner' and method 'onClickScanBoardingPass'");
    target.mLayoutScanner = Utils.castView(view, R.id.layout_scanner, "field 'mLayoutScanner'", LinearLayout.class);
    view2131296921 = view;
    // The debouncing listener ignores a click that comes right after another one. A rapid double
    // tap therefore reaches onClickScanBoardingPass only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScanBoardingPass();
      }
    });
    target.mLayoutFilterType = Utils.findRequiredViewAsType(source, R.id.layout_filter_type, "field 'mLayoutFilterType'", LinearLayout.class);
    target.mLayoutFilterDate = Utils.findRequiredViewAsType(source, R.id.layout_filter_date, "field 'mLayoutFilterDate'", LinearLayout.class);
    target.mLayoutFilterAirline = Utils.findRequiredViewAsType(source, R.id.layout_filter_airline, "field 'mLayoutFilterAirline'", LinearLayout.class);
    target.gridAirlines = Utils.findRequiredViewAsType(source, R.id.gridAirlines, "field 'gridAirlines'", ExpandableHeightGridView.class);
    target.mLayoutAirlineInfo = Utils.findRequiredViewAsType(source, R.id.layout_airline_info, "field 'mLayoutAirlineInfo'", LinearLayout.class);
    target.mLayoutFilterCity = Utils.findRequiredViewAsType(source, R.id.layout_filter_city, "field 'mLayoutFilterCity'", LinearLayout.class);
    // Yesterday, today and tomorrow each get their own listener, each calling a separate handler
    // on the fragment.
    view = Utils.findRequiredView(source, R.id.search_yesterday, "field 'mYesterday' and method 'yesterdayOnClick'");
    target.mYesterday = Utils.castView(view, R.id.search_yesterday, "field 'mYesterday'", TextView.class);
    view2131297206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yesterdayOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_today, "field 'mToday' and method 'todayOnClick'");
    target.mToday = Utils.castView(view, R.id.search_today, "field 'mToday'", TextView.class);
    view2131297203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.todayOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_tomorrow, "field 'mTomorrow' and method 'tomorrowOnClick'");
    target.mTomorrow = Utils.castView(view, R.id.search_tomorrow, "field 'mTomorrow'", TextView.class);
    view2131297204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tomorrowOnClick();
      }
    });
    target.mAirlineLogo = Utils.findRequiredViewAsType(source, R.id.airline_logo, "field 'mAirlineLogo'", SmartImageView.class);
    target.mAirlineName = Utils.findRequiredViewAsType(source, R.id.airline_name, "field 'mAirlineName'", TextView.class);
    target.mAirlineMore = Utils.findRequiredViewAsType(source, R.id.airline_more, "field 'mAirlineMore'", TextView.class);
    // Arrival and departure are wired the same way, each to its own handler.
    view = Utils.findRequiredView(source, R.id.search_arrival, "field 'mSearchArrival' and method 'arrivalOnClick'");
    target.mSearchArrival = Utils.castView(view, R.id.search_arrival, "field 'mSearchArrival'", TextView.class);
    view2131297191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.arrivalOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_departure, "field 'mSearchDeparture' and method 'departureOnClick'");
    target.mSearchDeparture = Utils.castView(view, R.id.search_departure, "field 'mSearchDeparture'", TextView.class);
    view2131297197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.departureOnClick();
      }
    });
    target.mCities = Utils.findRequiredViewAsType(source, R.id.cities, "field 'mCities'", Spinner.class);
    target.mCross = Utils.findRequiredViewAsType(source, R.id.btnCross, "field 'mCross'", ImageView.class);
    target.imgSearch = Utils.findRequiredViewAsType(source, R.id.imgSearch, "field 'imgSearch'", ImageView.class);
    target.rvRecent = Utils.findRequiredViewAsType(source, R.id.rvRecent, "field 'rvRecent'", RecyclerView.class);
    target.txtClearAll = Utils.findRequiredViewAsType(source, R.id.txtClearAll, "field 'txtClearAll'", TextView.class);
    target.layoutRecent = Utils.findRequiredViewAsType(source, R.id.layoutRecent, "field 'layoutRecent'", LinearLayout.class);
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layoutSearch, "field 'layoutSearch'", LinearLayout.class);
    // Last clickable view. Its stored reference is released by the final pair of statements in
    // unbind.
    view = Utils.findRequiredView(source, R.id.search_calendar, "field 'searchCalendar' and method 'calendarOnClick'");
    target.searchCalendar = Utils.castView(view, R.id.search_calendar, "field 'searchCalendar'", TextView.class);
    view2131297195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.calendarOnClick();
      }
    });
  }

  /**
   * A second call throws IllegalStateException, because target is already null by then.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind call fail at the check above
    // instead of touching the fragment again.
    this.target = null;

    // After these assignments, the fragment no longer holds references to any of the bound views.
    target.titleBar = null;
    target.mRVFlightList = null;
    target.txtSearch = null;
    target.mLayoutScanner = null;
    target.mLayoutFilterType = null;
    target.mLayoutFilterDate = null;
    target.mLayoutFilterAirline = null;
    target.gridAirlines = null;
    target.mLayoutAirlineInfo = null;
    target.mLayoutFilterCity = null;
    target.mYesterday = null;
    target.mToday = null;
    target.mTomorrow = null;
    target.mAirlineLogo = null;
    target.mAirlineName = null;
    target.mAirlineMore = null;
    target.mSearchArrival = null;
    target.mSearchDeparture = null;
    target.mCities = null;
    target.mCross = null;
    target.imgSearch = null;
    target.rvRecent = null;
    target.txtClearAll = null;
    target.layoutRecent = null;
    target.layoutSearch = null;
    target.searchCalendar = null;

    // Each anonymous listener captures target. Detaching it leaves the views with no path back to
    // the fragment.
    view2131296921.setOnClickListener(null);
    view2131296921 = null;
    view2131297206.setOnClickListener(null);
    view2131297206 = null;
    view2131297203.setOnClickListener(null);
    view2131297203 = null;
    view2131297204.setOnClickListener(null);
    view2131297204 = null;
    view2131297191.setOnClickListener(null);
    view2131297191 = null;
    view2131297197.setOnClickListener(null);
    view2131297197 = null;
    view2131297195.setOnClickListener(null);
    view2131297195 = null;
  }
}
