/*
 * Binds the flight list layout to a FlightFragment and routes its taps. The constructor finds each
 * required id in the source view, casts it to the expected widget type and stores it on the
 * fragment. Seven views (calendar import, import description, arrival, departure, search box, scan
 * and import layouts) also get a debouncing listener that calls the matching fragment method, and
 * each of these is held here too. unbind must follow construction exactly once: it nulls the
 * fragment's fields, removes those seven listeners, and throws IllegalStateException if called
 * again.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class FlightFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as already released.
   */
  private FlightFragment target;

  /**
   * The seven click fields are the only path unbind has to these views' listeners once the
   * fragment's own fields are nulled.
   */
  private View calendarImportClickView;

  private View importDescClickView;

  private View arrivalClickView;

  private View departureClickView;

  private View searchClickView;

  private View scanClickView;

  private View importClickView;

  /**
   * Main thread only. Every id must exist in source and match the requested class, or the helper
   * throws an error naming the quoted field.
   */
  @UiThread
  public FlightFragment_ViewBinding(final FlightFragment target, View source) {
    this.target = target;

    View view;
    // top is taken as a plain View with no cast, so any widget type at that id is accepted.
    target.top = Utils.findRequiredView(source, R.id.top, "field 'top'");
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", Toolbar.class);
    target.dummyView = Utils.findRequiredViewAsType(source, R.id.dummyView, "field 'dummyView'", RelativeLayout.class);
    target.imgSearch = Utils.findRequiredViewAsType(source, R.id.imgSearch, "field 'imgSearch'", ImageView.class);
    target.root_layout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'root_layout'", RelativeLayout.class);
    target.mRVFlightList = Utils.findRequiredViewAsType(source, R.id.rv_flight_list, "field 'mRVFlightList'", RecyclerView.class);
    target.mRVCalandar = Utils.findRequiredViewAsType(source, R.id.rv_calendar, "field 'mRVCalandar'", RecyclerView.class);
    // Each clickable view is found once, cast into the field and given its listener from the same
    // instance, so the field and the listener always refer to one view.
    view = Utils.findRequiredView(source, R.id.calendar_import_layout, "field 'mCalendarImportLayout' and method 'CircleCalenderOnClick'");
    target.mCalendarImportLayout = Utils.castView(view, R.id.calendar_import_layout, "field 'mCalendarImportLayout'", LinearLayout.class);
    calendarImportClickView = view;
    // Repeated taps in quick succession are collapsed by the debouncing listener. The anonymous
    // class also closes over target, which is why unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CircleCalenderOnClick();
      }
    });
    target.mFlightCalendarLayout = Utils.findRequiredViewAsType(source, R.id.flight_calendar_layout, "field 'mFlightCalendarLayout'", LinearLayout.class);
    target.mListHeader = Utils.findRequiredViewAsType(source, R.id.flightListHeader, "field 'mListHeader'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_import_description, "field 'mImportDesc' and method 'importTextOnClick'");
    target.mImportDesc = Utils.castView(view, R.id.tv_import_description, "field 'mImportDesc'", TextView.class);
    importDescClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.importTextOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtArrival, "field 'txtArrival' and method 'arrivalOnClick'");
    target.txtArrival = Utils.castView(view, R.id.txtArrival, "field 'txtArrival'", TextView.class);
    arrivalClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.arrivalOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtDeparture, "field 'txtDeparture' and method 'departureOnClick'");
    target.txtDeparture = Utils.castView(view, R.id.txtDeparture, "field 'txtDeparture'", TextView.class);
    departureClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.departureOnClick();
      }
    });
    // The search box is an AutoCompleteTextView, but a tap on it goes through an ordinary click
    // listener that calls txtSearchOnClick.
    view = Utils.findRequiredView(source, R.id.txt_search, "field 'txtSearch' and method 'txtSearchOnClick'");
    target.txtSearch = Utils.castView(view, R.id.txt_search, "field 'txtSearch'", AutoCompleteTextView.class);
    searchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.txtSearchOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_scan, "field 'mLayoutScan' and method 'onClickScan'");
    target.mLayoutScan = Utils.castView(view, R.id.layout_scan, "field 'mLayoutScan'", LinearLayout.class);
    scanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    // The import layout is the last clickable view, and its listener is the seventh one that
    // unbind removes.
    view = Utils.findRequiredView(source, R.id.layout_import, "field 'mLayoutImport' and method 'clickLayoutImport'");
    target.mLayoutImport = Utils.castView(view, R.id.layout_import, "field 'mLayoutImport'", LinearLayout.class);
    importClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLayoutImport();
      }
    });
    // listviewSwipreLayout and appbar have no click handler, so they exist only as fragment
    // fields.
    target.listviewSwipreLayout = Utils.findRequiredViewAsType(source, R.id.listviewSwipreLayout, "field 'listviewSwipreLayout'", SwipeRefreshLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing the target before any other work makes a repeated unbind fail at the
    // null check.
    FlightFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top = null;
    target.toolbarView = null;
    target.dummyView = null;
    target.imgSearch = null;
    target.root_layout = null;
    target.mRVFlightList = null;
    target.mRVCalandar = null;
    target.mCalendarImportLayout = null;
    target.mFlightCalendarLayout = null;
    target.mListHeader = null;
    target.mImportDesc = null;
    target.txtArrival = null;
    target.txtDeparture = null;
    target.txtSearch = null;
    target.mLayoutScan = null;
    target.mLayoutImport = null;
    target.listviewSwipreLayout = null;
    target.appbar = null;

    // The listeners are reached through this object's own references, which the field nulling
    // above leaves intact. Removing them stops the views from holding the fragment through the
    // captured target.
    calendarImportClickView.setOnClickListener(null);
    calendarImportClickView = null;
    importDescClickView.setOnClickListener(null);
    importDescClickView = null;
    arrivalClickView.setOnClickListener(null);
    arrivalClickView = null;
    departureClickView.setOnClickListener(null);
    departureClickView = null;
    searchClickView.setOnClickListener(null);
    searchClickView = null;
    scanClickView.setOnClickListener(null);
    scanClickView = null;
    importClickView.setOnClickListener(null);
    importClickView = null;
  }
}
