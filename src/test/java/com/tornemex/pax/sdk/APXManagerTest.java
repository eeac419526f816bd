package com.tornemex.pax.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornemex.adr.ADRListener;
import com.tornemex.adr.ADRPdfActivity;
import com.tornemex.pax.sdk.exceptions.APXException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.press.PressServer;

/** The press library jobs, making the calls the app's library screen, download dialog and reader make. */
@RunWith(RobolectricTestRunner.class)
public class APXManagerTest {
    private static final String DAILY = "b7e1c3a0-0001-4c00-9000-000000000001";
    private static final String WEEKLY = "b7e1c3a0-0003-4c00-9000-000000000003";
    private final List<String> events = new ArrayList<>();
    private APXManager apx;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        PressServer.start();
        Application app = RuntimeEnvironment.getApplication();
        APXSetupParameter parameter = APXSetupParameter.getNewOpenOpeningParameter();
        parameter.setApplication(app);
        apx = APXManager.Singleton.get();
        apx.setup(parameter);
    }

    private void signIn(String password) throws Exception {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", "lounge-reader");
        credentials.put("password", password);
        int before = events.size();
        apx.signInAsync(credentials, result -> events.add("register " + result.success));
        await(() -> events.size() > before);
    }

    private void refresh() throws InterruptedException {
        int before = events.size();
        apx.refreshCatalogAsync(result -> events.add("catalog " + result.success));
        await(() -> events.size() > before);
    }

    private APXDownloadableItem item(String uuid) {
        for (APXItem item : apx.getItems()) {
            if (item.getUuid().equals(uuid)) {
                return (APXDownloadableItem) item;
            }
        }
        throw new AssertionError("no item " + uuid);
    }

    @Test
    public void signInListsTheAccountsIssuesWithCovers() throws Exception {
        signIn("wrong");
        assertEquals("register false", events.get(0));
        assertFalse(apx.isRegistered());
        signIn("read-2026");
        assertTrue(apx.isRegistered());
        refresh();
        assertEquals(events.toString(), 3, apx.getItems().size());
        assertTrue(apx.canDownloadItem(item(DAILY)));

        final List<APXDownloadCoverAsyncTaskResult> covers = new ArrayList<>();
        apx.getCoverAsync(item(DAILY), new APXCoverLoadingAsyncTaskListener() {
            public void onCoverDownloadStart(APXItem item) {
            }

            public void onCoverDownloaded(APXDownloadCoverAsyncTaskResult result) {
                covers.add(result);
            }
        });
        await(() -> !covers.isEmpty());
        assertNotNull(covers.get(0).bitmap);
        assertNotNull(apx.getCover(item(DAILY)));
    }

    @Test
    public void withoutSignInOnlyThePublicIssueDownloads() throws Exception {
        apx.deregister();
        refresh();
        assertFalse(apx.canDownloadItem(item(DAILY)));
        try {
            apx.downloadItem(item(DAILY), false);
            fail("a private issue downloaded without sign-in");
        } catch (APXException e) {
            assertEquals(APXException.APXCause.NO_MEDIA, e.getAPXCause());
        }
        assertTrue(apx.canDownloadItem(item(WEEKLY)));
    }

    @Test
    public void downloadedIssueOpensInTheReaderPageByPage() throws Exception {
        signIn("read-2026");
        refresh();
        APXDownloadableItem daily = item(DAILY);
        apx.addItemListener(daily, new APXItemChangesListener() {
            public void onItemDownloadStarted() {
            }

            public void onDownloadProgressChange(double progress) {
            }

            public void onItemDownloadPaused() {
            }

            public void onItemInstallationStarted() {
            }

            public void onItemReadyToOpen() {
                events.add("ready");
            }

            public void onItemWasDeleted() {
            }

            public void onDownloadDidFailed(APXException exception) {
                events.add("failed " + exception.getAPXCause());
            }
        });
        assertTrue(apx.downloadItem(daily, false));
        await(() -> events.contains("ready") || events.toString().contains("failed"));
        assertEquals(events.toString(), "ready", events.get(events.size() - 1));
        assertEquals(APXDownloadableItem.APXDownloadableItemState.APXItemStateUnread, daily.getState());
        assertTrue(PressServer.DOWNLOADS.contains("lounge-reader:" + DAILY));
        assertEquals(1, apx.getAllDownloadedItems().size());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        apx.open((APXPressItem.OpenInfo) daily.getOpenInfo(), new ADRListener() {
            public void onPageDisplayed(int page) {
                events.add("page " + page);
            }

            public void onDocumentOpened(int pageCount) {
                events.add("opened " + pageCount);
            }

            public void onDocumentClosed() {
            }

            public void onDocumentIssue(String message) {
                events.add("issue " + message);
            }

            public void onPasswordIssue() {
            }

            public void onIOIssue(String message) {
                events.add("io " + message);
            }

            public void onEncryptionIssue() {
            }

            public void onUnknownDocumentIssue(String message) {
            }
        }, host);
        assertTrue(events.contains("opened 3"));
        Intent reader = shadowOf(host).getNextStartedActivity();
        assertEquals(ADRPdfActivity.class.getName(), reader.getComponent().getClassName());
        ADRPdfActivity screen = Robolectric.buildActivity(ADRPdfActivity.class, reader).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Straits Daily, 1 December", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("1 / 3", ((TextView) root.getChildAt(2)).getText().toString());
        View next = ((ViewGroup) root.getChildAt(3)).getChildAt(1);
        next.performClick();
        assertEquals("2 / 3", ((TextView) root.getChildAt(2)).getText().toString());
        assertTrue(events.contains("page 1"));
        assertEquals(APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloaded, daily.getState());
    }
}
