/*
 * Settings screen for push notification choices, app language and location-based promotions.
 * onCreateView checks whether the system allows notifications and, if it doesn't, hides the
 * settings block once addWidgets has built it. addWidgets fills the toggles from the stored
 * settings JSON through initData before any listener is attached, so restoring state sends
 * nothing. Each later toggle change sends the full set of toggle states to the server through
 * WSHelper, and ListenerImplementation stores the reply as the new stored settings; a language
 * reply also rewrites the locale prefs and restarts Main. The location promo toggle never goes to
 * the server and is kept through BeaconHelper instead.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.activities.TutorialActivity;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.BeaconHelper;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends RootFragment implements CompoundButton.OnCheckedChangeListener {

    private ImageButton btnTutorialImage;
    private ToggleButton btnToggleLanguage;
    private ListenerImplementation impl;
    private SharedPreferences pref;
    private FragmentManager fm;
    private ToggleButton btnToggleComfirmed, btnToggleLanded, btnToggleBoarding, btnToggleGateClosing, btnTogglePromotions,btnToggleLocaltionBasedPromo;
    private WSHelper helper;
    /**
     * Raw settings JSON last stored through Prefs, read in initData.
     */
    private String strSettingNoti = "";
    private TextView txtVersion;
    private TextView txtTitle;
    private LinearLayout LayoutSetting,layoutLocaltionBasedPromo;
    private ImageView lineLocaltionBasedPromo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        pref = Prefs.getPrefs();
        fm = getActivity().getSupportFragmentManager();
        boolean isNotificationEnable = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        Log.d("Notificaiton", "on/off >> " + isNotificationEnable + " deviceID = " + MyFirebaseInstanceIdService.getRegisteredToken());
        addWidgets(view);
        // Must follow addWidgets, which assigns LayoutSetting; the toggles are still built and
        // filled, only hidden.
        if(!isNotificationEnable) {

            showAlertsForNoti(getActivity(), local.getNameLocalized("Unable to retrieve user settings. Please ensure that push notifications have been enabled on your device."));
            LayoutSetting.setVisibility(View.GONE);
        }

        return view;
    }
    private void showAlertsForNoti(Context context, String msg) {
        // A non-Activity context or a finishing Activity can't host a dialog, so the alert is
        // dropped silently.
        if(!(context instanceof Activity) || ((Activity)context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(com.fenrelio.sdk.R.string.app_name))
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create();
        // Once shown, the dialog can only be closed with OK, as back presses and outside touches
        // are turned off.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
    private void addWidgets(View view) {

        // The screen is built whatever this connection check finds.
        Helpers.checkConnectionAndShowAlert(getActivity());
        ImageView head = (ImageView) view.findViewById(R.id.imgHeader);
        if (isTablet)
            head.setVisibility(View.GONE);

        btnTutorialImage = (ImageButton) view.findViewById(R.id.toggleTutorial);
        btnToggleLanguage = (ToggleButton) view.findViewById(R.id.toggleLanguage);
        btnToggleComfirmed = (ToggleButton) view.findViewById(R.id.toggleComfirmed);
        btnToggleLanded = (ToggleButton) view.findViewById(R.id.toggleLanded);
        btnToggleBoarding = (ToggleButton) view.findViewById(R.id.toggleBoarding);
        btnToggleGateClosing = (ToggleButton) view.findViewById(R.id.toggleGateClosing);
        btnToggleLocaltionBasedPromo = (ToggleButton) view.findViewById(R.id.toggleLocaltionBasedPromo);
        btnTogglePromotions = (ToggleButton) view.findViewById(R.id.togglePromotions);

        layoutLocaltionBasedPromo = (LinearLayout) view.findViewById(R.id.layoutLocaltionBasedPromo);
        lineLocaltionBasedPromo = (ImageView) view.findViewById(R.id.lineLocaltionBasedPromo);

        txtVersion = (TextView) view.findViewById(R.id.version);
        // The promo row starts hidden and is shown only if beacon.json parses and has at least one
        // entry in "results"; any failure, including a missing file, leaves it hidden.
        layoutLocaltionBasedPromo.setVisibility(View.GONE);
        lineLocaltionBasedPromo.setVisibility(View.GONE);
        try {
            JSONObject beaconObj = new JSONObject(FileReadWriteHelper.readAutoUpdateFile("beacon.json"));

            JSONArray arr = beaconObj.getJSONArray("results");
            if (arr.length() > 0) {
                layoutLocaltionBasedPromo.setVisibility(View.VISIBLE);
                lineLocaltionBasedPromo.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        PackageManager pm = getActivity().getPackageManager();
        String versionCode = "";
        try {
            PackageInfo pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the label reads "Version - " with nothing after it.
        txtVersion.setText("Version - " + versionCode);
        // initData runs before the listeners below are attached, so setting toggles from stored
        // data sends no requests.
        initData();
        btnToggleBoarding.setOnCheckedChangeListener(this);
        btnToggleComfirmed.setOnCheckedChangeListener(this);
        btnToggleLanded.setOnCheckedChangeListener(this);
        btnToggleGateClosing.setOnCheckedChangeListener(this);
        btnToggleLocaltionBasedPromo.setOnCheckedChangeListener(this);
        btnTogglePromotions.setOnCheckedChangeListener(this);

        btnTutorialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(getActivity().getApplicationContext(), TutorialActivity.class);
                in.putExtra("from", "all");
                // Request code 1; onActivityResult only passes the result to super.
                startActivityForResult(in, 1);

            }
        });

        btnToggleLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String local = pref.getString("LOCAL", "en");
                boolean isConnected = Helpers.checkConnection(getActivity());
                if (isConnected) {
                    local = isChecked ? "en" : "zh";
                    LocalizationHelper localHelper = new LocalizationHelper(getActivity());

                }
                // The "LOCAL" setting type is what makes the reply handler rewrite the locale
                // prefs and restart Main.
                sendSettingNotification(buttonView, "LOCAL", local);
            }
        });

        txtTitle = (TextView) view.findViewById(R.id.lblTopbar);
        txtTitle.setText(getString(R.string.action_settings));
        LayoutSetting = (LinearLayout) view.findViewById(R.id.LayoutSetting);
    }

    private void initData() {
        strSettingNoti = Prefs.getSettingNotification();
        Log.d("SettingNoti", strSettingNoti);
        // Location promo is kept on the device, so its toggle shows the stored status. With no
        // stored settings, every other toggle keeps its layout default. A missing key stops
        // parsing and leaves the later toggles unset.
        btnToggleLocaltionBasedPromo.setChecked(BeaconHelper.Utils.getLocationBaseStatus());
        // Stored JSON is read for id, locale, wants_boarding, wants_landed, wants_confirmed,
        // wants_gateclosing and consent; locale "en" checks the language toggle, anything else
        // unchecks it.
        if (strSettingNoti != null) {

            JSONObject obj = null;
            try {

                Log.d("Setting", "noti " + strSettingNoti);
                obj = new JSONObject(strSettingNoti);
                final String id = obj.getString("id");
                final String locale = obj.getString("locale");


                if (locale.equalsIgnoreCase("en")) {
                    btnToggleLanguage.setChecked(true);
                    // "Language" is stored inverted, false for English and true otherwise, the
                    // same rule the reply handler uses.
                    pref.edit().putBoolean("Language", false).apply();
                } else {
                    btnToggleLanguage.setChecked(false);
                    pref.edit().putBoolean("Language", true).apply();
                }
                pref.edit().putString("LOCAL", locale).apply();
                LocalizationHelper localHelper = new LocalizationHelper(getActivity());

                btnToggleBoarding.setChecked(obj.getBoolean("wants_boarding"));
                btnToggleLanded.setChecked(obj.getBoolean("wants_landed"));
                btnToggleComfirmed.setChecked(obj.getBoolean("wants_confirmed"));
                btnToggleGateClosing.setChecked(obj.getBoolean("wants_gateclosing"));
                btnTogglePromotions.setChecked(obj.getBoolean("consent"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The five server-backed toggles all send the same request type with the stored locale;
        // only the location promo toggle is handled on the device.
        switch (buttonView.getId()) {
            case R.id.toggleBoarding:
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleComfirmed:
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleGateClosing:
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleLanded:
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleLocaltionBasedPromo:
                // Saves the status, tells local receivers through a broadcast, and stops beacon
                // scanning on switching off; the cast requires the host activity to be Main.
                BeaconHelper.Utils.setLocationBaseStatus(isChecked);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_global_status_changed"));
                if (!isChecked)
                    ((Main) getActivity()).stopBeacon();
                break;
            case R.id.togglePromotions:
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;

            default:
                break;
        }
    }

    private void sendSettingNotification(final CompoundButton buttonView, String settingType, String local) {
        boolean isConnected = Helpers.checkConnection(getActivity());
        if (!isConnected) {

            // Revert the toggle since the change could not be sent
            if (buttonView.isChecked()) {
                // CompoundButton does not call listeners again for a setChecked made inside its
                // own callback, so this revert does not loop and sends no further request.
                buttonView.setChecked(false);
            } else {
                buttonView.setChecked(true);
            }

            Helpers.showSimpleDialogAlert(getActivity(), R.string.alert_no_connection, com.fenrelio.sdk.R.string.app_name);
            return;
        }

        // A new helper and listener are made per request and replace the fields, so only the
        // latest request's objects are kept.
        helper = new WSHelper(settingType);
        impl = new ListenerImplementation(getActivity());
        Log.d("phyo", "Check noti language = " + pref.getString("LOCAL", "en"));
        String deviceID = MyFirebaseInstanceIdService.getRegisteredToken();
        EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(getContext());
        try {
            // The promotions opt-in is pushed to EvdeNorManager on every server-bound toggle
            // change, not only the promotions one; a ValidationException is logged and the server
            // request still goes out.
            evdeNorManager.setPreference(Constant.OPT_IN_FLAG, btnTogglePromotions.isChecked());
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        // Each call sends a snapshot of all five server-backed toggles, not just the changed one,
        // and passes settingType again so the reply can be matched to the request kind.
        helper.setSettingNotification(impl, "belnevo-android", deviceID, local, btnToggleComfirmed.isChecked(), btnToggleLanded.isChecked(), btnToggleBoarding.isChecked(),
                btnToggleGateClosing.isChecked(), btnTogglePromotions.isChecked(), settingType);
    }

    class ListenerImplementation extends WSListener {
        public ListenerImplementation(Context mContext) {
            super(mContext);
        }

        @Override
        public void onSettingNotificationReceived(String type, String result) {
            Log.d("phyo", "onSettingNotificationReceived === " + result);
            super.onSettingNotificationReceived(type, result);
            // Every reply, whatever its type, becomes the stored settings that initData reads next
            // time.
            Prefs.setSettingNotification(result);
            // Only language replies go further: they set Language and LOCAL from the reply's
            // locale and then restart Main.
            if (type.equalsIgnoreCase("LOCAL")) {
                Main.SHOW_BLACK_SCREEN = false;
                JSONObject obj = null;
                try {

                    Log.d("Setting", "noti " + result);
                    obj = new JSONObject(result);
                    String locale = obj.getString("locale");

                    if (locale.equalsIgnoreCase("en")) {
                        pref.edit().putBoolean("Language", false).apply();
                    } else {
                        pref.edit().putBoolean("Language", true).apply();
                    }

                    pref.edit().putString("LOCAL", locale).apply();
                    // The reply can arrive after the fragment is detached, when getActivity
                    // returns null.
                    if (getActivity() != null) {
                        LocalizationHelper localHelper = new LocalizationHelper(getActivity());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Restart the main screen so the new language takes effect
                Main.currentPagerItem = 0;
                // With no attached activity nothing is restarted, though prefs and stored settings
                // are already updated.
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, Main.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Pops this fragment off the back stack when used as a click listener.
     */
    private class OnBackClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
