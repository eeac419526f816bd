/*
 * Places a MyWidgetProvider widget with the loading layout and feeds rewards maps to
 * UpdateWidgetModule or NativeWidgetModule. It then reads the redrawn view back through
 * ShadowAppWidgetManager. Every read goes through drawn, which idles the main looper first, so the
 * assertions see the latest update. Which layout was drawn is told by which view id the drawn view
 * contains.
 */
package com.galterio.cagapp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Fields initialise in declaration order, app first, then its widget-manager shadow, then the
     * widget, so each test instance places its own widget.
     */
    private final int widgetId = widgets.createWidget(MyWidgetProvider.class, LayoutIds.widget_changi_reward_loading);

    /** The rewards JSON as React Native hands a JS object over: nested objects come out of toHashMap as maps. */
    private static JavaOnlyMap reward(boolean loading, String tier, boolean staff) {
        // originalCurrentTier is the tier upper-cased, and point is a string; the drawn text adds
        // a suffix to it, so 1200 shows as 1200 pts.
        return JavaOnlyMap.of("reward", Map.of("loading", loading, "currentTierInfo", tier,
                "originalCurrentTier", tier.toUpperCase(), "isStaff", staff, "point", "1200"));
    }

    private View drawn() {
        ShadowLooper.idleMainLooper();
        return widgets.getViewFor(widgetId);
    }

    /**
     * Casts without a check, so an id that is absent or not a TextView fails the test with an
     * exception rather than an assertion message.
     */
    private String text(int id) {
        return ((TextView) drawn().findViewById(id)).getText().toString();
    }

    @Test
    public void updateWidgetInfoRedrawsThePlacedWidget() {
        new UpdateWidgetModule(new JsHost(app).context).updateWidgetInfo(reward(false, "Gold", false));

        assertNotNull(drawn().findViewById(ViewIds.cr_widget));
        assertEquals("Gold", text(ViewIds.widget_tier));
        assertEquals("1200 pts", text(ViewIds.widget_points));
    }

    @Test
    public void drawsEachStateFromTheStoredJson() {
        // Built through its package by NAME, the way JsHost.load obtains modules from a
        // TurboModule package.
        NativeWidgetModule module = (NativeWidgetModule) new NativeWidgetPackage()
                .getModule(NativeWidgetModule.NAME, new JsHost(app).context);

        module.updateWidgetInfo(reward(true, "Gold", false));
        assertNotNull(drawn().findViewById(ViewIds.cr_widget_loading));

        // With isStaff true, the staff layout is drawn while the tier text still shows Monarch.
        module.updateWidgetInfo(reward(false, "Monarch", true));
        assertNotNull(drawn().findViewById(ViewIds.cr_widget_staff));
        assertEquals("Monarch", text(ViewIds.widget_tier));

        // A map with a user key but no reward key draws the non-login layout.
        module.updateWidgetInfo(JavaOnlyMap.of("user", Map.of()));
        assertNotNull(drawn().findViewById(ViewIds.cr_widget_non_login));
    }
}
