package com.tornemex.pax.sdk;

import com.tornemex.pax.sdk.exceptions.APXException;

import java.io.File;

/**
 * The Class APXDeviceManager.
 */
abstract class APXDeviceManager {

    /**
     * The instance.
     */
    protected static APXDeviceManager instance = null;

    /**
     * The delegate.
     */
    protected APXNetworkDelegate networkDelegate;

    /**
     * The connected.
     */
    protected Boolean connected = null;

    /**
     * The network state.
     */
    private APXNetworkState networkState;

    /**
     * Sets the state.
     *
     * @param error
     *            the new state
     * @param issue
     *            the server issue
     */
    final void setState(APXNetworkState error, APXNetworkDelegate.ServerIssue issue) {
        // Each delegate callback has its own try, so a throwing onNetworkStateChanged still lets
        // the ERROR or READY follow-up run. Exceptions are logged and swallowed, including the
        // NullPointerException raised when init has not yet stored a delegate.
        networkState = error;
        try {
            networkDelegate.onNetworkStateChanged(networkState);
        } catch (final Exception e) {
            AcesLog.Singleton.get().error(getClass(), "Exception found in network delegate", e);
        }
        try {
            if (networkState.equals(APXNetworkState.ERROR)) {
                networkDelegate.onChangeDidFailed(issue);
            } else if (networkState.equals(APXNetworkState.READY)) {
                // READY reports whatever server the configuration holds now, so
                // switchToServerIfNecessary must set the current server before READY is reached.
                networkDelegate.onServerChanged(APXConfigurationManager.Singleton.get().currentServer);
            }
        } catch (final Exception e) {
            AcesLog.Singleton.get().error(getClass(), "Exception found in network delegate", e);
        }
    }

    /**
     * Instantiates a new aPXDevice manager.
     */
    protected APXDeviceManager() {
    }

    protected abstract void processSwitchToServer(APXServer server);

    /**
     * Inits the manager.
     *
     * @param delegate
     *            the delegate
     */
    final void init(APXNetworkDelegate delegate) {
        // The delegate is stored before detection starts, so callbacks fired by detection can find
        // it.
        networkDelegate = delegate;
        detectServersAsync();
    }

    /**
     * Detect servers asynchronously.
     */
    abstract void detectServersAsync();

    /**
     * Gets the device model.
     *
     * @return the device model
     */
    public abstract String getDeviceModel();

    /**
     * Gets the os version.
     *
     * @return the os version
     */
    public abstract String getOsVersion();

    /**
     * Unzip.
     *
     * @param file
     *            the file
     * @param destinationPath
     *            the destination path
     * @param password
     *            the password
     * @return the boolean
     */
    public abstract Boolean unzip(String file, String destinationPath, String password);

    /**
     * Gets the available memory.
     *
     * @param path
     *            path used to determine the disk holding device
     * @return the available memory
     */
    abstract long getAvailableMemory(final String path);

    /**
     * Checks if is network available.
     *
     * @return true, if is network available
     */
    abstract boolean isNetworkAvailable();

    /**
     * Switch to server if necessary.
     *
     * @param server
     *            the server
     */
    protected final void switchToServerIfNecessary(APXServer server) {
        // The server must be non-null, because equals is called on it. When it matches the current
        // server, only READY is signalled.
        if (!server.equals(APXConfigurationManager.Singleton.get().currentServer)) {
            setState(APXNetworkState.LOADING_CONTENT, null);
            try {
                networkDelegate.onServerReached(server);
            } catch (final Exception e) {
                AcesLog.Singleton.get().error(getClass(), "Exception found in network delegate", e);
            }
            // The current server is recorded before processSwitchToServer, so the subclass and any
            // later READY state see the new server.
            APXConfigurationManager.Singleton.get().setCurrentServer(server);
            processSwitchToServer(server);
        } else {
            setState(APXNetworkState.READY, null);
        }
    }

    /**
     * On server detection failed.
     *
     * @param issue
     *            the server issue
     */
    protected final void onServerDetectionFailed(APXNetworkDelegate.ServerIssue issue) {
        setState(APXNetworkState.ERROR, issue);
    }

    static boolean pingServer(APXServer server) {
        try {
            // Only an exact 200 counts as reachable. 204, 404 or any thrown exception all give
            // false.
            return new TaskPingServer(server).call().code() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Search download failure cause.
     *
     * @param mediaSize the media size
     * @param path the path
     * @return the aPX download failed cause
     */
    static APXException.APXCause searchDownloadFailureCause(Long mediaSize, String path) {
        APXException.APXCause cause = APXException.APXCause.UNKNOWN;
        File file = new File(path);
        // When the path is a file or does not exist yet, its parent directory is used for the
        // free-space query.
        if (!file.isDirectory()) {
            path = file.getParent();
        }
        // Requires instance to be set, as do the other static helpers that read it.
        if (!instance.isNetworkAvailable()) {
            cause = APXException.APXCause.NO_NETWORK;
        } else {
            try {
                java.lang.Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 " + APXConfigurationManager.Singleton.get().connectivityCheckHost);
                if (p.waitFor() != 0) {
                    cause = APXException.APXCause.NO_NETWORK;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cause == APXException.APXCause.UNKNOWN && instance.getAvailableMemory(path) < mediaSize) {
            cause = APXException.APXCause.INSUFFICIENT_SPACE;
        }
        return cause;
    }

    /**
     * Search APXRequest failure cause.
     *
     * @param code the code
     * @return the aPX request failed cause
     */
    static APXException.APXCause searchAPXRequestFailureCause(int code) {
        // A positive code is an HTTP status: 2xx gives null, 401/403 REQUIRE_REGISTRATION, 500-504
        // SERVER_ERROR, and anything else UNKNOWN. For example, 503 gives SERVER_ERROR and 418
        // gives UNKNOWN.
        if (code > 0) {
            switch (code) {
                case 200:
                case 201:
                case 202:
                    break;
                case 400:
                case 404:
                default:
                    return APXException.APXCause.UNKNOWN;
                case 401:
                case 403:
                    return APXException.APXCause.REQUIRE_REGISTRATION;
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                    return APXException.APXCause.SERVER_ERROR;
            }
        } else {
            // Zero or a negative code means no response. This reports a missing server first, then
            // a missing network, and otherwise null.
            if (APXConfigurationManager.Singleton.get().currentServer == null) {
                return APXException.APXCause.NO_SERVER_SELECTED;
            } else if (!instance.isNetworkAvailable()) {
                return APXException.APXCause.NO_NETWORK;
            }
        }
        return null;
    }

    /**
     * Get the instance.
     *
     * @return the instance
     */
    static APXDeviceManager getInstance() {
        // Null until instance is assigned.
        return instance;
    }

    /**
     * Notify state to all.
     */
    protected final void notifyStateToAll() {
        // connected starts as null. Unboxing it here throws unless it has been set first.
        if (connected) {
            detectServersAsync();
            AcesLog.Singleton.get().debug(APXDeviceManager.class, "New connection detected");
        } else {
            setState(APXNetworkState.OFFLINE, null);
            AcesLog.Singleton.get().debug(APXDeviceManager.class, "Connection lost");
        }
    }

}
