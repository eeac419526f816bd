package com.tornemex.pax.sdk;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
interface VersionManagerLocal extends Manager {
    APXApplicationVersion getCurrentAppVersion();

    String getSDKVersion();

    APXCheckUpdateResult checkUpdate() throws Exception;

    void setVersion(String sdkVersion);

    boolean hasVersion(String version);

    void processContentUpdate();
}
