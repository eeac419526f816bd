package com.fenrelio.sdk.internal.jni;

/**
 * Stand-in for the SWIG enum sp_urlcache_storagetype of the native library fenrelio-jni (not available):
 * whether a cached download is kept as a blob or as a file path.
 */
public enum sp_urlcache_storagetype {
  sp_urlcache_storagetype_blob(0),
  sp_urlcache_storagetype_filepath(1);

  private final int swigValue;

  sp_urlcache_storagetype(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static sp_urlcache_storagetype swigToEnum(int swigValue) {
    for (sp_urlcache_storagetype value : values()) {
      if (value.swigValue == swigValue) {
        return value;
      }
    }
    throw new IllegalArgumentException("No enum " + sp_urlcache_storagetype.class + " with value " + swigValue);
  }
}
