package stubs.mapdata;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the map-data stand-in as the test run starts (surefire's listener, not product code): the SDK takes its
 * service addresses, and downloads its first updates, at its first start in the run, whichever test that is.
 */
public final class MapDataRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        MapDataServer.start();
    }
}
