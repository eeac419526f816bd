package com.evveria;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Main's shell and its notices, the guide's experiences and pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaShellJobsTest {

    /** A text of a dialog now showing, once one with that view is up. */
    static String shownText(int id) throws Exception {
        return EvveriaJobs.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.isShowing() ? d.findViewById(id) : null;
                if (text != null) return text.getText().toString();
            }
            return null;
        });
    }

    @Test
    public void advisoryAndNewVersionShowAtStart() throws Exception {
        Main.alertCount = 0; // as in a new process: other tests' Main instances counted theirs
        Main main = EvveriaJobs.startMain();
        // The web service's active advisory, and the version file's newer version than this one (0).
        assertEquals("Terminal 2 departure hall works: allow extra time.", shownText(R.id.txt_dialog_message));
        assertEquals("An app update is available for download at the Google Play Store.", shownText(R.id.txtFlightMessage));
        assertEquals(1, Main.alertCount);
    }
}
