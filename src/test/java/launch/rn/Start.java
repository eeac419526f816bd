package launch.rn;

import launch.LaunchMain;

/** The rn program: its Application is named in this package's robolectric.properties. */
public class Start extends LaunchMain {
}
