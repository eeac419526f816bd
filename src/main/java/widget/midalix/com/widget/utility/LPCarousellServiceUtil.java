/*
 * Android service that drives the carousel page timer. onCreate creates the binder, the shared
 * broadcast intent and the page task, then starts the timer. The task reads the intent and the
 * page count back from this service on every tick.
 */
package widget.midalix.com.widget.utility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

/**
 * Service that broadcasts the next carousel page index every 6000 ms,
 * starting 500 ms after creation.
 */
public class LPCarousellServiceUtil extends Service {

    public CarouselBinder binder;
    public Intent broadcastIntent;
    public CarouselPageTask pageTask;
    /**
     * The page index wraps to 0 when it reaches this value.
     */
    public int pageCount = 6;
    public Timer timer;

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.binder = new CarouselBinder(this);
        // A single intent is reused, and each tick overwrites its page extra before broadcasting
        // it.
        this.broadcastIntent = new Intent("widget.carousell.br");
        this.pageTask = new CarouselPageTask(this);
        this.timer = new Timer();
        this.timer.schedule(pageTask, 500, 6000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both the timer and the task are cancelled, so no broadcasts follow destruction.
        timer.cancel();
        pageTask.cancel();
    }
}
