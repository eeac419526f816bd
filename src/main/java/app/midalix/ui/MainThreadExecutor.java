/*
 * Posts each task to a Handler on the main Looper, so tasks run on the main thread in posting
 * order and execute returns immediately.
 */
package app.midalix.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        this.mainHandler.post(runnable);
    }
}
