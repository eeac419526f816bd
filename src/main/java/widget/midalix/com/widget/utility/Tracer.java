/*
 * Each enter-style method pushes a record of kind, description and start time onto the calling
 * thread's stack. Each exit-style method pops the newest record and logs it with its elapsed time.
 * Exit does not check which kind it closes, so enter and exit calls must nest on one thread, and
 * an exit with nothing open logs nothing.
 */
package widget.midalix.com.widget.utility;

import android.app.Application;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayDeque;

/**
 * User-action tracing: every click, item, page, menu and refresh callback of the widget calls an
 * enter method first and the matching exit method in its finally block. The action in progress is
 * kept on a per-thread stack and logged when it ends with its duration.
 */
public final class Tracer {
    private static final String TAG = "Tracer";
    /**
     * One deque per thread, made on first use, so threads never close each other's actions. Each
     * record is kind, description and start nanos; push and poll both work at the head, giving
     * last-in, first-out order.
     */
    private static final ThreadLocal<ArrayDeque<Object[]>> ACTIONS = ThreadLocal.withInitial(ArrayDeque::new);
    public static Application application;

    private Tracer() {
    }

    public static void init(Application app) {
        application = app;
    }

    private static void push(String kind, Object target) {
        // The target is described when the action starts. nanoTime is used because elapsed time
        // measured with it is not affected by wall-clock changes.
        ACTIONS.get().push(new Object[]{kind, describe(target), System.nanoTime()});
    }

    private static void pop() {
        // poll returns null on an empty deque where pop would throw, so an unmatched exit is
        // skipped.
        Object[] action = ACTIONS.get().poll();
        if (action != null) {
            // Example: a start at 1,000,000 ns and an end at 3,500,000 ns logs 2500us; integer
            // division drops any sub-microsecond remainder.
            long micros = (System.nanoTime() - (Long) action[2]) / 1000L;
            Log.d(TAG, action[0] + " " + action[1] + " " + micros + "us");
        }
    }

    private static String describe(Object target) {
        if (target instanceof View) {
            View view = (View) target;
            if (view.getId() != View.NO_ID) {
                try {
                    // An id with no resource entry makes this throw, so the hex id is logged
                    // instead: id 255 logs as 0xff.
                    return view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException ignored) {
                    return "0x" + Integer.toHexString(view.getId());
                }
            }
            return view.getClass().getSimpleName();
        }
        if (target instanceof MenuItem) {
            return String.valueOf(((MenuItem) target).getTitle());
        }
        return String.valueOf(target);
    }

    // clicks
    public static void enter(View view) { push("click", view); }
    public static void enter(int position) { push("page", position); }
    public static void exit() { pop(); }
    public static void onClickEnter(View view) { push("click", view); }
    public static void onClickExit() { pop(); }
    public static void enterClick(View view) { push("click", view); }
    public static void exitClick() { pop(); }
    public static void onClickStart(View view) { push("click", view); }
    public static void onClickEnd() { pop(); }
    public static void beginClick(View view) { push("click", view); }
    public static void endClick() { pop(); }
    public static void traceClick(View view) { push("click", view); }
    public static void start(View view) { push("click", view); }
    public static void start(int position) { push("page", position); }
    public static void stop() { pop(); }
    public static void startTrace(int position) { push("page", position); }
    public static void endTrace() { pop(); }

    // pull to refresh
    public static void enterRefresh() { push("refresh", ""); }
    public static void exitRefresh() { pop(); }
    public static void onRefreshEnter() { push("refresh", ""); }
    public static void onRefreshExit() { pop(); }

    // list items and spinners
    public static void onItemClickEnter(View view, int position) { push("item", describe(view) + "#" + position); }
    public static void onItemClickExit() { pop(); }
    public static void enterItemClick(View view, int position) { push("item", describe(view) + "#" + position); }
    public static void exitItemClick() { pop(); }
    public static void onItemSelectedEnter(View view, int position) { push("select", describe(view) + "#" + position); }
    public static void onItemSelectedExit() { pop(); }
    public static void enterItemSelected(View view, int position) { push("select", describe(view) + "#" + position); }
    public static void exitItemSelected() { pop(); }

    // menus and pages
    public static void enterMenuItem(MenuItem item) { push("menu", item); }
    public static void exitMenuItem() { pop(); }
    public static void onPageSelectedEnter(int position) { push("page", position); }
    public static void onPageSelectedExit() { pop(); }
    public static void beginPageSelected(int position) { push("page", position); }
    public static void endPageSelected() { pop(); }
}
