package com.tornemex.pax.sdk;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
interface Manager {
    void migrateToVersion1dot2();

    void migrateToVersion2dot2();
}
