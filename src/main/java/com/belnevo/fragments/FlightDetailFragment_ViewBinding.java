/*
 * Wires the flight detail layout into a FlightDetailFragment. The constructor looks up each
 * required view by resource id in the inflated source view, casts it to the declared widget type
 * and stores it in the fragment's field. For five tappable views it also attaches a debouncing
 * click listener that forwards to a fragment method, and keeps the view in this object's own
 * fields. unbind reverses the constructor and must be called exactly once: it clears the target
 * reference, nulls every field it filled and removes every listener, and a second call throws
 * IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.ExpandableHeightGridView;
import com.loopj.android.image.SmartImageView;

public class FlightDetailFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled here. unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private FlightDetailFragment target;

  /**
   * Each of the five click fields holds a view that got a listener, so unbind can still reach it
   * after the fragment's fields are nulled. The refresh and share buttons have no fragment field
   * at all, so these are the only references kept to them.
   */
  private View closeClickView;

  private View saveMyTripClickView;

  private View carparkClickView;

  private View refreshClickView;

  private View shareClickView;

  /**
   * Must run on the main thread. If any listed id is missing from source, or a view is not of the
   * requested class, the lookup helpers throw with the quoted field description in the message.
   * The layout must therefore contain every id below with a matching widget type.
   */
  @UiThread
  public FlightDetailFragment_ViewBinding(final FlightDetailFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a fragment field and a click listener.
    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.buttonView = Utils.findRequiredViewAsType(source, R.id.buttonView, "field 'buttonView'", LinearLayout.class);
    target.mFromCityCode = Utils.findRequiredViewAsType(source, R.id.from_city_code, "field 'mFromCityCode'", TextView.class);
    target.mToCityCode = Utils.findRequiredViewAsType(source, R.id.to_city_code, "field 'mToCityCode'", TextView.class);
    target.mFromCityName = Utils.findRequiredViewAsType(source, R.id.from_city_name, "field 'mFromCityName'", TextView.class);
    target.mToCityName = Utils.findRequiredViewAsType(source, R.id.to_city_name, "field 'mToCityName'", TextView.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
    target.txtBagStatus = Utils.findRequiredViewAsType(source, R.id.txtBagStatus, "field 'txtBagStatus'", TextView.class);
    target.mbagStatus = Utils.findRequiredViewAsType(source, R.id.bagStatus, "field 'mbagStatus'", ImageView.class);
    target.mScheduleTime = Utils.findRequiredViewAsType(source, R.id.schedule_time, "field 'mScheduleTime'", TextView.class);
    target.mEstimatedTime = Utils.findRequiredViewAsType(source, R.id.estimated_time, "field 'mEstimatedTime'", TextView.class);
    target.layoutPickOrDrop = Utils.findRequiredViewAsType(source, R.id.layoutPickOrDrop, "field 'layoutPickOrDrop'", LinearLayout.class);
    target.mPickupOrDropOff = Utils.findRequiredViewAsType(source, R.id.pickup_or_dropoff, "field 'mPickupOrDropOff'", TextView.class);
    target.mCarPark = Utils.findRequiredViewAsType(source, R.id.car_park, "field 'mCarPark'", TextView.class);
    target.mTerminal = Utils.findRequiredViewAsType(source, R.id.terminal, "field 'mTerminal'", TextView.class);
    target.layoutBeltOrRow = Utils.findRequiredViewAsType(source, R.id.layoutBeltOrRow, "field 'layoutBeltOrRow'", LinearLayout.class);
    target.mBeltOrRow = Utils.findRequiredViewAsType(source, R.id.belt_or_row, "field 'mBeltOrRow'", TextView.class);
    target.mGate = Utils.findRequiredViewAsType(source, R.id.gate, "field 'mGate'", TextView.class);
    // A view with a click handler is found once untyped, so the same instance can be cast into the
    // field, remembered for unbind and given its listener.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mClose' and method 'btnCloseOnClick'");
    target.mClose = Utils.castView(view, R.id.btn_close, "field 'mClose'", ImageView.class);
    closeClickView = view;
    // DebouncingOnClickListener ignores further taps until the main thread re-enables it on its
    // next pass. A quick burst of taps therefore reaches btnCloseOnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the final target parameter, which is why unbind has to
        // detach it.
        target.btnCloseOnClick();
      }
    });
    target.mUpdatedTime = Utils.findRequiredViewAsType(source, R.id.txt_updated_time, "field 'mUpdatedTime'", TextView.class);
    target.mAirLineLogo = Utils.findRequiredViewAsType(source, R.id.airline_logo, "field 'mAirLineLogo'", SmartImageView.class);
    target.mFlightNo = Utils.findRequiredViewAsType(source, R.id.flight_no, "field 'mFlightNo'", TextView.class);
    target.layoutEarlyCheckInMsg = Utils.findRequiredViewAsType(source, R.id.layoutEarlyCheckInMsg, "field 'layoutEarlyCheckInMsg'", LinearLayout.class);
    target.txtEarlyCheckIn = Utils.findRequiredViewAsType(source, R.id.txtEarlyCheckIn, "field 'txtEarlyCheckIn'", TextView.class);
    target.layoutBoardingMsg = Utils.findRequiredViewAsType(source, R.id.layoutBoardingMsg, "field 'layoutBoardingMsg'", LinearLayout.class);
    target.mBoardingMessage = Utils.findRequiredViewAsType(source, R.id.boarding_call_message, "field 'mBoardingMessage'", TextView.class);
    // The code-share grid must be the project's ExpandableHeightGridView in the layout. A plain
    // GridView at this id would fail the cast and throw.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_code_share_flights, "field 'mGridView'", ExpandableHeightGridView.class);
    target.moreViewtoShare = Utils.findRequiredViewAsType(source, R.id.moreViewtoShare, "field 'moreViewtoShare'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_save_my_trip, "field 'btnSaveMyTrip' and method 'onClickSaveMyTrip'");
    target.btnSaveMyTrip = Utils.castView(view, R.id.btn_save_my_trip, "field 'btnSaveMyTrip'", TextView.class);
    saveMyTripClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaveMyTrip();
      }
    });
    target.lblBeltOrRow = Utils.findRequiredViewAsType(source, R.id.lblBeltOrRow, "field 'lblBeltOrRow'", TextView.class);
    target.lblPickupOrGate = Utils.findRequiredViewAsType(source, R.id.lblPickupOrGate, "field 'lblPickupOrGate'", TextView.class);
    target.lblCarparkOrDropoff = Utils.findRequiredViewAsType(source, R.id.lblCarparkOrDropoff, "field 'lblCarparkOrDropoff'", TextView.class);
    // The car park row is a LinearLayout, and the whole row, not just a text view, is what
    // receives the tap.
    view = Utils.findRequiredView(source, R.id.layoutCarpark, "field 'layoutCarpark' and method 'onClickCarpark'");
    target.layoutCarpark = Utils.castView(view, R.id.layoutCarpark, "field 'layoutCarpark'", LinearLayout.class);
    carparkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCarpark();
      }
    });
    target.layoutGate = Utils.findRequiredViewAsType(source, R.id.layoutGate, "field 'layoutGate'", LinearLayout.class);
    target.direct_flight_icon = Utils.findRequiredViewAsType(source, R.id.direct_flight_icon, "field 'direct_flight_icon'", ImageView.class);
    target.transit_icon_left = Utils.findRequiredViewAsType(source, R.id.transit_icon_left, "field 'transit_icon_left'", ImageView.class);
    target.transit_icon_right = Utils.findRequiredViewAsType(source, R.id.transit_icon_right, "field 'transit_icon_right'", ImageView.class);
    target.transit_layout = Utils.findRequiredViewAsType(source, R.id.transit_layout, "field 'transit_layout'", LinearLayout.class);
    target.transit_city_code = Utils.findRequiredViewAsType(source, R.id.transit_city_code, "field 'transit_city_code'", TextView.class);
    target.transit_city_name = Utils.findRequiredViewAsType(source, R.id.transit_city_name, "field 'transit_city_name'", TextView.class);
    // The refresh button is bound only for its click, and the fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.btn_refresh, "method 'OnClickRefresh'");
    refreshClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickRefresh();
      }
    });
    // The share button is bound the same way, calling the handler name onCLickShare exactly as the
    // fragment declares it.
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onCLickShare'");
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickShare();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared before anything else. A second call
    // then hits the null check and throws instead of touching already released views.
    FlightDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the fragment's references to the old view tree, so a
    // discarded hierarchy is not kept reachable through the fragment.
    target.scrollView = null;
    target.buttonView = null;
    target.mFromCityCode = null;
    target.mToCityCode = null;
    target.mFromCityName = null;
    target.mToCityName = null;
    target.mDate = null;
    target.mStatus = null;
    target.txtBagStatus = null;
    target.mbagStatus = null;
    target.mScheduleTime = null;
    target.mEstimatedTime = null;
    target.layoutPickOrDrop = null;
    target.mPickupOrDropOff = null;
    target.mCarPark = null;
    target.mTerminal = null;
    target.layoutBeltOrRow = null;
    target.mBeltOrRow = null;
    target.mGate = null;
    target.mClose = null;
    target.mUpdatedTime = null;
    target.mAirLineLogo = null;
    target.mFlightNo = null;
    target.layoutEarlyCheckInMsg = null;
    target.txtEarlyCheckIn = null;
    target.layoutBoardingMsg = null;
    target.mBoardingMessage = null;
    target.mGridView = null;
    target.moreViewtoShare = null;
    target.btnSaveMyTrip = null;
    target.lblBeltOrRow = null;
    target.lblPickupOrGate = null;
    target.lblCarparkOrDropoff = null;
    target.layoutCarpark = null;
    target.layoutGate = null;
    target.direct_flight_icon = null;
    target.transit_icon_left = null;
    target.transit_icon_right = null;
    target.transit_layout = null;
    target.transit_city_code = null;
    target.transit_city_name = null;

    // Each listener is removed through this object's own reference, which the nulling above does
    // not touch. This breaks the link from the views back to the captured fragment.
    closeClickView.setOnClickListener(null);
    closeClickView = null;
    saveMyTripClickView.setOnClickListener(null);
    saveMyTripClickView = null;
    carparkClickView.setOnClickListener(null);
    carparkClickView = null;
    refreshClickView.setOnClickListener(null);
    refreshClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
  }
}
