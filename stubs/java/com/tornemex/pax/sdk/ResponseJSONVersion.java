package com.tornemex.pax.sdk;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class ResponseJSONVersion {
    final APXApplicationVersion latestVersion;
    final APXApplicationVersion criticalVersion;

    ResponseJSONVersion(APXApplicationVersion latestVersion, APXApplicationVersion criticalVersion) {
        this.latestVersion = latestVersion;
        this.criticalVersion = criticalVersion;
    }
}
