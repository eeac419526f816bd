package widget.midalix.com.widget.utility;

public final class SharedInstance {

    public static SharedInstance instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SharedInstance getInstance() {
        if (instance == null) {
            instance = new SharedInstance();
        }
        return instance;
    }

    /*
     * The widget's analytics events. The analytics service is not part of this build, so each
     * event is written to the log.
     */
    public String getResourceDescription(String description) {
        android.util.Log.d("LPAnalytics", "resource_description " + description);
        return description;
    }

    public void sendOpenVoucherDetailsEvent(String voucherId) {
        android.util.Log.d("LPAnalytics", "open_voucher_details " + voucherId);
    }

    public void sendTapSaveVoucherEvent(String description) {
        android.util.Log.d("LPAnalytics", "tap_save_voucher " + description);
    }

    public void sendResponeCodeParam(String voucherId) {
        android.util.Log.d("LPAnalytics", "response_code " + voucherId);
    }
}
