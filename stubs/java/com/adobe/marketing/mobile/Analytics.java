// Stand-in for Adobe Experience Platform Mobile SDK extension Analytics, not served by Maven Central: nothing is sent.
package com.adobe.marketing.mobile;

public final class Analytics {
    private Analytics() {
    }

    public static void registerExtension() {
    }
}
