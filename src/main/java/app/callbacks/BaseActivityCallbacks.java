package app.callbacks;

import android.os.Bundle;

import app.scopes.ActivityScopes;

public abstract class BaseActivityCallbacks extends BaseWidgetActivity {
    @Override
    public void onCreate(Bundle bundle) {
        // Scopes are bound before super.onCreate, so base setup runs after binding.
        ActivityScopes.bind(this, null, null, 3, null);
        super.onCreate(bundle);
    }
}
