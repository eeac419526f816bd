/*
 * Checks the per-order reminder flags of IShopChangiAlertsHandler. Two orders share the same
 * flight, date and time, and one reminder is set on only one of them. The getters and the
 * existence check are then compared, and clearing the table empties everything.
 */
package com.evveria.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The iShopChangi orders screen reminds once per order and flight: the 3-hour and the 90-minute
 * reminder are marked separately, and only for that order and flight.
 */
@RunWith(RobolectricTestRunner.class)
public class IShopChangiAlertsHandlerTest {

    @Test
    public void remindersAreMarkedPerOrderAndFlight() {
        IShopChangiAlertsHandler handler = new IShopChangiAlertsHandler(RuntimeEnvironment.getApplication());
        handler.addIShopAlert("A1", "SQ1", "2026-12-17", "10:00", "", "");
        handler.addIShopAlert("A2", "SQ1", "2026-12-17", "10:00", "", "");

        handler.setThreehouralert("A1", "SQ1", "2026-12-17", "10:00");
        // A reminder that has been set reads back as "1", and one that was never set reads as an
        // empty string.
        assertEquals("1", handler.getThreeHourAlerts("A1", "SQ1", "2026-12-17", "10:00"));
        assertEquals("", handler.getNineteenminalert("A1", "SQ1", "2026-12-17", "10:00"));
        assertEquals("", handler.getThreeHourAlerts("A2", "SQ1", "2026-12-17", "10:00"));

        assertTrue(handler.isInDatabase("A2", "SQ1", "2026-12-17", "10:00"));
        // Changing only the date misses, so the date is part of the key along with the other three
        // values.
        assertFalse(handler.isInDatabase("A2", "SQ1", "2026-12-18", "10:00"));
        handler.clearTable();
        assertFalse(handler.isInDatabase("A1", "SQ1", "2026-12-17", "10:00"));
    }
}
