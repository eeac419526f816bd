/*
 * Contract to decide whether a token-and-date pair needs updating and to run that update,
 * reporting progress, completion or failure.
 */
package com.fenrelio.sdk.common;

import java.util.Date;

public interface EidUpdater {

    public interface UpdateListener {

        void onProgress(Date date);

        void onUpdateCompleted();

        void onUpdateFailed(String info);

    }

    boolean shouldUpdate(String authToken, Date eid);

    void update(String authToken, Date eid, EidUpdater.UpdateListener listener);

}
