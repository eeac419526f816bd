package nz.co.rallavo.zta;

import nz.co.rallavo.shared.network.contracts.NetworkRequestProvider;

/**
 * What the engine asks of NativeRallaVoManager for its data.
 */
interface RallaVoDataListener {
    String getSessionData();

    String getUserData();

    void onUserDataChanged();

    NetworkRequestProvider getNetworkRequestProvider();
}
