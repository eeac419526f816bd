package launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: {@code ./start PROGRAM [ACTIVITY]} launches one program under Robolectric with the
 * stand-in servers running, goes on from its launcher to each screen that the one before starts, prints the view
 * tree of the last screen and writes a PNG of it.
 */
public final class Launch {
    /** program name and launcher activity; its Application is named in launch/PROGRAM/robolectric.properties. */
    static final String[][] PROGRAMS = {
            {"rn", "com.galterio.cagapp3.MainActivity"},
            {"wallet", "widget.midalix.com.widget.activity.LPOnBoardingActivity"},
            {"belnevo", "com.belnevo.activities.WIfiActivity"},
            {"evveria", "com.evveria.activities.SplashActivity"},
    };

    /** Stand-in servers (stubs/servers): each class has a static, idempotent start(). */
    static final String[] SERVERS = {
            "stubs.wallet.WalletServer",
            "stubs.web.WebApiServer",
            "stubs.web.WifiGatewayServer",
            "stubs.web.SoundSyncServer",
            "stubs.mapdata.MapDataServer",
            "stubs.push.PushServer",
            "stubs.rallavo.ZoneServer",
            "stubs.press.PressServer",
    };

    /** Starts the stand-in servers that are in the build. */
    public static void startServers() throws ReflectiveOperationException {
        for (String name : SERVERS) {
            Class.forName(name).getMethod("start").invoke(null);
        }
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: ./start rn|wallet|belnevo|evveria [ACTIVITY]");
            System.exit(2);
        }
        String[] program = null;
        for (String[] p : PROGRAMS) {
            if (p[0].equals(args[0])) {
                program = p;
            }
        }
        if (program == null) {
            System.err.println("no program named " + args[0]);
            System.exit(2);
        }
        String activity = args.length > 1 ? qualify(program[1], args[1]) : program[1];
        for (String name : new String[]{application(args[0]), activity}) {
            try {
                Class.forName(name, false, Launch.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.err.println(args[0] + ": " + name + " is not in the build yet (sources-exclude.txt)");
                System.exit(3);
            }
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launch.activity", activity);
        // From the launcher the start goes on as a device does; a named activity is opened alone.
        System.setProperty("launch.follow", String.valueOf(args.length == 1));
        Result result;
        try {
            result = new JUnitCore().run(Class.forName("launch." + args[0] + ".Start"));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Application class that the program's launch package names (the plain one where it names none). */
    private static String application(String program) {
        Properties config = new Properties();
        try (InputStream in = Launch.class.getResourceAsStream(program + "/robolectric.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return config.getProperty("application", "android.app.Application");
    }

    /** A short activity name is taken from the launcher activity's package. */
    private static String qualify(String launcher, String activity) {
        return activity.contains(".") ? activity : launcher.substring(0, launcher.lastIndexOf('.') + 1) + activity;
    }
}
