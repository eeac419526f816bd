package com.fenrelio.sdk.maps.internal;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * MarkerViewOptions for a MapboxMap. Contains information to construct a FenrelioMarkerView.
 *
 * @see FenrelioMarkerView
 */
@Deprecated
public class FenrelioMarkerViewOptions extends BaseMarkerViewOptions<FenrelioMarkerView, FenrelioMarkerViewOptions> {

  /**
   * Create a FenrelioMarkerViewOptions object to build a FenrelioMarkerView
   */
  public FenrelioMarkerViewOptions() {
  }

  private FenrelioIcon fenrelioIcon;
  @ColorInt
  private int color;
  private boolean isChecked;
  private int level;

  /**
   * Set the level of the Marker
   * @param level to set
   * @return This object
   */
  public FenrelioMarkerViewOptions level(final int level) {
    this.level = level;
    return getThis();
  }

  /**
   * Sets the icon of the Marker
   *
   * @param fenrelioIcon used in the Marker
   * @return This object
   */
  public FenrelioMarkerViewOptions fenrelioIcon(final FenrelioIcon fenrelioIcon) {
    this.fenrelioIcon = fenrelioIcon;
    return getThis();
  }

  /**
   * Get the icon of the Marker
   *
   * @return A FenrelioIcon used in the Marker
   */
  public FenrelioIcon getFenrelioIcon() {
    return fenrelioIcon;
  }

  /**
   * Sets the color of the Marker
   *
   * @param color of the Marker
   * @return This object
   */
  public FenrelioMarkerViewOptions color(@ColorInt int color) {
    this.color = color;
    return getThis();
  }

  /**
   * The color of the Marker
   *
   * @return The colorInt used in the Marker
   */
  @ColorInt
  public int getColor() {
    return color;
  }

  /**
   * Sets the checked state of the MarkerView.
   *
   * @param checked the state of the MarkerView.
   * @return This object
   */
  public FenrelioMarkerViewOptions setChecked(boolean checked) {
    this.isChecked = checked;
    return this;
  }

  /**
   * Obtain the checked state of the MarkerView.
   *
   * @return true or false indicating the checked state of current MarkerView
   */
  public boolean isChecked() {
    return isChecked;
  }

  public int getLevel() {
    return level;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering a
   * field in one method without the other corrupts every value after it.
   */
  protected FenrelioMarkerViewOptions(Parcel in) {
    position((LatLng) in.readParcelable(LatLng.class.getClassLoader()));
    snippet(in.readString());
    title(in.readString());
    flat(in.readByte() != 0);
    anchor(in.readFloat(), in.readFloat());
    infoWindowAnchor(in.readFloat(), in.readFloat());
    // selected is the base class field, written as a single byte like isChecked.
    selected = in.readByte() != 0;
    this.isChecked = in.readByte() != 0;
    rotation(in.readFloat());
    color(in.readInt());

    // One presence byte comes first. 1 is followed by the icon id and bitmap, and 0 by nothing, so
    // a missing icon leaves the base default.
    boolean hasIcon = in.readByte() != 0;
    if (hasIcon) {
      icon(IconFactory.recreate(in.readString(), (Bitmap) in.readParcelable(Bitmap.class.getClassLoader())));
    }
    level(in.readInt());
    // Read last to match the writer; a null FenrelioIcon written by writeParcelable comes back as
    // null.
    this.fenrelioIcon = in.readParcelable(FenrelioIcon.class.getClassLoader());
  }

  public static final Parcelable.Creator<FenrelioMarkerViewOptions> CREATOR = new Parcelable.Creator<FenrelioMarkerViewOptions>() {
    @Override
    public FenrelioMarkerViewOptions createFromParcel(Parcel in) {
      return new FenrelioMarkerViewOptions(in);
    }

    @Override
    public FenrelioMarkerViewOptions[] newArray(int size) {
      return new FenrelioMarkerViewOptions[size];
    }
  };

  @Override
  public FenrelioMarkerView getMarker() {
    // Each call builds a new view from the current option values; later option changes do not
    // reach views already built.
    return new FenrelioMarkerView(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Write order is a contract with the Parcel constructor; keep both lists identical.
    out.writeParcelable(getPosition(), flags);
    out.writeString(getSnippet());
    out.writeString(getTitle());
    out.writeByte((byte) (isFlat() ? 1 : 0));
    out.writeFloat(getAnchorU());
    out.writeFloat(getAnchorV());
    out.writeFloat(getInfoWindowAnchorU());
    out.writeFloat(getInfoWindowAnchorV());
    out.writeByte((byte) (selected ? 1 : 0));
    out.writeByte((byte) (this.isChecked ? 1 : 0));
    out.writeFloat(getRotation());
    out.writeInt(color);
    Icon icon = getIcon();
    // The presence flag lets the reader skip the id and bitmap when there is no icon.
    out.writeByte((byte) (icon != null ? 1 : 0));
    if (icon != null) {
      out.writeString(getIcon().getId());
      out.writeParcelable(getIcon().getBitmap(), flags);
    }
    // Level and FenrelioIcon are written after the optional icon block, so the reader must
    // consume that block first.
    out.writeInt(getLevel());
    out.writeParcelable(this.fenrelioIcon, flags);
  }

  @Override
  public FenrelioMarkerViewOptions getThis() {
    return this;
  }

}
