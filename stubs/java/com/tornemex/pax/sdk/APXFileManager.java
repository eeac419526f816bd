package com.tornemex.pax.sdk;

import java.io.File;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXFileManager {
    static final class Singleton {
        private static final APXFileManager INSTANCE = new APXFileManager();

        static APXFileManager get() {
            return INSTANCE;
        }
    }

    File dataDirectory;
    File temporaryDirectory;
    File cacheDirectory;
    File versionFile;
    File stateFile;

    void setup(AbstractAPXSetupParameter parameter) {
        dataDirectory = parameter.getDataFolder();
        temporaryDirectory = parameter.getTempFolder();
        cacheDirectory = parameter.getCacheFolder();
        versionFile = new File(dataDirectory, "sdk.version");
        stateFile = new File(dataDirectory, "state.json");
    }
}
