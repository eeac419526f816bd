/*
 * Holds the parameters of a location request and carries them across a Parcel: priority, fastest
 * and normal interval, and a GPS threshold in metres. Setters other than setGpsThreshold return
 * this for chaining.
 */
package com.fenrelio.sdk.location;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationRequest implements Parcelable {

  /**
   * Fields are read in the exact order writeToParcel writes them: int, long, long, int. Changing
   * one side alone misaligns every later field.
   */
  public static final Creator<LocationRequest> CREATOR = new Creator<LocationRequest>() {

    @Override
    public LocationRequest createFromParcel(Parcel source) {
      return new LocationRequest(source);
    }

    @Override
    public LocationRequest[] newArray(int size) {
      return new LocationRequest[size];
    }
  };

  public static final int PRIORITY_HIGH_ACCURACY = 100;
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
  public static final int PRIORITY_LOW_POWER = 104;
  public static final int PRIORITY_NO_POWER = 105;

  public static final int PRIORITY_FENRELIO_ONLY = 200;

  /**
   * Defaults: fenrelio-only priority, 1000 ms for both intervals, GPS threshold 10 metres.
   */
  private int priority = PRIORITY_FENRELIO_ONLY;
  private long fastestInterval = 1000;
  private long interval = 1000;

  private int gpsThreshold = 10;

  public LocationRequest() {
  }

  private LocationRequest(Parcel in) {
    priority = in.readInt();
    fastestInterval = in.readLong();
    interval = in.readLong();
    gpsThreshold = in.readInt();
  }

  /**
   * Equivalent to the no-argument constructor, since priority already defaults to
   * PRIORITY_FENRELIO_ONLY.
   */
  public static LocationRequest create() {
    return new LocationRequest().setPriority(PRIORITY_FENRELIO_ONLY);
  }

  @Override
  public String toString() {
    // gpsThreshold is left out of this text.
    return LocationRequest.class.getSimpleName()+"@"+Integer.toHexString(hashCode())+" [priority=" + priority + ", fastestInterval=" + fastestInterval + ", interval=" + interval + "]";
  }

  public int getPriority() {
    return priority;
  }

  public LocationRequest setPriority(int priority) {
    // Only the five constants above pass. For example, setPriority(101) throws
    // IllegalArgumentException and leaves the priority unchanged.
    if (priority != PRIORITY_FENRELIO_ONLY
      && priority != PRIORITY_HIGH_ACCURACY
      && priority != PRIORITY_BALANCED_POWER_ACCURACY
      && priority != PRIORITY_LOW_POWER
      && priority != PRIORITY_NO_POWER) {
      throw new IllegalArgumentException("Invalid priority "+priority);
    }
    this.priority = priority;
    return this;
  }

  public long getFastestInterval() {
    return fastestInterval;
  }

  public LocationRequest setFastestInterval(long milliseconds) {
    // No check is made: negative values, or a fastest interval above interval, are stored as
    // given.
    this.fastestInterval = milliseconds;
    return this;
  }

  public LocationRequest setInterval(long milliseconds) {
    this.interval = milliseconds;
    return this;
  }

  public long getInterval() {
    return interval;
  }

  public void setGpsThreshold(int metres) {
    gpsThreshold = metres;
  }

  public int getGpsThreshold() {
    return gpsThreshold;
  }

  @Override
  public int describeContents() {
    // Zero, because the parcel holds only primitives and no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(priority);
    dest.writeLong(fastestInterval);
    dest.writeLong(interval);
    dest.writeInt(gpsThreshold);
  }
}
