/*
 * Result callback that ignores every result code and data bundle it receives.
 */
package widget.midalix.com.widget.utility;

import android.os.Bundle;

import app.campaign.ResultCallback;

public final class NoOpResultCallback extends ResultCallback {

    @Override
    public final void onResult(int resultCode, Bundle resultData) {
    }
}
