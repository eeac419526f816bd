/*
 * Sets a stored "uninstall offline bundle" flag whenever this receiver gets a broadcast while
 * enabled. The intent's action is not checked. Static helpers read and write the flag in private
 * shared preferences.
 */
package com.fenrelio.sdk.common.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenrelio.sdk.utils.internal.Monitor;

public class OnUpgradeReceiver extends BroadcastReceiver {
    /**
     * Static, so the switch applies to the whole process and is back to true after a restart.
     */
    private static boolean IS_ENABLED = true;
    public static final String PREFS_NAME = "prefs.onupgrade.receiver";
    public static final String KEY_SHOULD_UNINSTALL_OFFLINE_BUNDLE = "should.uninstall.offline.bundle";

    public static void setEnabled(boolean isEnabled){
        IS_ENABLED = isEnabled;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // When disabled, the broadcast is ignored and the stored flag is left unchanged.
        if(IS_ENABLED) {
            Monitor.add("[  APP  ]", "Upgraded");
            setShouldUninstallOfflineBundle(c, true);
        }
    }

    public static boolean shouldUninstallOfflineBundle(Context c){
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns false until the flag has been written.
        return prefs.getBoolean(KEY_SHOULD_UNINSTALL_OFFLINE_BUNDLE, false);
    }

    public static void setShouldUninstallOfflineBundle(Context c, boolean value){
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SHOULD_UNINSTALL_OFFLINE_BUNDLE, value);
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }
}
