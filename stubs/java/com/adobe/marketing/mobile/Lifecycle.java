// Stand-in for Adobe Experience Platform Mobile SDK extension Lifecycle, not served by Maven Central: nothing is sent.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() {
    }
}
