package launch.belnevo;

import launch.LaunchMain;

/** The belnevo program: its Application is named in this package's robolectric.properties. */
public class Start extends LaunchMain {
}
