/*
 * Runs evveria's device-side jobs under Robolectric: the first start through splash, EULA and
 * tutorial, push registration from the splash, push messages in and out of the foreground, links
 * in the alerts list and the magazine library. Tests start the servers they need and drive
 * activities, services and fragments, then wait on them or read the shadow dialogs, notifications
 * and started intents. They share static state: Application.PAX_USER_LOGIN and PAX_USER_PASSWORD,
 * which library tests set and reset to empty strings in finally, Main.CONNECTED_WIFI_PREMIUM, and
 * the static MyLibraryFragment.mPressItems, which one test clears first. openIssue holds the
 * download-and-read steps.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.evdenor.manager.EvdeNorManager;
import com.evveria.activities.Main;
import com.evveria.activities.SplashActivity;
import com.evveria.activities.TutorialActivity;
import com.evveria.fcmservices.MyFirebaseMessagingService;
import com.evveria.helpers.Prefs;
import com.galterio.cagapp.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.push.PushServer;
import stubs.web.WifiGatewayServer;

/** evveria's device-side jobs: the first start's EULA and tutorial, push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaAppJobsTest {

    @Test
    public void firstStartAgreesToTheEulaAndWalksTheTutorialToMain() throws Exception {
        // The default Firebase app is set up before the splash runs.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The splash talks to the wifi gateway, so its server must be running first.
        WifiGatewayServer.start();
        // A first install: the tutorial has not been seen.
        Prefs.setFirstTime(false);
        // With the first-time flag false, the splash starts the tutorial; nextStarted returns the
        // intent it started.
        Intent next = EvveriaJobs.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();

        // The EULA dialog comes up as the tutorial starts, with the terms text in R.id.txt.
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) eula.findViewById(R.id.txt)).getText().toString().startsWith("Terms of Use"));
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted to the main thread before the tutorial is paged.
        ShadowLooper.idleMainLooper();
        Intent main = null;
        // Taps the next arrow up to ten times, stopping once a tap has started an activity.
        for (int page = 0; page < 10 && main == null; page++) {
            tutorial.findViewById(R.id.imgNextTutorial).performClick();
            main = shadowOf(tutorial).getNextStartedActivity();
        }
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The flag set false before the splash reads true after the tutorial.
        assertTrue(Prefs.getFirstTime());
        // Acceptance is kept under eula.accepted in the "eula" preferences file.
        assertTrue(tutorial.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
    }

    @Test
    public void splashRegistersTheDeviceForPushWithItsPreferences() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        WifiGatewayServer.start();
        PushServer.start();
        // Google Play services' messaging: the notification service the push SDK looks for.
        ComponentName gcm = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService");
        // A service with the REGISTER intent filter is what the push SDK looks for; without it,
        // registration ends in the no-service path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(gcm);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(gcm,
                new IntentFilter("com.google.android.c2dm.intent.REGISTER"));
        // Setting up the splash is what starts push registration.
        Robolectric.buildActivity(SplashActivity.class).setup();
        String device = EvdeNorManager.getInstance(RuntimeEnvironment.getApplication()).getUUID();
        // No one signed in, and no consent to notifications given.
        JSONObject preferences = EvveriaJobs.waitFor(() -> PushServer.DEVICES.containsKey(device)
                && PushServer.DEVICES.get(device).getJSONObject("preferences").has("OPT_IN_FLAG")
                ? PushServer.DEVICES.get(device).getJSONObject("preferences") : null);
        // Nobody is signed in, so the login flag is false and the device carries no user id.
        assertFalse(preferences.getBoolean("LOG_IN_FLAG"));
        assertTrue(PushServer.DEVICES.get(device).isNull("userId"));
    }

    @Test
    public void refusingTheEulaClosesTheTutorial() throws Exception {
        // Built without an intent, the tutorial still shows the EULA; the negative button must
        // finish it.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void pushAlertInTheForegroundShowsOnMain() throws Exception {
        // Main is started first so the message arrives while the app is in the foreground.
        Main main = EvveriaJobs.startMain();
        String alert = "SQ321 now boards at gate B4.";
        // A message with an "alert" entry (and a p_dl entry) must show in Main's dialog and be
        // kept for the alerts list.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .setMessageId("m-1").addData("alert", alert).addData("p_dl", "flights").build());
        assertTrue(EvveriaJobs.dialogShows(R.id.txtEvdeNorMessage, alert));
        // Kept for the alerts list.
        assertTrue(Prefs.getEvdeNorNotification().toString().contains(alert));
        assertTrue(main.getWindow() != null);
    }

    @Test
    public void plainPushMessageBecomesANotificationOpeningTheAlertsTab() throws Exception {
        // No "alert" entry and no Main started: the "message" text becomes a system notification
        // instead.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("message", "Your bag is on belt 45.").addData("extra", "SQ321").build());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your bag is on belt 45.", shadowOf(n).getContentText());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), opens.getComponent().getClassName());
        // The default of 0 would fail here, so the extra must be present and set to 3, the alerts
        // tab.
        assertEquals(3, opens.getIntExtra("currentPagerItem", 0));
    }

    @Test
    public void alertsListLinksTheWebAddressOfAnAdvisory() throws Exception {
        // The advisory JSON stored in preferences is what the alerts list shows; the address in
        // msg must become a link.
        Prefs.setTravelAdvisory("{\"results\":[{\"msg\":\"Road works: see https://www.example.com/roads\",\"active\":true,\"timestamp\":\"17 Dec 2026\"}]}");
        // A plain FragmentActivity hosts AlertsFragment alone; commitNow creates its view at once,
        // so it can be read on the next line.
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        com.evveria.fragments.AlertsFragment alerts = new com.evveria.fragments.AlertsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alerts).commitNow();
        android.widget.ListView list = alerts.getView().findViewById(R.id.lstAlerts);
        // Row 0 is built straight from the adapter, and getUrls lists the link spans found in its
        // description.
        TextView description = list.getAdapter().getView(0, null, list).findViewById(R.id.txtDescription);
        assertEquals("https://www.example.com/roads", description.getUrls()[0].getURL());
    }

    @Test
    public void libraryDownloadsAnIssueAndOpensItInTheReader() throws Exception {
        stubs.press.PressServer.start();
        // On a device the reader account comes from the native library that is not here: the
        // press stand-in's account stands in for it.
        com.evveria.main.Application.PAX_USER_LOGIN = "lounge-reader";
        com.evveria.main.Application.PAX_USER_PASSWORD = "read-2026";
        try {
            openIssue();
        } finally {
            com.evveria.main.Application.PAX_USER_LOGIN = "";
            com.evveria.main.Application.PAX_USER_PASSWORD = "";
        }
    }

    @Test
    public void librarySignedInByItselfShowsTheCatalogAndKeepsItOnATap() throws Exception {
        stubs.press.PressServer.start();
        // Main's sign-in at start had no account; the library's own sign-in has one, and nothing was listed before.
        Main main = EvveriaJobs.startMain();
        // Clearing the static item list means the catalog can only fill through the library's own
        // sign-in.
        com.evveria.fragments.MyLibraryFragment.mPressItems.clear();
        com.evveria.main.Application.PAX_USER_LOGIN = "lounge-reader";
        com.evveria.main.Application.PAX_USER_PASSWORD = "read-2026";
        try {
            // The library entry on the account page opens MyLibraryFragment.
            EvveriaJobs.myChangi(main).getView().findViewById(R.id.layout_MyLibrary).performClick();
            android.support.v7.widget.RecyclerView catalog = EvveriaJobs.onMyChangi(main,
                    com.evveria.fragments.MyLibraryFragment.class).getView().findViewById(R.id.rvCatalog);
            // Three newspaper links, then the press server's three issues.
            EvveriaJobs.waitFor(() -> catalog.getAdapter().getItemCount() == 6);
            // The first cell is a newspaper link: a tap beside its cover and title reaches the cell.
            android.support.v7.widget.RecyclerView.ViewHolder paper = catalog.getAdapter().createViewHolder(catalog, 0);
            // Position 0, a newspaper link, is bound into a new holder so its cell can be tapped.
            catalog.getAdapter().bindViewHolder(paper, 0);
            paper.itemView.performClick();
            // The count staying at 6 after the tap shows the catalog is not cleared or reloaded.
            assertEquals(6, catalog.getAdapter().getItemCount());
        } finally {
            com.evveria.main.Application.PAX_USER_LOGIN = "";
            com.evveria.main.Application.PAX_USER_PASSWORD = "";
        }
    }

    /**
     * Downloads the first press issue from the catalog, opens it in the PDF reader, then checks
     * that the next issues can still be downloaded before and after a tab switch.
     */
    private static void openIssue() throws Exception {
        Main main = EvveriaJobs.startMain();
        // The splash found premium wifi at the gateway (downloads wait for it).
        Main.CONNECTED_WIFI_PREMIUM = true;
        EvveriaJobs.myChangi(main).getView().findViewById(R.id.layout_MyLibrary).performClick();
        android.support.v7.widget.RecyclerView catalog = EvveriaJobs.onMyChangi(main,
                com.evveria.fragments.MyLibraryFragment.class).getView().findViewById(R.id.rvCatalog);
        // Three newspaper links, then the press server's three issues.
        EvveriaJobs.waitFor(() -> catalog.getAdapter().getItemCount() == 6);
        // Both createViewHolder's view type and bindViewHolder's position are 3; position 3 is the
        // first press issue after the three newspaper links.
        android.support.v7.widget.RecyclerView.ViewHolder first = catalog.getAdapter().createViewHolder(catalog, 3);
        catalog.getAdapter().bindViewHolder(first, 3);
        first.itemView.performClick();
        // Tapping the issue cell opens a dialog whose download button both downloads and later
        // opens the issue.
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.buttonDownload).performClick();
        // The issue just downloaded is the first item the APXManager singleton holds; its state
        // turns unread once the download finishes.
        com.tornemex.pax.sdk.APXDownloadableItem issue =
                (com.tornemex.pax.sdk.APXDownloadableItem) com.tornemex.pax.sdk.APXManager.Singleton.get().getItems().get(0);
        EvveriaJobs.waitFor(() -> issue.getState() == com.tornemex.pax.sdk.APXDownloadableItem.APXDownloadableItemState.APXItemStateUnread);
        // Once downloaded, the same button reads the issue.
        download.findViewById(R.id.buttonDownload).performClick();
        EvveriaJobs.waitFor(() -> {
            // Drains every started intent, skipping others, until one targets ADRPdfActivity.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (com.tornemex.adr.ADRPdfActivity.class.getName().equals(i.getComponent().getClassName())) return true;
            }
            return false;
        });
        // The next issue may be downloaded with the reader account; a tab switch keeps the account.
        com.tornemex.pax.sdk.APXManager apx = com.tornemex.pax.sdk.APXManager.Singleton.get();
        // The next two items must stay downloadable with the reader account, before and after the
        // txtAll tab is tapped.
        assertTrue(apx.canDownloadItem((com.tornemex.pax.sdk.APXDownloadableItem) apx.getItems().get(1)));
        EvveriaJobs.onMyChangi(main, com.evveria.fragments.MyLibraryFragment.class).getView().findViewById(R.id.txtAll).performClick();
        assertTrue(apx.canDownloadItem((com.tornemex.pax.sdk.APXDownloadableItem) apx.getItems().get(1)));
        assertTrue(apx.canDownloadItem((com.tornemex.pax.sdk.APXDownloadableItem) apx.getItems().get(2)));
    }
}
