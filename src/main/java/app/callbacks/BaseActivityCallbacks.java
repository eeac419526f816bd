/*
 * Base activity that turns on edge-to-edge drawing before the inherited onCreate runs.
 */
package app.callbacks;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;

public abstract class BaseActivityCallbacks extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
    }
}
