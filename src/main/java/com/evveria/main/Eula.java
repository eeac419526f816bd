/*
 * Shows a one-time agreement dialog and remembers acceptance in private preferences. show checks
 * the stored "eula.accepted" flag. When it is unset, show loads the localized HTML text through
 * readEula into the static content cache, renders it with web links in a dialog, and returns false
 * so the caller knows the dialog is pending. Accepting stores the flag and notifies the activity
 * if it implements OnEulaAgreedTo; refusing or cancelling finishes the activity.
 */
package com.evveria.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.LocalizationHelper;

import java.io.IOException;
import java.io.InputStream;

public class Eula {

    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private static final String PREFERENCES_EULA = "eula";

    private static final String ASSET_EULA = "termsandcond";

    /**
     * Cached agreement HTML shared by every call in the process; an empty value left by a failed
     * read makes the next show try the asset again.
     */
    private static String content;

    /**
     * Implemented by an activity that should continue only after the user accepts; show detects it
     * with instanceof, so activities that don't implement it get no callback.
     */
    public interface OnEulaAgreedTo {
        void onEulaAgreedTo();
    }

    /**
     * Returns true when the agreement was already accepted and false when the dialog was shown
     * instead. The user's answer arrives later through the button and cancel listeners, not
     * through this return value.
     */
    public static boolean show(final Activity activity) {


        final SharedPreferences preferences = activity.getSharedPreferences(
                PREFERENCES_EULA,
                Activity.MODE_PRIVATE);
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                    R.style.Theme_Changi_Defalut_Alert_Dialog));
            builder.setTitle(R.string.eula_title);
            // Being cancellable lets back dismiss the dialog, and the cancel listener below treats
            // that the same as refusing.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is written before the callback, so code run by
                            // onEulaAgreedTo already sees the agreement as accepted.
                            accept(preferences, activity);
                            if (activity instanceof OnEulaAgreedTo) {
                                ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                            }
                        }
                    }
            );
            builder.setNegativeButton(R.string.eula_refuse,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refuse(activity);
                        }
                    }
            );
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    refuse(activity);
                }
            });
            // Reload only when the cache is missing or empty, so text read by an earlier call is
            // reused.
            if (content == null || content.length() == 0) {
                readEula(activity);
            }
            final LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View webViewLayout = inflater.inflate(R.layout.eula, null);
            final TextView tv = (TextView) webViewLayout.findViewById(R.id.txt);
            tv.setText(Html.fromHtml(content));
            // Turns plain web addresses in the rendered text into tappable links.
            Linkify.addLinks(tv, Linkify.WEB_URLS);
            builder.setView(webViewLayout);

            builder.create().show();
            return false;
        }
        return true;
    }

    private static void accept(SharedPreferences preferences, Activity activity) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following show in the same process already returns true.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();
    }

    /**
     * Refusal closes the activity that asked and leaves the flag unset, so the dialog appears
     * again on the next show.
     */
    private static void refuse(Activity activity) {
        activity.finish();
    }

    /**
     * Fills and returns the static cache. When the flag is already set it reads nothing and
     * returns whatever is cached, which is null if nothing was loaded in this process.
     */
    public static String readEula(Activity activity) {
        final SharedPreferences p = activity.getSharedPreferences(PREFERENCES_EULA,
                Activity.MODE_PRIVATE);
        final LocalizationHelper localizationHelper = new LocalizationHelper(activity);
        if (!p.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
            try {
                // The file name comes from the localized key for termsandcond under
                // autoupdate/info/, so each language can ship its own HTML file.
                InputStream is = activity.getAssets().open("autoupdate/info/" + localizationHelper.getKeyLocalized(ASSET_EULA) + ".html");
                content = FileReadWriteHelper.getInstance().readFromFile(is);
            } catch (IOException e) {
                // An empty string rather than null keeps Html.fromHtml supplied with text, and the
                // empty check in show makes the next call retry.
                content = "";
                Log.e("FileReadError", "Can not open EULA asset file.");
            }
        }

        return content;
    }
}
