/*
 * Robolectric shadow that keeps telemetry records in memory, in one queue shared by every handle
 * initialised with the same database path. Plain adds append records. The ranked add skips when a
 * record of the same type and key already has an equal or higher rank, and otherwise replaces that
 * record. Removal drops records at or before a time. sp_telemetry_iter_start copies one type's
 * records up to a time, sp_telemetry_iter_next advances (0 while one remains), and the getters
 * read the current record.
 */
package stubs.fenrelio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in (Robolectric shadow) for the telemetry queue of the native library fenrelio-jni, which
 * is not available: records by event type with their time and, where given, a unique key (a record
 * of a higher rank replaces one of the same key); iteration lists a type's records up to a time,
 * removal drops the records up to a time. Kept in memory per database file, so contexts opened on
 * the same telemetry.db (the SDK's and the guide's tracker in the native library) share it.
 */
@Implements(className = "com.fenrelio.sdk.internal.jni.NativeTelemetryJNI")
public class ShadowNativeTelemetryJNI {
    private static final AtomicLong NEXT_PTR = new AtomicLong(1);
    private static final Map<Long, Queue> QUEUES = new ConcurrentHashMap<>();
    private static final Map<String, Queue> QUEUES_BY_FILE = new ConcurrentHashMap<>();
    private static final String[] EVENT_NAMES = {"etlm", "known_beacon", "unknown_beacon", "userlocation", "unsupported"};

    static final class Record {
        final int type;
        final String data;
        final long timestamp;
        final String uniqueKey;
        final long rank;

        Record(int type, String data, long timestamp, String uniqueKey, long rank) {
            this.type = type;
            this.data = data;
            this.timestamp = timestamp;
            this.uniqueKey = uniqueKey;
            this.rank = rank;
        }
    }

    static final class Queue {
        final List<Record> records = new ArrayList<>();
        List<Record> selection = new ArrayList<>();
        int cursor = -1;
    }

    @Implementation
    protected static long sp_telemetry_alloc() {
        long ptr = NEXT_PTR.getAndIncrement();
        QUEUES.put(ptr, new Queue());
        return ptr;
    }

    @Implementation
    protected static long sp_telemetry_init(long ctx, String dbPath, long now, long log) {
        QUEUES.put(ctx, QUEUES_BY_FILE.computeIfAbsent(dbPath, path -> new Queue()));
        return ctx;
    }

    @Implementation
    protected static void sp_telemetry_free(long ctx) {
        QUEUES.remove(ctx);
    }

    @Implementation
    protected static int sp_telemetry_add_data(long ctx, int type, String data, long timestamp) {
        Queue queue = QUEUES.get(ctx);
        synchronized (queue) {
            queue.records.add(new Record(type, data, timestamp, null, 0));
        }
        return 0;
    }

    @Implementation
    protected static int sp_telemetry_add_data_if_higher_ranked(long ctx, int type, String data, long timestamp,
            String uniqueKey, long rank) {
        Queue queue = QUEUES.get(ctx);
        synchronized (queue) {
            for (Iterator<Record> it = queue.records.iterator(); it.hasNext(); ) {
                Record record = it.next();
                if (record.type == type && uniqueKey.equals(record.uniqueKey)) {
                    if (record.rank >= rank) {
                        return 0;
                    }
                    it.remove();
                }
            }
            queue.records.add(new Record(type, data, timestamp, uniqueKey, rank));
        }
        return 0;
    }

    @Implementation
    protected static int sp_telemetry_remove_data(long ctx, long timestamp) {
        Queue queue = QUEUES.get(ctx);
        synchronized (queue) {
            queue.records.removeIf(record -> record.timestamp <= timestamp);
        }
        return 0;
    }

    @Implementation
    protected static int sp_telemetry_iter_start(long ctx, int type, long timestamp) {
        Queue queue = QUEUES.get(ctx);
        synchronized (queue) {
            queue.selection = new ArrayList<>();
            for (Record record : queue.records) {
                if (record.type == type && record.timestamp <= timestamp) {
                    queue.selection.add(record);
                }
            }
        }
        queue.cursor = -1;
        return 0;
    }

    @Implementation
    protected static int sp_telemetry_iter_next(long ctx) {
        Queue queue = QUEUES.get(ctx);
        return ++queue.cursor < queue.selection.size() ? 0 : 1;
    }

    @Implementation
    protected static String sp_telemetry_iter_get_data(long ctx) {
        Queue queue = QUEUES.get(ctx);
        return queue.selection.get(queue.cursor).data;
    }

    @Implementation
    protected static String sp_telemetry_iter_get_unique_key(long ctx) {
        Queue queue = QUEUES.get(ctx);
        return queue.selection.get(queue.cursor).uniqueKey;
    }

    /** Beacon records are kept once per beacon. */
    @Implementation
    protected static int sp_telemetry_uses_unique_key(int type) {
        return type == 1 || type == 2 ? 1 : 0;
    }

    @Implementation
    protected static String sp_telemetry_event_name_for_event_type(int type) {
        return type >= 0 && type < EVENT_NAMES.length ? EVENT_NAMES[type] : "unsupported";
    }

    @Implementation
    protected static String sp_telemetry_location_source_name_for_source_type(int type) {
        return type == 1 ? "gps" : type == 2 ? "bluetooth" : "unknown";
    }

    @Implementation protected static int sp_telemetry_event_type_etlm_get() { return 0; }
    @Implementation protected static int sp_telemetry_event_type_known_beacon_get() { return 1; }
    @Implementation protected static int sp_telemetry_event_type_unknown_beacon_get() { return 2; }
    @Implementation protected static int sp_telemetry_event_type_userlocation_get() { return 3; }
    @Implementation protected static int sp_telemetry_event_type_unsupported_get() { return 4; }
    @Implementation protected static int sp_telemetry_event_type_count_get() { return 5; }
}
