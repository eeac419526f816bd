/*
 * Adapts network request results to native code: each callback forwards its status and output, or
 * only the failure, to a native function along with the stored native handle.
 */
package nz.co.rallavo.shared.network.contracts;

import android.support.annotation.NonNull;

public class NativeNetworkRequestDelegate implements NetworkRequestDelegate {

  /**
   * Native pointer given at construction. Each callback reads it, sets it to 0, then passes on the
   * value it read, so only the first callback on an instance gets the real handle and any later
   * one passes 0.
   */
  private long nativeHandle;

  public NativeNetworkRequestDelegate(long nativeHandle) {
    this.nativeHandle = nativeHandle;
  }

  @Override
  public void onRequestComplete(int statusCode, @NonNull String requestOutput) {
    long handle = nativeHandle;
    nativeHandle = 0L;
    nativeOnRequestComplete(handle, statusCode, requestOutput);
  }

  @Override
  public void onRequestFailed(int statusCode, @NonNull String requestOutput) {
    long handle = nativeHandle;
    nativeHandle = 0L;
    nativeOnRequestFailed(handle, statusCode, requestOutput);
  }

  @Override
  public void onConnectionFailed() {
    long handle = nativeHandle;
    nativeHandle = 0L;
    nativeOnConnectionFailed(handle);
  }

  private native void nativeOnRequestComplete(long nativeHandle,
                                              int statusCode,
                                              @NonNull String output);

  private native void nativeOnRequestFailed(long nativeHandle,
                                            int statusCode,
                                            @NonNull String requestOutput);

  private native void nativeOnConnectionFailed(long nativeHandle);

}
