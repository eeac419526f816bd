/*
 * Base activity that prepares localization and a transparent status bar on create, then asks a web
 * service for chatbot icon flags. The reply lands in the inner listener, which parses it into two
 * static strings that any code can read. The activity also shows full-screen tutorial dialogs
 * picked by a keyword string; tapping the button sets that tutorial's preference to false and
 * dismisses the dialog. The same listener handles settings notifications by storing the raw
 * message and, for one action, the chosen locale in shared preferences. The base context is
 * wrapped by Calligraphy.
 */
package com.belnevo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnevo.R;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RootActivity extends AppCompatActivity {
    public LocalizationHelper local;
    /**
     * Holds the application context, not the activity, so it outlives this screen.
     */
    public Context context;
    private WSListenerImpl imp;
    /**
     * Assigned in onCreate before the listener is built, so the listener's notification handler
     * can write to it.
     */
    private SharedPreferences pref;

    /**
     * Static, so one pair of values is shared by all activities. Both start at "0" and change only
     * when a chatbot status reply parses.
     */
    public static String chatbotStatusGreyOut;
    public static String chatbotStatusHide;

    static {
        chatbotStatusGreyOut = "0";
        chatbotStatusHide = "0";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        local = new LocalizationHelper(context);
        Helpers.setStatusBarTransparent(this);

        pref = Prefs.getPrefs();

        // Built before the request is sent so the reply has somewhere to go; it takes this
        // activity as its context.
        imp = new WSListenerImpl(this);

        // Get chat bot status
        String pathToWebService = "public/chatbot_icon_flag/chatbot_icon_flag.json";
        WSHelper wsHelper = new WSHelper(pathToWebService);
        // The reply is parsed by the listener's onGetChatBotStatus override.
        wsHelper.getChatBotStatus(imp);
    }

    /**
     * Shows a one- or two-page tutorial chosen by keyword. For a keyword with no case, the image
     * stays as the layout sets it and the button click does nothing.
     */
    public void showTuto(final String keyword) {
        // Root view container
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout size is not applied; the setLayout
        // call below makes the window full size instead.
        final View dialogView = inflater.inflate(R.layout.layout_tuto, null);

        // Views inside container
        final Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        final ImageView tutoImageView = (ImageView) dialogView.findViewById(R.id.tutoImageView);

        // Register in dialog to make sure that view width and height are match parent because some background image would not
        // show width height as match parent.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        // Outside taps do not close the dialog, so the button handler decides when it closes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        // Called after setContentView, so the window itself fills the screen.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Select different layout based on keyword:
        switch (keyword) {
            case "home":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_home));
                break;

            case "flight":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_flight));
                break;

            case "flight_details":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_flight_details));
                break;

            case "transport":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_transport));
                break;

            case "your_itinerary":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_delete_itinerary));
                break;

            case "customised_itinerary":
                // The button starts with the localized NEXT text, and the click handler compares
                // against that text to tell which page is showing.
                btnOk.setText(local.getNameLocalized("NEXT"));
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_ci_category));
                break;

            case "consolidated_itinerary":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_consolidated_itinerary));
                break;

            case "map_PRM":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_map));
                break;
        }

        dialog.show();

        // The keyword and views are final, so the click handler can use the same values that set
        // up the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (keyword) {
                    case "home":
                        Prefs.setPrefTutoHome(false);
                        dialog.dismiss();
                        break;

                    case "flight":
                        Prefs.setPrefTutoFlight(false);
                        dialog.dismiss();
                        break;

                    case "flight_details":
                        Prefs.setPrefTutoFlightDetails(false);
                        dialog.dismiss();
                        break;

                    case "transport":
                        Prefs.setPrefTutoTransport(false);
                        dialog.dismiss();
                        break;

                    case "your_itinerary":
                        Prefs.setPrefTutoSavedItinerary(false);
                        dialog.dismiss();
                        break;

                    case "customised_itinerary":
                        // First tap shows the second page, the next one closes the tutorial
                        if (btnOk.getText().toString().equals(local.getNameLocalized("NEXT"))) {
                            // After this, the button no longer shows NEXT, so the next tap goes to
                            // the else branch. Example: tap one shows the add-outlet image with
                            // GOT IT, tap two saves the preference and closes.
                            btnOk.setText(local.getNameLocalized("GOT IT"));
                            tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_ci_add_outlet));
                        } else {
                            Prefs.setPrefTutoCustomisedItinerary(false);
                            dialog.dismiss();
                        }
                        break;

                    case "consolidated_itinerary":
                        Prefs.setPrefTutoConsolidatedItinerary(false);
                        dialog.dismiss();
                        break;

                    case "map_PRM":
                        Prefs.setPrefTutoMapPRM(false);
                        dialog.dismiss();
                        // The location permission check runs only on API 23 and above, after the
                        // dialog is dismissed. It receives both the application context and this
                        // activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Helpers.checkLocationPermission(getApplicationContext(), RootActivity.this);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same full-screen dialog built from the long tutorial layout, handling only the home and
     * consolidated itinerary keywords. Any other keyword leaves the image unchanged and gives the
     * button no effect.
     */
    public void showLongTuto(final String keyword) {
        // Root view container
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.layout_long_tuto, null);

        // Views inside container
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        final ImageView tutoImageView = (ImageView) dialogView.findViewById(R.id.tutoImageView);

        // Register in dialog to make sure that view width and height are match parent because some background image would not
        // show width height as match parent.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Select different layout based on keyword:
        switch (keyword) {
            case "home":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_home));
                break;

            case "consolidated_itinerary":
                tutoImageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_consolidated_itinerary));
                break;
        }

        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (keyword) {
                    case "home":
                        Prefs.setPrefTutoHome(false);
                        dialog.dismiss();
                        break;

                    case "consolidated_itinerary":
                        Prefs.setPrefTutoConsolidatedItinerary(false);
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Inner, not static, so it can reach the enclosing activity's pref field and
     * getApplicationContext.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context mContext) {
            super(mContext);
        }

        @Override
        public void onGetChatBotStatus(String result) {
            // The parent's handling runs first, then the two flags are read.
            super.onGetChatBotStatus(result);
            try {
                Timber.tag("Kestrel").d("chatbot tab status >> " + result);
                // A malformed reply or a missing key throws here and is caught below. The statics
                // keep their earlier values, except that status_greyout is already updated if only
                // status_hide is missing.
                JSONObject object = new JSONObject(result);
                chatbotStatusGreyOut = object.getString("status_greyout");
                chatbotStatusHide = object.getString("status_hide");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String apiName, String errorCause) {
            // Errors are only logged, so the chatbot flags keep "0" or whatever was last parsed.
            Timber.d("Heron", " error: " + apiName);
        }

        @Override
        public void onWSError(String apiName, String info, String errorCause, String serverMessage) {
            Timber.d("Heron", " error: " + apiName);
        }

        @Override
        public void onSettingNotificationReceived(String action, String msg) {
            Timber.d("Heron", "onSettingNotificationReceived === " + msg);
            super.onSettingNotificationReceived(action, msg);
            // Stored before the action check, so the raw message is saved for every action.
            Prefs.setSettingNotification(msg);
            // Only this action triggers parsing the locale.
            if (action.equalsIgnoreCase("WS_SET_SETTING_NOTIFICATION")) {
                try {
                    Log.d("Setting", "noti " + msg);
                    JSONObject object = new JSONObject(msg);
                    String locale = object.getString("locale");
                    // The match ignores case: "en" or "EN" stores false under Language, while any
                    // other locale, such as "fr", stores true.
                    if (locale.equalsIgnoreCase("en")) {
                        pref.edit().putBoolean("Language", false).apply();
                    } else {
                        pref.edit().putBoolean("Language", true).apply();
                    }
                    // The raw locale string is also stored under LOCAL, whatever its case.
                    pref.edit().putString("LOCAL", locale).apply();
                    // The new instance is not kept; only its constructor runs, with the locale
                    // just written.
                    new LocalizationHelper(getApplicationContext());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("language", locale);
                    // Records the language change as an analytics event keyed by language.
                    FlurryHelper.sendFlurryEvent("Language change", map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
