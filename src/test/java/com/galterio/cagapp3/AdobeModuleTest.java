/*
 * Checks that AdobeModule.campaignSetLinkageFields keeps only the string values of a JS map, so
 * Campaign.linkageFields ends up holding cusMemberId alone.
 */
package com.galterio.cagapp3;

import static org.junit.Assert.assertEquals;

import com.adobe.marketing.mobile.Campaign;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdobeModuleTest {
    @Test
    public void passesOnlyTheStringFieldsAsLinkageFields() {
        AdobeModule module = new AdobeModule(new JsHost(RuntimeEnvironment.getApplication()).context);

        // Passes one number, one boolean and one nested map beside the string, so any of those
        // types getting through would enlarge the resulting map.
        module.campaignSetLinkageFields(JavaOnlyMap.of("cusMemberId", "M100", "points", 1200,
                "isStaff", false, "profile", Map.of("tier", "Gold")));

        assertEquals(Collections.singletonMap("cusMemberId", "M100"), Campaign.linkageFields);
    }
}
