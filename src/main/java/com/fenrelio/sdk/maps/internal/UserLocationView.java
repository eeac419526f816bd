package com.fenrelio.sdk.maps.internal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Projection;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.utils.internal.BearingToNorthProvider;

/**
 * Map marker showing the user's location with a pulse, a location pointer and an accuracy view.
 */
public class UserLocationView extends NimbleMarkerLayout {

  private static final String TAG = "UserLocationView";

  private AccuracyView accuracyView;

  private ImageView locationPoint;
  private ImageView pulsingView;
  private ObjectAnimator pulseAnim;

  /**
   * Handles the rotation behaviour. Either:
   * <ul>
   *   <li>the camera rotates when the phone rotates, or</li>
   *   <li>the transparent cone rotates when the phone rotates</li>
   * </ul>
   */
  private RotateBehavior behavior = new RotateCameraBehavior();

  /**
   * Provides the device bearing to north.
   */
  private BearingToNorthProvider bearingToNorthProvider;

  /**
   * The latest heading angle, kept within 180 degrees of the previous value.
   */
  private float headingInDegrees;

  /**
   * true if the rotation logic is enabled.
   */
  private boolean headingEnabled = false;

  /**
   * init runs before handleAttributes because the attribute setters need pulsingView and
   * locationPoint to exist. The MapView constructor applies no XML attributes.
   */
  public UserLocationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
    handleAttributes(context, attrs);
  }

  public UserLocationView(Context context, AttributeSet attrs, int defStyleAttrs) {
    super(context, attrs, defStyleAttrs);
    init(context);
    handleAttributes(context, attrs);
  }

  public UserLocationView(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
    super(context, attrs, defStyleAttrs, defStyleRes);
    init(context);
    handleAttributes(context, attrs);
  }

  public UserLocationView(Context context, MapView mapView) {
    super(context, mapView);
    init(context);
  }

  /**
   * Initializes the layout of this view.
   */
  private void init(Context context) {
    // Listen for activity lifecycles if possible
    final Context applicationContext = context.getApplicationContext();
    // Automatic pause and resume of the pulse only happens when the application context is an
    // Application and the view's context belongs to an activity; otherwise callers must call
    // pause() and resume() themselves.
    if (applicationContext instanceof Application && getActivity() != null) {
      registerActivityListener((Application) applicationContext);
    }

    // Pulse.
    pulsingView = new ImageView(context);
    FrameLayout.LayoutParams pulseLayoutParams = new FrameLayout.LayoutParams(
        context.getResources().getDimensionPixelSize(R.dimen.pulse_size),
        context.getResources().getDimensionPixelSize(R.dimen.pulse_size));
    pulsingView.setLayoutParams(pulseLayoutParams);
    pulsingView.setImageResource(R.drawable.pulse);
    addView(pulsingView);
    // The pulse starts right away; startPulseAnimation does nothing in the layout editor.
    startPulseAnimation();

    locationPoint = new ImageView(context);
    FrameLayout.LayoutParams locationPointLayoutParams = new FrameLayout.LayoutParams(
        context.getResources().getDimensionPixelSize(R.dimen.location_point),
        context.getResources().getDimensionPixelSize(R.dimen.location_point)
    );
    locationPoint.setLayoutParams(locationPointLayoutParams);
    locationPoint.setImageResource(R.drawable.location_pointer);
    addView(locationPoint);

    bearingToNorthProvider = new BearingToNorthProvider(context);
    bearingToNorthProvider.setChangeEventListener(new BearingToNorthProvider.ChangeEventListener() {
      @Override
      public void onBearingChanged(double bearing) {
        // Bearing events are dropped while heading is disabled, even if the provider is still
        // running.
        if (headingEnabled) {
          // keep the new angle within 180 degrees of the previous one so rotation takes the short way
          float bearingInDegrees = (float) bearing;
          // Example: previous 350 and new 10 give a delta of 340, so the new value becomes 370 and
          // the turn is +20 instead of -340. Previous 10 and new 350 give -340, so the new value
          // becomes -10. The stored value is not normalised and can drift past 0..360 after
          // several full turns.
          float delta = headingInDegrees - bearingInDegrees;
          bearingInDegrees += 360 * Math.round(delta / 360);
          headingInDegrees = bearingInDegrees;
          behavior.update(headingInDegrees);
        }
      }
    });
  }

  private void handleAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UserLocationView, 0, 0);
    try {
      ta.hasValue(R.styleable.UserLocationView_accuracyColor);

      if (ta.hasValue(R.styleable.UserLocationView_pulseColor)) {
        setPulseColor(ta.getColor(R.styleable.UserLocationView_pulseColor, Color.BLUE));
      }

      if (ta.hasValue(R.styleable.UserLocationView_pulseImage)) {
        setPulseImage(ta.getDrawable(R.styleable.UserLocationView_pulseImage));
      }

      if (ta.hasValue(R.styleable.UserLocationView_locationPointer)) {
        setLocationPointer(ta.getDrawable(R.styleable.UserLocationView_locationPointer));
      }

      // Applied only when both width and height are given; a single dimension attribute is
      // ignored.
      if (ta.hasValue(R.styleable.UserLocationView_pointerWidth) && ta.hasValue(R.styleable.UserLocationView_pointerHeight)) {
        setPointerSize(ta.getDimensionPixelSize(R.styleable.UserLocationView_pointerWidth, getResources().getDimensionPixelSize(R.dimen.location_point)),
                      ta.getDimensionPixelSize(R.styleable.UserLocationView_pointerHeight, getResources().getDimensionPixelSize(R.dimen.location_point)));
      }
    } finally {
      // Recycled in finally so the TypedArray is returned even if a setter throws.
      ta.recycle();
    }
  }

  public void setPointerSize(int width, int height) {
    if (locationPoint == null) {
      return;
    }
    ViewGroup.LayoutParams layoutParams = locationPoint.getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    locationPoint.setLayoutParams(layoutParams);
  }

  /**
   * Toggle accuracy view.
   *
   * @param visible true to show the accuracy view
   */
  public void toggleAccuracy(boolean visible) {
    // Needs accuracyView, which setMapView looks up. Before a map view holding the accuracy view
    // is set, this throws a NullPointerException. The same holds for the other unguarded
    // accuracyView calls.
    accuracyView.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Toggle pulsing view.
   *
   * @param visible true to show and animate the pulse
   */
  public void togglePulse(boolean visible) {
    pulsingView.setVisibility(visible ? VISIBLE : GONE);
    if (visible) {
      startPulseAnimation();
    } else {
      stopPulseAnimation();
    }
  }

  /**
   * Toggle location pointer view.
   *
   * @param visible true to show the location pointer
   */
  public void toggleLocationPointer(boolean visible) {
    locationPoint.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Register an activity listener to which this view is attached.
   * <p>
   * Activity listener calls {@link #resume} and {@link #pause} method upon lifecycle events.
   *
   * @param application the application to which this view is attached.
   */
  private void registerActivityListener(Application application) {
    if (application == null) {
      return;
    }
    // The callbacks filter events to this view's own activity and unregister themselves when that
    // activity is destroyed.
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // No-op
      }

      @Override
      public void onActivityStarted(Activity activity) {
        // No-op
      }

      @Override
      public void onActivityResumed(Activity activity) {
        if (isMyActivity(activity)) {
          resume();
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {
        if (isMyActivity(activity)) {
          pause();
        }
      }

      @Override
      public void onActivityStopped(Activity activity) {
        // No-op
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // No-op
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        if (isMyActivity(activity)) {
          final Context applicationContext = getContext().getApplicationContext();
          if (applicationContext != null && applicationContext instanceof Application) {
            ((Application) applicationContext).unregisterActivityLifecycleCallbacks(this);
          }
        }
      }
    });
  }

  /**
   * Resume.
   */
  public void resume() {
    startPulseAnimation();
  }

  /**
   * Pause.
   */
  public void pause() {
    stopPulseAnimation();
  }

  /**
   * @return the activity this view's context belongs to, or null if there is none.
   */
  private Activity getActivity() {
    Context context = getContext();
    // Unwraps nested ContextWrappers until an Activity is found. Returns null if the chain ends
    // without one.
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  /**
   * Return true if given activity started this view.
   *
   * @param otherActivity to compare
   * @return true if activities the same
   */
  private boolean isMyActivity(Activity otherActivity) {
    final Activity activity = getActivity();
    // With no activity in the context chain nothing matches, so lifecycle events never pause or
    // resume the pulse.
    return activity != null && activity.equals(otherActivity);
  }

  @Override
  public void setMapView(MapView mapView) {
    super.setMapView(mapView);
    if (this.mapView != null) {
      // The accuracy view belongs to the map view's layout and is null if that layout has no view
      // with this id.
      this.accuracyView = (AccuracyView) this.mapView.findViewById(R.id.fenrelio_map_user_location_accuracy_view);
    }
  }

  public void start() {
    // Do not add heading unless rotation is enabled
    if (headingEnabled) {
      bearingToNorthProvider.start();
      behavior.update(headingInDegrees);
    }
  }

  public void stop() {
    // Always stops the provider and clears the cone, whether or not heading was enabled.
    bearingToNorthProvider.stop();
    if (accuracyView != null) {
      accuracyView.removeOrientation();
    }
  }

  /**
   * Marks whether a location refresh timeout has occurred. On timeout the accuracy is cleared,
   * the pulse is stopped and the view is hidden.
   *
   * @param isTimeout true if the timeout has occurred
   */
  public void setTimeout(boolean isTimeout) {
    // On timeout the accuracy is zeroed and the view becomes INVISIBLE, which keeps its layout
    // space. Recovery restarts the pulse.
    if (isTimeout) {
      if (accuracyView != null) {
        accuracyView.setAccuracy(0);
      }
      stopPulseAnimation();
      locationPoint.setImageResource(R.drawable.location_pointer);
      setVisibility(INVISIBLE);
    } else {
      startPulseAnimation();
      locationPoint.setImageResource(R.drawable.location_pointer);
      // GONE is left untouched so a view the caller hid stays hidden after recovery.
      if (getVisibility() != GONE) {
        setVisibility(VISIBLE);
      }
    }
  }

  private void startPulseAnimation() {
    // A non-null pulseAnim means a pulse is already running; this guard stops a second animator
    // from being stacked on the same view.
    if (pulseAnim == null && !isInEditMode()) {
      pulseAnim = ObjectAnimator.ofPropertyValuesHolder(pulsingView
        , PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f)
        , PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f)
        , PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
      // Each 2000 ms cycle grows the pulse from 0 to full size while fading it from opaque to
      // transparent, then restarts.
      pulseAnim.setDuration(2000);
      pulseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
      pulseAnim.setRepeatCount(ValueAnimator.INFINITE);
      pulseAnim.setRepeatMode(ValueAnimator.RESTART);
      pulseAnim.start();
    }
  }

  private void stopPulseAnimation() {
    if (pulseAnim == null) {
      return;
    }
    pulseAnim.end();
    // Clearing the field lets the next startPulseAnimation build a new animator.
    pulseAnim = null;
  }

  @Override
  protected void updatePosition() {
    super.updatePosition();
    // With no position or map there is nothing to project, so the accuracy view keeps its last
    // geometry.
    if (position == null || map == null) {
      return;
    }
    Projection projection = map.getProjection();
    PointF point = projection.toScreenLocation(position);
    // Meters per pixel at the user's latitude lets the accuracy view turn a radius in meters into
    // screen pixels.
    float metersInPixels = (float) projection.getMetersPerPixelAtLatitude(position.getLatitude());
    CameraPosition cameraPosition = map.getCameraPosition();
    // The cone follows the device heading when heading is enabled and the camera bearing
    // otherwise.
    float bearing = (float) (headingEnabled ? headingInDegrees : cameraPosition.bearing);
    accuracyView.updateAccuracy(point, cameraPosition.tilt, bearing, metersInPixels);
  }

  public void setAccuracy(float accuracy) {
    accuracyView.setAccuracy(accuracy);
  }

  public void animateAccuracy(float accuracy) {
    accuracyView.animateAccuracy(accuracy);
  }

  @UiThread
  public void setPulseImage(@DrawableRes int pulseImage) {
    pulsingView.setImageResource(pulseImage);
  }

  @UiThread
  public void setPulseImage(Drawable pulseImage) {
    pulsingView.setImageDrawable(pulseImage);
  }

  @UiThread
  public void setPulseColor(@ColorInt int pulseColor) {
    pulsingView.setColorFilter(pulseColor);
  }

  @UiThread
  public void setLocationPointer(@DrawableRes int pointerView) {
    locationPoint.setImageResource(pointerView);
  }

  @UiThread
  public void setLocationPointer(Drawable pointerView) {
    locationPoint.setImageDrawable(pointerView);
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // The accuracy circle always shares this view's visibility, including the INVISIBLE state set
    // on timeout.
    if (accuracyView != null) {
      accuracyView.setVisibility(visibility);
    }
  }

  public void setOrientationAngle(float angle) {
    accuracyView.setOrientation(angle);
  }

  public void animateOrientationAngle(float angle) {
    accuracyView.animateOrientationAngle(angle);
  }

  public boolean hasOrientation() {
    return this.accuracyView.hasOrientation();
  }

  /**
   * Enables or disables heading based rotation.
   *
   * @param isEnabled true if heading is enabled
   */
  public void setHeadingEnabled(boolean isEnabled) {
    // The flag is set before start() or stop() because start() checks it.
    this.headingEnabled = isEnabled;
    if (!this.headingEnabled) {
      stop();
    } else {
      start();
    }
  }

  public void setRotateCameraBehavior() {
    // Takes effect on the next heading update; the cone or camera is not reset here.
    behavior = new RotateCameraBehavior();
  }

  public void setRotateConeBehavior() {
    behavior = new RotateConeBehavior();
  }

  interface RotateBehavior {

    void update(float headingInDegrees);
  }

  private class RotateCameraBehavior implements RotateBehavior {

    @Override
    public void update(float headingInDegrees) {
      // Eases the camera to the user's position over 500 ms with the heading as map bearing. The
      // cone is then reset to 0 because the map itself has turned.
      CameraPosition cameraPosition = new CameraPosition.Builder()
          .target(position)
          .bearing(headingInDegrees)
          .build();
      map.easeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, false, null, false);
      accuracyView.animateOrientationAngle(0);
    }
  }

  private class RotateConeBehavior implements RotateBehavior {

    @Override
    public void update(float headingInDegrees) {
      // The camera is left alone and only the cone turns to the heading.
      accuracyView.animateOrientationAngle(headingInDegrees);
    }
  }

}
