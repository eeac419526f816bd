package integrity;

import android.os.Debug;

/** Refuses to run the widget's screens while a debugger is attached to the process. */
public final class IntegrityChecker {
    private IntegrityChecker() {
    }

    public static void check() {
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            throw new SecurityException("debugger attached");
        }
    }
}
