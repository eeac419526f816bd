package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXException;

import java.io.File;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public abstract class AbstractAPXSetupParameter {
    private String packageName;
    private String appVersion;
    private File dataFolder;
    private File tempFolder;
    private File cacheFolder;

    /** A setup parameter is made for the readers present, so they are detected first. */
    protected AbstractAPXSetupParameter() {
        APXReaderManager.Singleton.get().getManagedItemList();
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    void setDataFolder(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    void setTempFolder(File tempFolder) {
        this.tempFolder = tempFolder;
    }

    void setCacheFolder(File cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    File getDataFolder() {
        return dataFolder;
    }

    File getTempFolder() {
        return tempFolder;
    }

    File getCacheFolder() {
        return cacheFolder;
    }

    public void checkValidity() throws APXException {
        if (dataFolder == null || tempFolder == null || cacheFolder == null) {
            throw new APXException("Call setApplication before setup", APXException.APXCause.NOT_SETUP);
        }
    }
}
