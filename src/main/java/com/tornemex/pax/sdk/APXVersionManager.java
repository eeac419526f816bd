/*
 * Tracks the SDK version across runs by storing the last version used in the version file, runs
 * the data migrations needed when the SDK is newer than that stored value, and asks the server
 * whether a newer app release exists. processContentUpdate reads the file and treats a missing or
 * empty value as a first run. It then calls each migration whose target is above the stored
 * version; each migration forwards to every other registered manager and writes its own target
 * back to the file.
 */
package com.tornemex.pax.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

class APXVersionManager implements VersionManagerLocal {
    private String lastSDKVersionUsed;
    private String sdkVersion;
    APXApplicationVersion currentAppVersion;
    private boolean firstRun;

    /*
	 * PRIVATE STUFF
	 */
    final private static AcesLog log = AcesLog.Singleton.get();

    /**
     * constructor
     */
    private APXVersionManager() {
        log.info(APXVersionManager.class, "Current SDK version detected " + this.sdkVersion);
    }

    /**
     * Reads the value written by _serializeVersion with readUTF. Any IOException, such as a
     * missing file on first run or unreadable contents, yields null, which processContentUpdate
     * treats as a first run.
     */
    private static String _deserializeVersion() {
        String leLastVersionUsed = null;

        try {
            log.debug(APXVersionManager.class, "Getting last run SDK version");
            try (FileInputStream fichier = new FileInputStream(APXFileManager.Singleton.get().versionFile);
                 ObjectInputStream ois = new ObjectInputStream(fichier)) {
                leLastVersionUsed = ois.readUTF();
            }
        } catch (IOException ignored) {
            //some IOException may raise here when file does not exist (e.g. first run)
        }

        return leLastVersionUsed;
    }

    private static boolean _serializeVersion(String lastVersionUsed) {
        log.debug(APXVersionManager.class, "Serializing SDK version");
        File file = APXFileManager.Singleton.get().versionFile;

        file.getParentFile().mkdirs();

        // A null version writes nothing and returns false; setLastSDKVersionUsed ignores the
        // returned flag either way.
        if (lastVersionUsed != null) {
            try {
                try (FileOutputStream fichier = new FileOutputStream(file);
                     ObjectOutputStream oos = new ObjectOutputStream(fichier)) {
                    oos.writeUTF(lastVersionUsed);
                }
                log.debug(APXVersionManager.class, "SDK version serialized");
                return true;
            } catch (IOException e) {
                log.warn(APXVersionManager.class, "SDK version serialization failed");
                return false;
            }
        } else {
            log.warn(APXVersionManager.class, "SDK version serialization failed");
            return false;
        }
    }

    /*
	 * GETTER
	 */
    @Override
    public final APXApplicationVersion getCurrentAppVersion() {
        return currentAppVersion;
    }

    @Override
    public final String getSDKVersion() {
        return sdkVersion;
    }

    private void setLastSDKVersionUsed(String lastSDKVersionUsed) {
        this.lastSDKVersionUsed = lastSDKVersionUsed;
        _serializeVersion(this.lastSDKVersionUsed);
    }

    /*
	 * CHECK UPDATE METHODS
	 */
    /**
     * Call checkUpdate, send it its params and handle the response.
     *
     * @throws Exception
     */
    @Override
    public APXCheckUpdateResult checkUpdate() throws Exception {
        return this.checkUpdate(APXConfigurationManager.Singleton.get().appKey, APXConfigurationManager.Singleton.get().secret);
    }

    @Override
    public final void setVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    @Override
    public final boolean hasVersion(String version) {
        // True when the running SDK version equals the given one or isVersionGreater ranks it
        // above it. The argument must not be null, since equals is called on it.
        return version.equals(this.sdkVersion) || APXApplicationVersion.isVersionGreater(this.sdkVersion, version);
    }

    /**
     * Synchronized, so concurrent update checks run one after another. The task call runs on the
     * calling thread, and getJSONObject throws if either latest_release or critical_release is
     * missing from the reply.
     */
    private synchronized APXCheckUpdateResult checkUpdate(String appKey, String secret) throws Exception {
        APXCheckUpdateResult updateResult = null;

        TaskGetVersionInfo task = new TaskGetVersionInfo(APXConfigurationManager.Singleton.get().serverUrl, appKey, "android", secret);
        updateResult = task.call();

        JSONObject obj = updateResult.getData();

        JSONObject latestRelease = obj.getJSONObject("latest_release");
        JSONObject criticalRelease = obj.getJSONObject("critical_release");

        // We got our 2 versions
        APXApplicationVersion appLatestVersion = new APXApplicationVersion(latestRelease);
        APXApplicationVersion appCriticalVersion = new APXApplicationVersion(criticalRelease);

        // Get the update url
        ResponseJSONVersion rjs = new ResponseJSONVersion(appLatestVersion, appCriticalVersion);
        updateResult.updateUrl = rjs.latestVersion.getUpdateUrl();

        // A critical release above the installed version takes precedence and its version is
        // reported; otherwise the latest release is. Example: installed 3.0, latest 3.2 and
        // critical 3.1 give UPDATE_REQUIRED with version 3.1, while a critical 2.5 instead gives
        // UPDATE_EXIST with 3.2. Each branch switches to the OS variant and fills osMinVersion
        // when requireOSUpdate says the release needs a newer OS.
        if (rjs.latestVersion != null && rjs.latestVersion.isGreater(this.currentAppVersion)) {
            if (rjs.criticalVersion != null && rjs.criticalVersion.isGreater(this.currentAppVersion)) {
                updateResult.updateVersion = rjs.criticalVersion.getVersion();
                if (this.currentAppVersion.requireOSUpdate(rjs.criticalVersion)) {
                    updateResult.status = APXCheckUpdateResult.APXUpdateStatus.UPDATE_REQUIRED_WITH_LATEST_OS;
                    updateResult.osMinVersion = rjs.criticalVersion.getOSMinVersion();
                } else {
                    updateResult.status = APXCheckUpdateResult.APXUpdateStatus.UPDATE_REQUIRED;
                }
            } else {
                // otherwise report the latest release
                updateResult.updateVersion = rjs.latestVersion.getVersion();
                if (this.currentAppVersion.requireOSUpdate(rjs.latestVersion)) {
                    updateResult.status = APXCheckUpdateResult.APXUpdateStatus.UPDATE_EXIST_FOR_LATEST_OS;
                    updateResult.osMinVersion = rjs.latestVersion.getOSMinVersion();
                } else {
                    updateResult.status = APXCheckUpdateResult.APXUpdateStatus.UPDATE_EXIST;
                }
            }
        } else {
            // When the latest release is not above the installed one, the app is reported up to
            // date without looking at the critical release.
            updateResult.status = APXCheckUpdateResult.APXUpdateStatus.UP_TO_DATE;
        }
        return updateResult;
    }

    @Override
    public final void migrateToVersion1dot2() {
        // Every other registered manager migrates before the version is stored. This manager is
        // skipped so it does not call itself, and null entries are ignored.
        for (Manager m : APXModuleManager.Singleton.get().getManagersList()) {
            if (m != null && !m.equals(this))
                m.migrateToVersion1dot2();
        }

        this.setLastSDKVersionUsed("1.2");
        log.info(APXVersionManager.class, "Migrated to SDK version" + this.lastSDKVersionUsed);
    }

    @Override
    public final void migrateToVersion2dot2() {
        for (Manager m : APXModuleManager.Singleton.get().getManagersList()) {
            if (m != null && !m.equals(this)) {
                m.migrateToVersion2dot2();
            }
        }

        this.setLastSDKVersionUsed("2.2.1");
        log.info(APXVersionManager.class, "Migrated to SDK version" + this.lastSDKVersionUsed);
    }

    /*
	 * PROCESSOR
	 */

    @Override
    public final void processContentUpdate() {
        // Must run after setVersion, since sdkVersion is both the first-run value and the upper
        // bound for migrations. On a first run the stored value becomes the current version, so
        // the outer check below compares that version with itself.
        this.lastSDKVersionUsed = _deserializeVersion();
        if (this.lastSDKVersionUsed == null || this.lastSDKVersionUsed.isEmpty()) {
            log.info(APXVersionManager.class, "First run of the application detected");
            this.setLastSDKVersionUsed(this.sdkVersion);
            firstRun = true;
        } else {
            firstRun = false;
            log.info(APXVersionManager.class, "Last run detected on SDK version" + this.lastSDKVersionUsed);
        }

        // Migrations run in ascending order, and each one stores its target before the next check.
        // Example: stored 1.0 with SDK 2.3 runs the 1.2 migration, stores 1.2, then runs the 2.2.1
        // migration; stored 1.5 runs only the 2.2.1 one.
        if (APXApplicationVersion.isVersionGreater(this.sdkVersion, this.lastSDKVersionUsed)) {
            if (APXApplicationVersion.isVersionGreater("1.2", this.lastSDKVersionUsed)) {
                this.migrateToVersion1dot2();
            }

            if (APXApplicationVersion.isVersionGreater("2.2.1", this.lastSDKVersionUsed)) {
                this.migrateToVersion2dot2();
            }
        }
    }

	/*
	 * SINGLETON
	 */

    final static class Singleton extends APXVersionManager {
        private static Singleton instance;

        /**
         * Created on the first call and reused afterwards; the private constructor keeps other
         * code from making more.
         */
        static Singleton get() {
            if (instance == null)
                instance = new Singleton();
            return instance;
        }

        private Singleton() {
        }
    }
}
