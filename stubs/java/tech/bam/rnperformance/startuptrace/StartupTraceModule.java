// Stands in for StartupTraceModule of the npm package react-native-startup-trace (its Java source
// is not in a registry, and the Firebase Performance trace it starts is not here): start() marks
// the moment the app's startup trace begins.
package tech.bam.rnperformance.startuptrace;

import android.os.SystemClock;

public final class StartupTraceModule {
    static long startedAt;

    private StartupTraceModule() {
    }

    public static void start() {
        startedAt = SystemClock.elapsedRealtime();
    }
}
