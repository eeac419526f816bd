package launch.evveria;

import launch.LaunchMain;

/** The evveria program: its Application is named in this package's robolectric.properties. */
public class Start extends LaunchMain {
}
