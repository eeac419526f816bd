// Stand-in for Adobe Experience Platform Mobile SDK extension UserProfile, not served by Maven Central: nothing is sent.
package com.adobe.marketing.mobile;

public final class UserProfile {
    private UserProfile() {
    }

    public static void registerExtension() {
    }
}
