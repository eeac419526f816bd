/*
 * Bridges connectivity callbacks into native code. Each callback passes the stored native handle
 * to the matching native method, so the native side can tell which of its objects is being
 * notified.
 */
package nz.co.rallavo.zta.internal.connectivity;

public class NativeConnectivityManagerDelegate
    implements IConnectivityManagerDelegate {

    //region Fields (1)

    long nativeHandle;

    //endregion Fields

    public NativeConnectivityManagerDelegate(long nativeHandle) {
        // The handle is stored unchanged and passed on every call.
        this.nativeHandle = nativeHandle;
    }

    //region Native (2)

    public native void nativeOnConnectivityAvailable(long nativeHandle);

    public native void nativeOnConnectivityUnavailable(long nativeHandle);

    //endregion Native

    //region Overrides (2)

    @Override
    public void onConnectivityAvailable() {
        nativeOnConnectivityAvailable(nativeHandle);
    }

    @Override
    public void onConnectivityUnavailable() {
        nativeOnConnectivityUnavailable(nativeHandle);
    }

    //endregion Overrides
}
