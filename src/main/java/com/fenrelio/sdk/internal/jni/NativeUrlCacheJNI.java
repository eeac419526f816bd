/*
 * Declares the native URL-cache functions that NativeUrlCache forwards to. Contexts, logs and data
 * buffers are passed as raw long addresses, and the storage type is passed as its int value.
 */
package com.fenrelio.sdk.internal.jni;

public class NativeUrlCacheJNI {
  public final static native byte[] cdata(long jarg1, int jarg2);
  public final static native void memmove(long jarg1, byte[] jarg2);
  /**
   * Returns a context address, which NativeUrlCache turns into null when it is zero.
   */
  public final static native long sp_urlcache_alloc();
  public final static native long sp_urlcache_init(long jarg1, String jarg2, long jarg3, long jarg4);
  public final static native int sp_urlcache_vacuum(long jarg1);
  public final static native void sp_urlcache_free(long jarg1);
  public final static native int sp_urlcache_start_transaction(long jarg1);
  public final static native int sp_urlcache_end_transaction(long jarg1);
  /**
   * jarg5 is the int value of a storage type and jarg6 is the raw address of the data.
   * NativeUrlCache supplies both from typed arguments.
   */
  public final static native int sp_urlcache_add(long jarg1, String jarg2, long jarg3, long jarg4, int jarg5, long jarg6, long jarg7, String jarg8);
  public final static native int sp_urlcache_add_filepath(long jarg1, String jarg2, long jarg3, long jarg4, String jarg5, String jarg6);
  public final static native int sp_urlcache_update(long jarg1, String jarg2, long jarg3);
  public final static native int sp_urlcache_remove(long jarg1, String jarg2);
  public final static native int sp_urlcache_selection_start(long jarg1, String jarg2);
  public final static native double sp_urlcache_selection_get_modified_date(long jarg1);
  public final static native double sp_urlcache_selection_get_expiration_date(long jarg1);
  /**
   * Returns the storage type as an int, which NativeUrlCache converts back with swigToEnum.
   */
  public final static native int sp_urlcache_selection_get_storagetype(long jarg1);
  public final static native int sp_urlcache_selection_get_data_size(long jarg1);
  public final static native String sp_urlcache_selection_get_data(long jarg1);
  public final static native int sp_urlcache_selection_get_etag_size(long jarg1);
  public final static native String sp_urlcache_selection_get_etag(long jarg1);
  public final static native void sp_urlcache_selection_end(long jarg1);
  public final static native int sp_urlcache_expired_start(long jarg1, long jarg2);
  public final static native String sp_urlcache_expired_get_url(long jarg1);
  public final static native int sp_urlcache_expired_next_result(long jarg1);
  public final static native void sp_urlcache_expired_end(long jarg1);
  /**
   * These two constants give the native values of the storage types, read at run time rather than
   * fixed in Java.
   */
  public final static native int sp_urlcache_storagetype_blob_get();
  public final static native int sp_urlcache_storagetype_filepath_get();
}
