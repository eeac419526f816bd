/*
 * Connects MyTripsFragment to its inflated layout. The constructor looks up each annotated view by
 * id, stores it in the fragment's fields and attaches a click listener that calls the matching
 * handler. unbind reverses this, clearing the fragment fields and the listeners so the views stop
 * calling into the fragment. Each instance can be unbound only once.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class MyTripsFragment_ViewBinding implements Unbinder {
  private MyTripsFragment target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View viewScanBoardingPass;
  private View viewScanBoardingPass1;
  private View viewImportCalendar;
  private View viewImportCalendar1;
  private View viewSearch;
  private View viewSearch1;

  @UiThread
  public MyTripsFragment_ViewBinding(final MyTripsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout and uses the quoted text to
    // name the field or method in the error, so every id here must exist in the bound layout.
    target.top = Utils.findRequiredView(source, R.id.top, "field 'top'");
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    target.mRVFlightList = Utils.findRequiredViewAsType(source, R.id.rv_flight_list, "field 'mRVFlightList'", RecyclerView.class);
    target.layoutFlightList = Utils.findRequiredViewAsType(source, R.id.layoutFlightList, "field 'layoutFlightList'", LinearLayout.class);
    target.imgSearch = Utils.findRequiredViewAsType(source, R.id.imgSearch, "field 'imgSearch'", ImageView.class);
    target.imgSearch1 = Utils.findRequiredViewAsType(source, R.id.imgSearch1, "field 'imgSearch1'", ImageView.class);
    target.imgScan = Utils.findRequiredViewAsType(source, R.id.imgScan, "field 'imgScan'", ImageView.class);
    target.imgCalendar = Utils.findRequiredViewAsType(source, R.id.imgCalendar, "field 'imgCalendar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layoutScanBoardingPass, "method 'OnCLickScanBoardingPass'");
    viewScanBoardingPass = view;
    // DebouncingOnClickListener ignores clicks repeated in quick succession, so a double tap runs
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCLickScanBoardingPass();
      }
    });
    // This view, like the second calendar and search views below, has its own handler, but each
    // pair ends in the same fragment action.
    view = Utils.findRequiredView(source, R.id.layoutScanBoardingPass1, "method 'OnCLickScanBoardingPass1'");
    viewScanBoardingPass1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCLickScanBoardingPass1();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutImportCalendar, "method 'OnCLickImportCalendar'");
    viewImportCalendar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCLickImportCalendar();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutImportCalendar1, "method 'OnCLickImportCalendar1'");
    viewImportCalendar1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnCLickImportCalendar1();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtSearch, "method 'txtSearchOnClick'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.txtSearchOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtSearch1, "method 'txtSearchOnClick1'");
    viewSearch1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.txtSearchOnClick1();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTripsFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top = null;
    target.titleBar = null;
    target.mRVFlightList = null;
    target.layoutFlightList = null;
    target.imgSearch = null;
    target.imgSearch1 = null;
    target.imgScan = null;
    target.imgCalendar = null;

    // The anonymous listeners hold the fragment through the final target parameter, so they are
    // removed along with the view references.
    viewScanBoardingPass.setOnClickListener(null);
    viewScanBoardingPass = null;
    viewScanBoardingPass1.setOnClickListener(null);
    viewScanBoardingPass1 = null;
    viewImportCalendar.setOnClickListener(null);
    viewImportCalendar = null;
    viewImportCalendar1.setOnClickListener(null);
    viewImportCalendar1 = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
    viewSearch1.setOnClickListener(null);
    viewSearch1 = null;
  }
}
