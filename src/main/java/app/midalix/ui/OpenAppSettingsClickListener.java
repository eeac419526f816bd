/*
 * Dialog button handler that opens the system app-details settings screen for this app. It builds
 * a "package" URI from the host activity's package name and starts
 * ACTION_APPLICATION_DETAILS_SETTINGS with it, whichever button was pressed.
 */
package app.midalix.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class OpenAppSettingsClickListener implements DialogInterface.OnClickListener {

    public final ActionFragment host;

    public OpenAppSettingsClickListener(ActionFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri packageUri = new Uri.Builder().scheme("package")
                .opaquePart(host.getActivity().getPackageName()).build();
        host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                packageUri));
    }
}
