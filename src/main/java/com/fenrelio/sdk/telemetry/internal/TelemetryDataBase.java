/*
 * Wraps a native telemetry store reached through a context handle. The constructor allocates and
 * initialises the store on a cached database file, and every query walks event types with the
 * native start, next and end iterator calls. collect joins the stored JSON fragments of the
 * selected types into one JSONArray, filtering beacon events by the lists in two CollectParams,
 * and discard removes data by timestamp. destroy frees the handle, so it must be the last call.
 */
package com.fenrelio.sdk.telemetry.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fenrelio.sdk.common.internal.NativeLogger;
import com.fenrelio.sdk.internal.jni.NativeTelemetry;
import com.fenrelio.sdk.internal.jni.SWIGTYPE_p_sp_telemetry_ctx;
import com.fenrelio.sdk.internal.jni.sp_telemetry_event_type;
import com.fenrelio.sdk.utils.internal.FileCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TelemetryDataBase {
    private static final String TAG = TelemetryDataBase.class.getSimpleName();

    private final NativeLogger nativeLogger = new NativeLogger();

    /**
     * Native handle shared by all methods; destroy sets it to null.
     */
    private SWIGTYPE_p_sp_telemetry_ctx ctx;


    public TelemetryDataBase(Context context) {
        // Allocation must precede init, which opens the store at the cached telemetry.db path,
        // seeded with the current time and the native logger.
        ctx = NativeTelemetry.sp_telemetry_alloc();

        NativeTelemetry.sp_telemetry_init(ctx, FileCache.getFilePath("telemetry.db"), System.currentTimeMillis(), nativeLogger.get());
    }

    /**
     * @return true if there is any data, false if not.
     */
    public boolean hasAnyTelemetryData() {
        // Counts every event of all four types up to now. Status 0 from iter_next means an item is
        // ready and any other value ends that type's loop, and each type's iteration is closed
        // with iter_end before the next one starts.
        long timeMs = System.currentTimeMillis();
        int count = 0;
        for (sp_telemetry_event_type type : getSupportedTypes(true, true)) {
            NativeTelemetry.sp_telemetry_iter_start(ctx, type, timeMs);
            int status = 0;
            while (status == 0) {
                status = NativeTelemetry.sp_telemetry_iter_next(ctx);
                if (status == 0) { //SP_STATUS_OK == 0
                    count++;
                }
            }
            NativeTelemetry.sp_telemetry_iter_end(ctx);
        }
        return count > 0;
    }


    @NonNull
    public JSONArray collect(final long timeMs, final CollectParams whiteList, final CollectParams blackList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (sp_telemetry_event_type type : getSupportedTypes(whiteList.enabled, blackList.enabled)) {
            // If iter_start returns non-zero the loop is skipped, but iter_end is still called for
            // that type.
            int status = NativeTelemetry.sp_telemetry_iter_start(ctx, type, timeMs);
            while(status == 0) {
                status = NativeTelemetry.sp_telemetry_iter_next(ctx);
                if (status == 0) { //SP_STATUS_OK == 0

                    // Only types that report using a unique key get one; for the rest uniqueKey
                    // stays null and the beacon filters below are bypassed, so those events are
                    // always kept.
                    String uniqueKey = null;
                    if (NativeTelemetry.sp_telemetry_uses_unique_key(type) == 1) {
                        uniqueKey = NativeTelemetry.sp_telemetry_iter_get_unique_key(ctx);
                    }

                    String data = NativeTelemetry.sp_telemetry_iter_get_data(ctx);

                    if (data != null) {
                        boolean useData = true;
                        if (uniqueKey != null) {
                            if (type == sp_telemetry_event_type.sp_telemetry_event_type_known_beacon) {
                                // Known beacons are kept unless filtering is on and the key is
                                // not listed, so with use_filter false all are kept.
                                useData = !whiteList.useFilter || whiteList.beacons.contains(uniqueKey);
                            } else if (type == sp_telemetry_event_type.sp_telemetry_event_type_unknown_beacon) {
                                // Unknown beacons are dropped only when filtering is on and the
                                // key is listed, e.g. key k with use_filter true and beacons [k]
                                // is skipped.
                                useData = !blackList.useFilter || !blackList.beacons.contains(uniqueKey);
                            }
                        }

                        if (useData) {
                            // Each kept fragment is appended raw with a trailing comma, so the
                            // fragments must be valid JSON values for the final parse to succeed.
                            buffer.append(data);
                            buffer.append(",");
                        }
                    }
                }
            }
            NativeTelemetry.sp_telemetry_iter_end(ctx);
        }
        // With two items the text "[a,b," becomes "[a,b"; with none, the delete removes "["
        // itself, parsing "]" throws and the catch falls through to the empty array.
        buffer.delete(buffer.length() - 1, buffer.length()); // delete last ","
        buffer.append("]");

        try {
            JSONArray result = new JSONArray(buffer.toString());
            if (result.length() > 0) {
                return result;
            }
        } catch (JSONException ignored) {
        }

        return new JSONArray();
    }

    /**
     * Filter settings for one beacon list: enabled decides whether the matching beacon type is
     * iterated at all, and useFilter decides whether beacons is consulted; type is only shown by
     * toString.
     */
    static class CollectParams {
        @NonNull
        private final String type;

        @NonNull
        private final List<String> beacons;

        private final boolean enabled;
        private final boolean useFilter;


        CollectParams(@NonNull String type, @NonNull List<String> beacons, boolean enabled, boolean useFilter) {
            this.type = type;
            this.beacons = beacons;
            this.enabled = enabled;
            this.useFilter = useFilter;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [type=" + type + ", beacons=" + beacons + ", enabled=" + enabled + ", useFilter=" + useFilter + "]";
        }
    }

    /**
     * Builds the iteration order: user location and etlm always, then known beacons when whiteList
     * is true and unknown beacons when blackList is true, so (false, true) yields three types.
     */
    private static sp_telemetry_event_type[] getSupportedTypes(boolean whiteList, boolean blackList) {
        List<sp_telemetry_event_type> types = new ArrayList<>();
        types.add(sp_telemetry_event_type.sp_telemetry_event_type_userlocation);
        types.add(sp_telemetry_event_type.sp_telemetry_event_type_etlm);
        if (whiteList) {
            types.add(sp_telemetry_event_type.sp_telemetry_event_type_known_beacon);
        }
        if (blackList) {
            types.add(sp_telemetry_event_type.sp_telemetry_event_type_unknown_beacon);
        }
        return types.toArray(new sp_telemetry_event_type[0]);
    }

    public void destroy() {
        NativeTelemetry.sp_telemetry_free(ctx);
        ctx = null;
    }

    /**
     * Hands the timestamp to the native store; the dispatcher passes the same value it gave
     * collect, and only after a successful upload.
     */
    public void discard(long timestamp) {
        NativeTelemetry.sp_telemetry_remove_data(ctx, timestamp);
    }
}
