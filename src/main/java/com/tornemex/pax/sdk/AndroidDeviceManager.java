/*
 * Supplies the Android side of the device manager: free storage, connectivity, OS version and
 * model, zip extraction with an optional password, and server detection and switching. Detection
 * pings the configured servers on a background thread and passes the first one that answers, or
 * the failure reason, back on the main thread. Switching cancels all downloads and, if the network
 * delegate asks for it, signs in with this object as listener. A successful sign-in starts a
 * catalog refresh that also reports here, and each outcome ends in a network state set through
 * setState.
 */
package com.tornemex.pax.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

class AndroidDeviceManager extends APXDeviceManager implements APXRefreshCatalogListener, APXRegisterListener {
    final static class Singleton extends AndroidDeviceManager {
        private static final Singleton INSTANCE = new Singleton();

        static Singleton get() {
            return INSTANCE;
        }

        /**
         * The single instance is built when the Singleton class loads. It registers itself both as
         * the base class instance and as the module manager's device manager, so other code can
         * reach it through either.
         */
        private Singleton() {
            super();
            APXDeviceManager.instance = this;
            APXModuleManager.Singleton.get().deviceManager = this;
        }
    }

    @Override
    final long getAvailableMemory(String path) {
        StatFs stat = new StatFs(path);

        long availableBlocks = stat.getAvailableBlocksLong();

        long blockSize = stat.getBlockSizeLong();

        // Free bytes are the available blocks times the block size, both as long; for example,
        // 1000 blocks of 4096 bytes give 4,096,000.
        return availableBlocks * blockSize;
    }

    @Override
    final boolean isNetworkAvailable() {
        // The context is the setup parameter's application, so this reports no network until
        // setApplication has run. The cast requires the setup parameter to be an
        // APXSetupParameter.
        Context context = ((APXSetupParameter) APXManager.Singleton.get().mSetupParameter).getApplication();
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null connectivity service or null active network throws inside the try and is reported
        // as no connection. CONNECTING also counts as available.
        try {
            if (cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED || cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTING) {
                AcesLog.Singleton.get().debug(AndroidDeviceManager.class, "Internet connexion found");
                return true;
            }
            AcesLog.Singleton.get().debug(AndroidDeviceManager.class, "No internet connexion found");
            return false;
        } catch(Exception e) {
            AcesLog.Singleton.get().debug(AndroidDeviceManager.class, "No internet connexion found");
            return false;
        }

    }

    @Override
    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public final Boolean unzip(String zipFile, String location, String pass) {
        try {
            File file = new File(zipFile);

            ZipFile archive = new ZipFile(file);
            // The password is applied only to encrypted archives. Only ZipException is turned into
            // false; other exceptions reach the caller.
            if (archive.isEncrypted()) {
                archive.setPassword(pass);
            }
            archive.extractAll(location);
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public final String getDeviceModel() {
        return Build.MODEL + " (" + Build.MANUFACTURER + ")";
    }

    final private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored. The flag goes true only when the active
            // network is connected, and false only when the broadcast reports no connectivity;
            // other states, such as connecting, leave it unchanged.
            if (intent == null || intent.getExtras() == null)
                return;

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = manager.getActiveNetworkInfo();

            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                AndroidDeviceManager.this.connected = true;
                AndroidDeviceManager.this.notifyStateToAll();
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                AndroidDeviceManager.this.connected = false;
                AndroidDeviceManager.this.notifyStateToAll();
            }
        }
    }

    private final NetworkReceiver networkReceiver = new NetworkReceiver();

    @Override
    protected final void detectServersAsync() {
        // The flag is checked here and again in doInBackground. If it turns off in between, the
        // result has neither a server nor an issue, and onServerDetectionFailed receives a null
        // issue.
        if (APXConfigurationManager.Singleton.get().serverDetectionEnabled) {
            new AsyncTask<APXServer, APXServer, ServerDetectionResult>() {
                @Override
                protected final void onPostExecute(ServerDetectionResult result) {
                    if (result.server == null) {
                        onServerDetectionFailed(result.issue);
                    } else {
                        switchToServerIfNecessary(result.server);
                    }
                }

                @Override
                protected final ServerDetectionResult doInBackground(APXServer... params) {
                    APXDeviceManager manager = AndroidDeviceManager.this;
                    ServerDetectionResult result = new ServerDetectionResult();
                    if (APXConfigurationManager.Singleton.get().serverDetectionEnabled) {
                        // Servers are tried in configured order, and the loop stops at the first
                        // successful ping. With A failing and B answering, B is chosen and C is
                        // never pinged.
                        Iterator<APXServer> iterator = APXConfigurationManager.Singleton.get().servers.iterator();
                        if (manager.isNetworkAvailable()) {
                            // the first server answering the ping is selected
                            APXServer found = null;
                            while (found == null && iterator.hasNext()) {
                                APXServer candidate = iterator.next();
                                if (APXDeviceManager.pingServer(candidate)) {
                                    found = candidate;
                                }
                            }
                            result.server = found;
                            if (found == null) {
                                result.issue = APXNetworkDelegate.ServerIssue.NONE_ANSWERED;
                            }
                        } else {
                            result.issue = APXNetworkDelegate.ServerIssue.NO_NETWORK;
                        }
                    }
                    return result;
                }
            }.execute(new APXServer[0]);
        }
    }

    @Override
    protected final void processSwitchToServer(APXServer server) {
        APXManager.Singleton.get().cancelAllDownloads();
        boolean shouldRegister = false;
        Map<String, String> credentials = null;

        // Delegate exceptions are only logged. If shouldRegisterForServer throws, no sign-in
        // happens and no state is set here. If credentialsForServer throws, sign-in still starts
        // with null credentials.
        try {
            shouldRegister = this.networkDelegate.shouldRegisterForServer(server);

            if (shouldRegister)
                credentials = this.networkDelegate.credentialsForServer(server);
        } catch (Exception e) {
            AcesLog.Singleton.get().error(this.getClass(), "Exception found in network delegate", e);
        }

        if (shouldRegister) {
            try {
                APXManager.Singleton.get().signInAsync(credentials, this);
            } catch (Exception e) {
                setState(APXNetworkState.ERROR, APXNetworkDelegate.ServerIssue.REGISTER_ERROR);
            }
        }
    }

    @Override
    public void onCatalogRefresh(APXRefreshCatalogAsyncTaskResult res) {
        if (res.success) {
            try {
                setState(APXNetworkState.READY, null);
            } catch (Exception e) {
                setState(APXNetworkState.ERROR, APXNetworkDelegate.ServerIssue.LOADING_ERROR);
            }
        } else {
            setState(APXNetworkState.ERROR, APXNetworkDelegate.ServerIssue.CATALOG_ERROR);
        }
    }

    @Override
    public void onRegister(APXRegisterAsyncTaskResult res) {
        // A successful sign-in chains into a catalog refresh that reports back to
        // onCatalogRefresh. A refresh that cannot be started is reported as CATALOG_ERROR.
        if (res.success) {
            try {
                APXManager.Singleton.get().refreshCatalogAsync(this);
            } catch (Exception e) {
                setState(APXNetworkState.ERROR, APXNetworkDelegate.ServerIssue.CATALOG_ERROR);
            }
        } else {
            setState(APXNetworkState.ERROR, APXNetworkDelegate.ServerIssue.REGISTER_ERROR);
        }
    }
}
