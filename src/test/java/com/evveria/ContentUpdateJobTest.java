package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evveria.activities.Main;
import com.evveria.helpers.FileReadWriteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Content auto-update: the CDN's data files come down and Main turns the code lists into its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class ContentUpdateJobTest {

    @Test
    public void downloadedCodeListsReachMain() throws Exception {
        Main main = EvveriaJobs.startMain();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // City code -> "name,name_zh" and airline code -> name, as the web stand-in's flight seed has them.
        assertEquals("London,伦敦", EvveriaJobs.waitFor(() -> prefs.getString("LHR", null)));
        assertEquals("Singapore Airlines", EvveriaJobs.waitFor(() -> prefs.getString("SQ", null)));
        // The places come down too, in place of the bundled (empty) lists.
        assertTrue(FileReadWriteHelper.readAutoUpdateFile("shop-nd.json").contains("Orchid Boutique"));
    }
}
