/*
 * A FrameLayout that sits over a Mapbox MapView and keeps its center on a LatLng. It registers for
 * map changes and the map-ready callback on a MapView, either the one given to its constructor or
 * a parent or grandparent found when it attaches to the window. Once onMapReady has stored the
 * MapboxMap, setPosition and each map change project the position to screen pixels, move the
 * layout so its middle lies on that point, and tilt it with the camera. The layout is a square
 * sized to the smaller display dimension, and added children are centered.
 */
package com.fenrelio.sdk.maps.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.R;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

public class NimbleMarkerLayout extends FrameLayout implements MapView.OnMapChangedListener, OnMapReadyCallback {

  private static final String TAG = "NimbleMarkerLayout";
  /**
   * Stays null until onMapReady, and updatePosition does nothing before then.
   */
  protected MapboxMap map;
  @Nullable
  protected MapView mapView;
  protected LatLng position;
  /**
   * Display size is read once in init and fixes the square size of this layout.
   */
  protected int windowWidth;
  protected int windowHeight;

  @Override
  protected Parcelable onSaveInstanceState() {
    return super.onSaveInstanceState();
  }

  public NimbleMarkerLayout(Context context, MapView mapView) {
    super(context);
    init(mapView);
  }

  public void setMapView(MapView mapView) {
    if (mapView == null) {
      return;
    }

    // Each call moves the change listener registration to this map view. onAttachedToWindow calls
    // this too.
    if (this.mapView != null) {
      this.mapView.removeOnMapChangedListener(this);
    }
    this.mapView = mapView;
    this.mapView.addOnMapChangedListener(this);
    // Each registration also requests the map again, so onMapReady may run more than once.
    this.mapView.getMapAsync(this);

    // Raises the compass within its parent so this layout, placed on the map, does not cover it.
    View compassView = mapView.findViewById(R.id.compassView);
    if (compassView != null) {
      compassView.bringToFront();
    }
  }

  private void init(MapView mapView) {
    setMapView(mapView);
    DisplayMetrics dm = this.getResources().getDisplayMetrics();
    windowWidth = dm.widthPixels;
    windowHeight = dm.heightPixels;

    // The smaller side gives a square, for example 1080x1920 pixels gives 1080x1080.
    int size = Math.min(windowWidth, windowHeight);
    ViewGroup.LayoutParams vgLayoutParams = new ViewGroup.LayoutParams(size, size);
    setLayoutParams(vgLayoutParams);
  }

  public NimbleMarkerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A view has no parent while its constructor runs, so findMap returns null here and setMapView
    // ignores it; the map is hooked up in onAttachedToWindow.
    init(findMap());
  }

  public NimbleMarkerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(findMap());
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public NimbleMarkerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(findMap());
  }

  /**
   * Looks only one and two levels up the view tree.
   */
  private MapView findMap() {
    ViewParent parent = getParent();

    if (parent instanceof MapView) {
      return (MapView) parent;
    } else if (parent != null
        && parent.getParent() instanceof MapView) {
      return (MapView) parent.getParent();
    }

    return null;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    MapView found = findMap();
    // When no MapView is found above this layout, the map view passed to the constructor is
    // registered again.
    setMapView(found != null ? found : mapView);
  }

  @Override
  protected void onDetachedFromWindow() {
    // The mapView reference is kept after detaching, so a later attach can register the listener
    // again.
    if (mapView != null) {
      mapView.removeOnMapChangedListener(this);
    }
    super.onDetachedFromWindow();
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng position) {
    this.position = position;
    updatePosition();
  }

  protected void updatePosition() {
    if (position == null || map == null) {
      return;
    }

    // Subtracting half the size centers the layout on the point: with a width of 200 and point.x
    // of 500, translationX becomes 400. Before the first layout the size is 0, so the top-left
    // corner lands on the point instead.
    PointF point = map.getProjection().toScreenLocation(position);
    setRotationX((float) map.getCameraPosition().tilt);
    setTranslationX(point.x - (getWidth() / 2));
    setTranslationY(point.y - (getHeight() / 2));
  }

  @Override
  public void onMapReady(MapboxMap map) {
    this.map = map;
  }

  @Override
  public void onMapChanged(int change) {
    updatePosition();
  }

  /**
   * Centers every child inside this layout, so the layout's middle stays on the marker position.
   */
  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // In the layout editor preview, children are not added at all.
    if (isInEditMode()) {
      return;
    }

    // LayoutParams of any other non-null type are passed through unchanged and get no centering.
    if (params != null && params instanceof FrameLayout.LayoutParams) {
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      child.setLayoutParams(params);
    } else if (params == null) {
      params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
      child.setLayoutParams(params);
    }

    super.addView(child, index, params);
  }
}
