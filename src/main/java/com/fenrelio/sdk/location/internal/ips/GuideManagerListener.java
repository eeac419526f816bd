/*
 * Callbacks for NDD load success, NDD load failure and worker-thread crashes.
 */
package com.fenrelio.sdk.location.internal.ips;

public interface GuideManagerListener {

    void onNDDLoaded();

    void onNDDLoadFailure(Throwable e);

    void onError(Throwable ex);
}
