package com.belnevo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;

import java.io.IOException;

import timber.log.Timber;

/**
 * Shows the terms dialog until it is accepted once. Acceptance is kept in the private "eula"
 * preferences file, so it lasts until app data is cleared.
 */
public class Eula {
    /** The name of the EULA asset file.*/
    private static final String ASSET_EULA = "termsandcond";

    /** The name of the preferences file.*/
    private static final String PREFERENCES_EULA = "eula";

    /** The key for storing whether the EULA has been accepted in the preferences.*/
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

    /**
     * Cached across calls and across activities for the life of the process. It stays null until
     * readEula runs.
     */
    private static String content;

    /**
     * Displays the EULA if necessary.
     *
     * @param activity
     *        The Activity to finish if the user declines the EULA.
     * @return Whether the user has agreed already.
     */
    public static boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        // Once accepted, no dialog is built and the caller gets true straight away.
        if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
        	final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Changi_Defalut_Alert_Dialog));
            builder.setTitle(R.string.eula_title);
            // Cancelling counts as refusing. The cancel listener below finishes the activity, just
            // like the negative button.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    accept(preferences, activity);
                    Prefs.setWelcomeFirstLaunch(false);
                    // Acceptance is always saved. The callback only fires when the activity
                    // implements OnEulaAgreedTo.
                    if (activity instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo)activity).onEulaAgreedTo();
                    }
                }
            });
            builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refuse(activity);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    refuse(activity);
                }
            });
            // After a failed read the cache is "", so the next show tries the asset again.
            if(content == null || content.length() == 0){
            	readEula(activity);
            }
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.eula, null);
            TextView txtEULA = (TextView) v.findViewById(R.id.txt);
            txtEULA.setText(Html.fromHtml(content));
            Linkify.addLinks(txtEULA, Linkify.WEB_URLS);
            
            builder.setView(v);
            builder.create().show();
            // Returns false while the dialog is still open. The caller hears of acceptance only
            // through OnEulaAgreedTo.
            return false;
        }
        return true;
    }
    
    private static void accept(SharedPreferences preferences, Activity activity) {
        // apply() writes to disk later but updates the in-memory value at once, so a later show()
        // in this process already sees acceptance.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();
    }

    private static void refuse(Activity activity) {
        activity.finish();
    }

    /**
     * Reads the EULA from an asset file.
     *
     * @param activity
     *        The Activity from which to get the asset file.
     * @return The EULA text.
     */
    public static String readEula(Activity activity) {
    	SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
    	LocalizationHelper localizationHelper = new LocalizationHelper(activity);
    	// Once accepted, nothing is read and the cached value is returned. It is null if nothing
    	// was read earlier in this process.
    	if (!pref.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
    		try {
				// The asset path depends on the current locale's key: "autoupdate/info/" +
				// localized key + ".html".
				content = FileReadWriteHelper.getInstance().readFromFile(activity.getAssets().open("autoupdate/info/"+localizationHelper.getKeyLocalized(ASSET_EULA)+".html"));
			} catch (IOException e) {
				// On failure the dialog still opens, with empty text.
				content = "";
				Timber.d("FileReadError","Can not open EULA asset file.");
			}    	
        }
        return content;
    }

    /**
     * Simple interface for an activity to implement in order to know when user agreed to the EULA.
     */
    public interface OnEulaAgreedTo {
        /** Called when user agreed to the EULA. */
        void onEulaAgreedTo();
    }
}
