package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Run by {@link Launch}: builds the activity named by launch.activity. Each program has a subclass in a package of
 * its own whose robolectric.properties names the program's Application.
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
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getName());
        print(root, "");
        File out = new File("target/screenshots/launch-" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + out.getPath());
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
