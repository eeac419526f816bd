// Stand-in for Adobe Experience Platform Mobile SDK extension Identity, not served by Maven Central:
// the Experience Cloud id is a random id kept for the process.
package com.adobe.marketing.mobile;

import java.util.UUID;

public final class Identity {
    private static final String ECID = UUID.randomUUID().toString();

    private Identity() {
    }

    public static void registerExtension() {
    }

    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        callback.call(ECID);
    }
}
