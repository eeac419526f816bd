package com.fenrelio.sdk.maps.internal;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.mapbox.mapboxsdk.annotations.MarkerView;

/**
 * A FenrelioMarkerView is a MarkerView with a color, an optional FenrelioIcon, a checked state and a level.
 */
@Deprecated
public class FenrelioMarkerView extends MarkerView {

  /**
   * FenrelioMarkerView specific color, transparent by default.
   */
  @ColorInt
  private int color = Color.TRANSPARENT;
  private FenrelioIcon fenrelioIcon;
  private boolean isChecked;
  private int level;

  /**
   * Every field is copied from the options, so later changes to the options object do not affect
   * this view.
   */
  public FenrelioMarkerView(FenrelioMarkerViewOptions options) {
    super(options);
    this.color = options.getColor();
    this.fenrelioIcon = options.getFenrelioIcon();
    setIcon(options.getIcon());
    this.isChecked = options.isChecked();
    this.level = options.getLevel();
  }

  @Override
  public String toString() {
    return "FenrelioMarkerView@" + Integer.toHexString(hashCode()) + " [position=" + getPosition() + ", checked=" + isChecked + "]";
  }

  /**
   * Returns true if the MarkerView has a color set, false otherwise.
   *
   * @return boolean true if a color is set
   */
  public boolean hasColor() {
    // True only when the alpha channel is non-zero: 0x00FF0000 gives false and 0xFFFF0000 gives
    // true. The default and an unset option (0) both count as no color.
    return Color.alpha(color) != 0;
  }

  /**
   * The color of this marker.
   *
   * @return color colorInt
   */
  @ColorInt
  public int getColor() {
    return color;
  }

  /**
   * Package-private; outside this package the icon is read from the options instead.
   */
  FenrelioIcon getFenrelioIcon() {
    return fenrelioIcon;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean isChecked) {
    this.isChecked = isChecked;
  }

  public int getLevel() {
    return level;
  }

}
