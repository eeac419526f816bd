package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG struct nd_guide_tracking_config of the native library fenrelio-jni (not
 * available): which beacon frames and locations the guide tracks for telemetry (0 = off, 1 = on).
 */
public class nd_guide_tracking_config {
  int collect_unknown_data;
  int eid;
  int uid;
  int tlm;
  int etlm;
  int url;
  int ibeacon;
  int gps_location;
  int bluetooth_location;
  int location_interval_s;

  public void setCollect_unknown_data(int value) {
    collect_unknown_data = value;
  }

  public void setEid(int value) {
    eid = value;
  }

  public void setUid(int value) {
    uid = value;
  }

  public void setTlm(int value) {
    tlm = value;
  }

  public void setEtlm(int value) {
    etlm = value;
  }

  public void setUrl(int value) {
    url = value;
  }

  public void setIbeacon(int value) {
    ibeacon = value;
  }

  public void setGps_location(int value) {
    gps_location = value;
  }

  public void setBluetooth_location(int value) {
    bluetooth_location = value;
  }

  public void setLocation_interval_s(int value) {
    location_interval_s = value;
  }
}
