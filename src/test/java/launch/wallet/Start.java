package launch.wallet;

import launch.LaunchMain;

/** The wallet program: its Application is named in this package's robolectric.properties. */
public class Start extends LaunchMain {
}
