/*
 * Shows a list dialog of attribution entries when a view is clicked, then opens the chosen entry's
 * address in a browser or starts the network statistics screen. A view click rebuilds the
 * label-to-target map, fills the label array in a fixed display order and hands both to an
 * AlertDialog whose item clicks come back to this same object. The clicked index is looked up in
 * the label array and then in the map, so both fields must come from the same view click.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.fenrelio.sdk.R;
import com.fenrelio.sdk.utils.internal.NetworkStats;

import java.util.HashMap;

public class AttributionDialogManager implements View.OnClickListener, DialogInterface.OnClickListener {

    private final Context context;
    private HashMap<String, String> attributionMap;
    private String[] attributionKeys;

    public AttributionDialogManager(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The map is rebuilt on every click, so the network stats entry appears only if statistics
        // were initialized at that moment; its value is a marker string rather than an address.
        attributionMap = new HashMap<>();
        attributionMap.put(context.getString(R.string.attribution_fenrelio), "https://vendor.example/");
        attributionMap.put(context.getString(R.string.attribution_open_source_licenses), "https://licenses.example/android/license/index.html");
        attributionMap.put(context.getString(R.string.attribution_open_streetmap), "http://www.openstreetmap.org/copyright");
        if (NetworkStats.isInitialized()) {
            attributionMap.put("Network Stats", "network_stats");
        }
        showAttributionDialog();
    }

    private void showAttributionDialog() {

        attributionKeys = attributionMap.keySet().toArray(new String[attributionMap.size()]);
        attributionKeys = new String[attributionMap.size()];

        // The display order is set here, not taken from the map's key order, so dialog item i
        // always corresponds to attributionKeys[i].
        attributionKeys[0] = context.getString(R.string.attribution_fenrelio);
        attributionKeys[1] = context.getString(R.string.attribution_open_streetmap);
        attributionKeys[2] = context.getString(R.string.attribution_open_source_licenses);
        if (NetworkStats.isInitialized()) {
            attributionKeys[3] = "Network Stats";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Fenrelio_Theme_Dialog_Attribution);
        builder.setTitle("Fenrelio Android SDK");
        builder.setAdapter(new ArrayAdapter<>(
                context,
                R.layout.mapbox_attribution_list_item,
                attributionKeys), this);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The index comes from the adapter built on attributionKeys, so it picks the label at that
        // position; the value "network_stats" selects the in-app screen and any other value is
        // opened as an address.
        String clicked = attributionMap.get(attributionKeys[i]);
        if (clicked.compareTo("network_stats") == 0) {
            launchNetworkStatsActivity();
        } else {
            showWebPage(clicked);
        }
    }

    private void showWebPage(@NonNull String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            // startActivity throws when no installed app handles ACTION_VIEW for the address, so
            // the user gets a toast instead of a crash.
            Toast.makeText(context, R.string.sp_error_no_browser, Toast.LENGTH_LONG).show();
        }
    }

    private void launchNetworkStatsActivity() {
        Intent intent = new Intent(context, NetworkStatsActivity.class);
        context.startActivity(intent);
    }
}
