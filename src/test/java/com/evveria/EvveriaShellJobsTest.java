/*
 * Starts Main against the local web services and checks what it shows at start: the advisory, the
 * update notice and the maintenance notice in the chosen language. Tests that change a served file
 * do so with http PUT, then always DELETE it in a finally block, so an assertion failure doesn't
 * skip that step. Other tests open the attraction page and follow its sync socket, switch
 * My_Main's tabs one by one and fill the beacon alert. Main.alertCount and My_Main.currentTab are
 * static, so their values carry across tests in the same JVM.
 */
package com.evveria;

import static com.belnevo.BelnevoJobs3Test.VERSIONS;
import static com.belnevo.BelnevoJobs3Test.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.evveria.activities.Main;
import com.evveria.activities.My_Main;
import com.evveria.fragments.TemplateWebViewFragment;
import com.evveria.helpers.Prefs;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

import stubs.web.SoundSyncServer;

/** Main's shell and its notices, the guide's experiences and pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaShellJobsTest {

    /**
     * The version file is changed before Main starts, since Main's start is when both dialogs are
     * checked.
     */
    @Test
    public void advisoryAndNewVersionShowAtStart() throws Exception {
        // Main.alertCount is static and outlives the instances that raised it.
        Main.alertCount = 0; // as in a new process: other tests' Main instances counted theirs
        // The version file names a newer version than this one (1).
        http("PUT", VERSIONS, new JSONObject(http("GET", VERSIONS, null)).put("android_version", 2).toString());
        // The finally block holds the DELETE, so it runs even when a dialog check fails.
        try {
            Main main = EvveriaJobs.startMain();
            // The web service's active advisory, and the newer version.
            assertTrue(EvveriaJobs.dialogShows(R.id.txt_dialog_message, "Terminal 2 departure hall works: allow extra time."));
            // The advisory is checked first, then the update notice.
            assertTrue(EvveriaJobs.dialogShows(R.id.txtFlightMessage, "An app update is available for download at the Google Play Store."));
        } finally {
            // Runs whether or not the assertions passed.
            http("DELETE", VERSIONS, null);
        }
    }

    /**
     * Both the notice and the language are set before Main starts, because the check comes right
     * after startMain.
     */
    @Test
    public void maintenanceNoticeShowsInTheAppsLanguage() throws Exception {
        // The web server must be up before the notice can be read from it and changed.
        stubs.web.WebApiServer.start();
        String maintenance = "http://127.0.0.1:18082/cdn/public/maintenance_msg/maintenance_msg.json";
        // The served notice is read as it is and only its status is set to "1"; its other fields
        // stay, so the expected text comes from this same object.
        JSONObject notice = new JSONObject(http("GET", maintenance, null)).put("status", "1");
        http("PUT", maintenance, notice.toString());
        try {
            // "zh" under LOCAL is why the expected text is msg_zh.
            Prefs.getPrefs().edit().putString("LOCAL", "zh").apply();
            EvveriaJobs.startMain();
            assertTrue(EvveriaJobs.dialogShows(R.id.txtMaintenancemsg, notice.getString("msg_zh")));
        } finally {
            http("DELETE", maintenance, null);
        }
    }

    @Test
    public void petalCloudsPagePlaysInStepWithTheSyncServer() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The sync server is started after Main and before the page opens, so the page's socket
        // has something to connect to.
        SoundSyncServer.start();
        // The device's media player knows the track (Robolectric plays no sound).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18082/cdn/public/musics/track.mp3"),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // As the home's ticker link opens it: the attraction page of that name.
        EvveriaJobs.home(main).GoToPetalClouds("petal clouds");
        // Polls until the home screens' container shows the attraction page with its view created;
        // null means keep waiting.
        TemplateWebViewFragment page = EvveriaJobs.waitFor(() -> {
            Fragment f = EvveriaJobs.shown(EvveriaJobs.homeScreens(main), R.id.realtabcontent);
            return f instanceof TemplateWebViewFragment && f.getView() != null ? (TemplateWebViewFragment) f : null;
        });
        // The play button starts both the socket and the player.
        page.getView().findViewById(R.id.playPetalClouds).performClick();
        // socket and mediaPlayer1 are static fields of the page, so they can be read without a
        // reference to the fragment.
        EvveriaJobs.waitFor(() -> TemplateWebViewFragment.socket.connected() && TemplateWebViewFragment.mediaPlayer1.isPlaying());
        // The server's clock drives the page: each second a "sync" with the track position.
        AtomicReference<String> sync = new AtomicReference<>();
        // The listener is added only after the socket is connected; the AtomicReference carries
        // the message from the socket's thread to the test.
        TemplateWebViewFragment.socket.on("sync", args -> sync.set((String) args[0]));
        // Waits until the first sync after the listener was added, then parses its text as JSON.
        JSONObject position = new JSONObject(EvveriaJobs.waitFor(sync::get));
        // 180000 ms is the track length given to ShadowMediaPlayer above, so any real position is
        // below it.
        assertTrue(position.getInt("position") < 180000);
    }

    @Test
    public void myMainSwitchesToEachTab() throws Exception {
        EvveriaJobs.startMain();
        My_Main main = Robolectric.buildActivity(My_Main.class).setup().get();
        // The order of clicks: Scan, My Flight, chatbot, Alerts, then Home last.
        int[] tabs = {R.id.layout_tabScan, R.id.layout_tabMyFlight, R.id.layout_chatbot, R.id.layout_tabAlerts, R.id.layout_tabHome};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Click i expects tab (i + 1) % 5: Scan gives 1, My Flight 2, chatbot 3, Alerts 4, and
            // Home wraps to 0.
            assertEquals((i + 1) % 5, (int) My_Main.currentTab);
        }
    }

    @Test
    public void beaconAlertShowsItsZone() throws Exception {
        Main main = EvveriaJobs.startMain();
        // Caption, message and icon, in that order; the first two are checked against the alert's
        // two text views.
        main.carouselFragment.setBeaconNotiText("Gate B4", "Promotion", R.drawable.alerts);
        // Runs what the call posted to the main looper before the alert view is read.
        ShadowLooper.idleMainLooper();
        android.view.View alert = main.findViewById(R.id.beaconAlertView);
        assertEquals(android.view.View.VISIBLE, alert.getVisibility());
        assertEquals("Gate B4", ((android.widget.TextView) alert.findViewById(R.id.txtCaption)).getText().toString());
        assertEquals("Promotion", ((android.widget.TextView) alert.findViewById(R.id.txtMessage)).getText().toString());
    }
}
