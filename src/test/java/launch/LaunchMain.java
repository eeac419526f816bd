package launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Run by {@link Launch}: builds the activity named by launch.activity (from the launcher, also each activity that the
 * one before started, until one starts no other) and prints the view tree of the last. Each program has a subclass
 * in a package of its own whose robolectric.properties names the program's Application.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LaunchMain {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Launch.startServers();
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
        String name = System.getProperty("launch.activity");
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup();
        System.out.println("screen " + name);
        Activity activity;
        if (Boolean.getBoolean("launch.follow")) {
            activity = follow(screen);
        } else {
            ShadowLooper.idleMainLooper();
            activity = screen.get();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        File out = new File("target/screenshots/launch-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out.getPath());
    }

    /**
     * Does the device's part after a screen is up: each screen that starts another hands over to it (the intent
     * with its extras), until one starts no other. Prints the name of each screen passed; returns the last.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(ActivityController<? extends Activity> screen) throws Exception {
        for (Intent next = nextStarted(screen.get()); next != null; next = nextStarted(screen.get())) {
            ActivityController<? extends Activity> previous = screen.pause();
            String type = next.getComponent().getClassName();
            screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(type), next).setup();
            System.out.println("screen " + type);
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return screen.get();
    }

    /**
     * Runs the main looper as the device's clock would (20 s of it, while the stand-ins' replies arrive on other
     * threads) until the activity starts another one; null when it starts none.
     */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
