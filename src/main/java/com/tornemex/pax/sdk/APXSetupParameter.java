package com.tornemex.pax.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tornemex.adr.ADRSetupParameter;
import com.tornemex.audioplayer.player.AAPSetupParameter;
import com.tornemex.pax.sdk.exceptions.APXException;
import com.tornemex.videoreader.reader.AVPSetupParameter;

import java.io.File;

/**
 * This class is used to define parameters for setup
 *
 */
public class APXSetupParameter extends AbstractAPXSetupParameter {

    private Application application;

    private boolean webItemEnabled = false;

    private ADRSetupParameter adrSetupParameter;
    private AVPSetupParameter avpSetupParameter;
    private AAPSetupParameter aapSetupParameter;

    /* TEMPORARY FILE MAX AGE */

    /**
     * Sets the maximum age of temporary files before they are deleted
     *
     * @param timeBeforeDelete maximum age of temporary files
     */
    public void setTimeBeforeDelete(long timeBeforeDelete) {
        // The value is written straight into the download manager, not stored on this object, so
        // it applies as soon as it is set.
        APXDownloadManager.Singleton.get().temporaryFileMaxAge = timeBeforeDelete;
    }

    /**
     * Application context
     *
     * @param application the application to set
     * @throws APXException error while trying to set the application
     */
    public void setApplication(Application application) throws APXException {
        this.application = application;

        // These defaults are kept when the package lookup fails.
        String packageName = "myName";
        String packageVersion = "1.0";

        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            packageVersion = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.setPackageName(packageName);
        this.setAppVersion(packageVersion);

        // The cache folder sits under the app cache directory, while data and temp sit under the
        // app data directory. The results of mkdirs are not checked.
        File cacheFolder = new File(application.getApplicationContext().getCacheDir().getPath() + "/AdaptivePax/");
        File dataFolder = new File(application.getApplicationInfo().dataDir + "/AdaptivePax/Data/");
        File tempFolder = new File(application.getApplicationInfo().dataDir + "/AdaptivePax/Temp/");


        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }

        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        this.setDataFolder(dataFolder);
        this.setTempFolder(tempFolder);
        this.setCacheFolder(cacheFolder);

        // Only detected readers receive the application. Their errors are swallowed so that one
        // reader failing does not stop the others.
        if (APXReaderManager.Singleton.get().hasReader(APXReader.APR)) {
            try {
                this.getADRSetupParameter().setApplication(application);
            } catch (Exception ignored) {
                // reader setup errors are ignored
            }
        }
        if (APXReaderManager.Singleton.get().hasReader(APXReader.AAP)) {
            try {
                this.getAAPSetupParameter().setApplication(application);
            } catch (Exception ignored) {
                // reader setup errors are ignored
            }
        }
        if (APXReaderManager.Singleton.get().hasReader(APXReader.AVP)) {
            try {
                this.getAVPSetupParameter().setApplication(application);
            } catch (Exception ignored) {
                // reader setup errors are ignored
            }
        }
    }

    /**
     * @return the application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * Constructor
     */
    private APXSetupParameter() {
        super();

        // Sub-parameters exist only for readers detected beforehand; the rest stay null, and so do
        // their getters. Reader detection must have run before construction, because hasReader
        // reads the detected list.
        if (APXReaderManager.Singleton.get().hasReader(APXReader.APR)) {
            this.adrSetupParameter = ADRSetupParameter.getNewSetupParameter();
        }
        if (APXReaderManager.Singleton.get().hasReader(APXReader.AVP)) {
            this.avpSetupParameter = AVPSetupParameter.getNewAVPSetupParameter();
        }
        if (APXReaderManager.Singleton.get().hasReader(APXReader.AAP)) {
            this.aapSetupParameter = AAPSetupParameter.getNewAAPSetupParameter();
        }

        // Starts from the download manager default until setCoverCacheSize overrides it.
        this.coverCacheSize = APXCoverDownloadManager.getDefaultCacheSize();
    }

    /**
     * @return a new APXSetupParameter to setup SDK
     */
    @Deprecated
    public static APXSetupParameter getNewOpenOpeningParameter() {
        // This is the only way to create an instance, because the constructor is private.
        return new APXSetupParameter();
    }

    /**
     * @return ADR setup parameter
     */
    public ADRSetupParameter getADRSetupParameter() {
        return adrSetupParameter;
    }

    /**
     * @return AVP setup parameter
     */
    public AVPSetupParameter getAVPSetupParameter() {
        return avpSetupParameter;
    }

    public AAPSetupParameter getAAPSetupParameter() { return aapSetupParameter; }

    /**
     * Define the number of covers to keep at once in a cache
     *
     * @param coverCacheSize number of covers to keep at once in a cache
     */
    public void setCoverCacheSize(int coverCacheSize) {
        this.coverCacheSize = coverCacheSize;
    }

    int coverCacheSize;

    /*
     * VALIDITY
     */

    /*
     * (non-Javadoc)
     * @see com.tornemex.pax.sdk.AbstractAPXSetupParameter#checkValidity()
     */
    @Override
    public void checkValidity() throws APXException {
        // Only detected readers are validated, matching the sub-parameters that were created. The
        // base checks run last.
        if (APXReaderManager.Singleton.get().hasReader(APXReader.APR))
            this.adrSetupParameter.checkValidity();
        if (APXReaderManager.Singleton.get().hasReader(APXReader.AVP))
            this.avpSetupParameter.checkValidity();
        if (APXReaderManager.Singleton.get().hasReader(APXReader.AAP))
            this.aapSetupParameter.checkValidity();
        super.checkValidity();
    }


    public boolean isWebItemEnabled() {
        return webItemEnabled;
    }

    /**
     * Only this object's flag is set; APXReaderManager keeps its own separate webItemEnabled
     * field.
     */
    public void setWebItemEnabled(boolean webItemEnabled) {
        this.webItemEnabled = webItemEnabled;
    }
}
