/*
 * Builds the settings screen where a user turns push notification categories on or off, picks a
 * language and logs out. onCreateView binds the views and restores the switch states from the
 * stored settings JSON in initData. Only after that does it attach the change listener, so each
 * later flip of a switch sends every switch's current state, with the stored locale, through
 * WSHelper. Replies arrive in the inner WSListenerImpl, which stores the returned settings JSON
 * for the next initData and hides the progress bar. Logout runs as a chain of calls: clear
 * session, then the account logout, then local cleanup, device re-registration and back-stack
 * popping.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.android.sdk.Gigya;
import com.belnevo.R;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.model.Language;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SettingsFragment extends RootFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so it outlives this fragment and keeps the selected language across recreations; it
     * is filled once with English and Chinese and reused after that.
     */
    private static ArrayList<Language> languageList = new ArrayList<>();
    /**
     * True while a dialog opened by showLanguageDialog is showing; that dialog's dismiss listener
     * resets it to false.
     */
    private boolean isDialogShowed = false;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.toggleComfirmed)
    Switch toggleComfirmed;
    @BindView(R.id.toggleLanded)
    Switch toggleLanded;
    @BindView(R.id.togglePromotions)
    Switch togglePromotions;
    @BindView(R.id.toggleBaggageStatus)
    Switch toggleBaggageStatus;
    @BindView(R.id.toggleBoarding)
    Switch toggleBoarding;
    @BindView(R.id.toggleGateClosing)
    Switch toggleGateClosing;
    @BindView(R.id.layoutLogout)
    RelativeLayout layoutLogout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.txtVersion)
    TextView txtVersion;
    @BindView(R.id.toggleChangedFlight)
    Switch toggleChangedFlight;
    @BindView(R.id.txtLanguage)
    TextView txtLanguage;
    @BindView(R.id.layoutPersonalInterest)
    LinearLayout layoutPersonalInterest;
    @BindView(R.id.LayoutSetting)
    ScrollView LayoutSetting;

    private WSHelper helper;
    private WSListener impl;
    /**
     * Raw settings JSON that initData last read from Prefs.
     */
    private String strSettingNoti = "";

    /**
     * Language code passed to the account logout call: "en" when LocalizationHelper reports
     * English, otherwise "zh-cn", as set in onCreateView.
     */
    private String LANGUAGE = "en";
    private SharedPreferences pref;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        // Pads the title bar by the status bar height so its content sits below the status bar.
        int statusHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusHeight, 0, 0);

        setCustomToolbar(view, local.getNameLocalized("Settings").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.white));
        pref = Prefs.getPrefs();

        // When notifications are off at the system level, an alert explains why and the whole
        // settings scroll view is hidden; the rest of the setup still runs on the hidden views.
        boolean isNotiEnabled = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
        Timber.d("Notificaiton", "on/off >> " + isNotiEnabled + " deviceID = " + MyFirebaseInstanceIdService.getRegisteredToken());

        if (!isNotiEnabled) {
            showAlertsForNoti(getActivity(), local.getNameLocalized("Unable to retrieve user settings. Please ensure that push notifications have been enabled on your device."));
            LayoutSetting.setVisibility(View.GONE);
        }

        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }

        // The first creation fills the shared list. Later creations instead show the short form of
        // whichever language is marked selected, for example "ENG".
        if (languageList.size() <= 0) {
            languageList.add(new Language(getString(R.string.english), "ENG", "en"));
            languageList.add(new Language(getString(R.string.chinese), "CH", "zh"));
        } else {
            for (Language l : languageList)
                if (l.isSelected()) {
                    txtLanguage.setText(l.getShortForm());
                }
        }

        layoutLogout.setVisibility(View.GONE);

        // Tints all seven switches, including toggleChangedFlight, which is not among the switches
        // given the change listener below, so flipping it sends nothing.
        setSelectedMode(toggleComfirmed);
        setSelectedMode(toggleLanded);
        setSelectedMode(toggleBaggageStatus);
        setSelectedMode(toggleBoarding);
        setSelectedMode(toggleGateClosing);
        setSelectedMode(toggleChangedFlight);
        setSelectedMode(togglePromotions);

        // initData runs before the listeners are attached, so restoring stored states does not
        // fire onCheckedChanged.
        initData();
        toggleComfirmed.setOnCheckedChangeListener(this);
        toggleLanded.setOnCheckedChangeListener(this);
        toggleBaggageStatus.setOnCheckedChangeListener(this);
        toggleBoarding.setOnCheckedChangeListener(this);
        toggleGateClosing.setOnCheckedChangeListener(this);
        togglePromotions.setOnCheckedChangeListener(this);

        // Opens PersonalInterestFragment in the activity's frameLayout and adds it to the back
        // stack under its class name, so Back returns here.
        layoutPersonalInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInterestFragment personalInterestFragment = new PersonalInterestFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout, personalInterestFragment);
                transaction.addToBackStack(personalInterestFragment.getClass().getName());
                transaction.commit();
            }
        });

        txtLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        txtVersion.setText("2.8.8");
        return view;
    }
    // error popup when user off noti in device settings
    private void showAlertsForNoti(Context context, String message) {
        // Shows nothing when the context is not an Activity, or when the activity is already
        // finishing.
        if (context instanceof Activity) {
            if (!(((Activity) context).isFinishing())) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

                alertDialog.show();
                // These cancel settings are applied after show but still take effect: Back and
                // outside touches do not close the dialog, so only the OK button dismisses it.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    private void initData() {
        // A null value leaves every switch at its layout default and the language label unchanged.
        strSettingNoti = Prefs.getSettingNotification();
        Timber.d("SettingNoti", strSettingNoti);

        if (strSettingNoti != null) {

            try {
                Timber.d("Setting", "noti " + strSettingNoti);
                JSONObject jsonObject = new JSONObject(strSettingNoti);

                // The result is discarded, but getString throws when "id" is missing, and that
                // skips restoring everything below.
                jsonObject.getString("id");

                // Any locale other than "en" (case-insensitive), for example "zh", is shown as
                // Chinese and stores Language=true, while "en" stores false. The locale itself is
                // saved under LOCAL, and the toggle handlers send that value later.
                String locale = jsonObject.getString("locale");
                if (locale.equalsIgnoreCase("en")) {
                    txtLanguage.setText("English");
                    pref.edit().putBoolean("Language", false).apply();


                } else {
                    txtLanguage.setText("Chinese");
                    pref.edit().putBoolean("Language", true).apply();
                }

                pref.edit().putString("LOCAL", locale).apply();
                // Constructed after LOCAL is written, only for what its constructor does; the
                // instance is not kept.
                new LocalizationHelper(getActivity());

                // getBoolean throws on a missing key. Switches set before the missing key keep
                // their restored values, and the rest keep their defaults. Only
                // wants_baggagestatus is checked with has() first.
                toggleBoarding.setChecked(jsonObject.getBoolean("wants_boarding"));

                toggleLanded.setChecked(jsonObject.getBoolean("wants_landed"));

                toggleComfirmed.setChecked(jsonObject.getBoolean("wants_confirmed"));

                toggleGateClosing.setChecked(jsonObject.getBoolean("wants_gateclosing"));

                togglePromotions.setChecked(jsonObject.getBoolean("consent"));

                if (jsonObject.has("wants_baggagestatus"))
                    toggleBaggageStatus.setChecked(jsonObject.getBoolean("wants_baggagestatus"));

            } catch (JSONException e) {
                // Malformed JSON is only logged; the screen is still shown.
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The status sent with the analytics event is the new checked state as text, for example
        // "true" after the switch is turned on.
        HashMap<String, String> param = new HashMap<>();
        param.put("status", String.valueOf(buttonView.isChecked()));

        // Each of the six listened switches logs its own event name and then sends the full
        // settings, not only the changed value; any other id does nothing.
        switch (buttonView.getId()) {
            case R.id.toggleBoarding:
                FlurryHelper.sendFlurryEvent("Settings_Flight_Boarding_Status_CheckedChanged", param);
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));

                break;
            case R.id.toggleComfirmed:
                FlurryHelper.sendFlurryEvent("Settings_Flight_Confirmed_CheckedChanged", param);
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleLanded:
                FlurryHelper.sendFlurryEvent("Settings_Flight_Landed_CheckedChanged", param);
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.togglePromotions:
                FlurryHelper.sendFlurryEvent("Settings_Deals_Alert_CheckedChanged", param);
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleBaggageStatus:
                FlurryHelper.sendFlurryEvent("Settings_Flight_Baggage_Status_CheckedChanged", param);
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;
            case R.id.toggleGateClosing:
                FlurryHelper.sendFlurryEvent("Settings_Flight_Gate_Closing_CheckedChanged", param);
                sendSettingNotification(buttonView, "WS_SET_SETTING_NOTIFICATION", pref.getString("LOCAL", "en"));
                break;

        }

    }

    /**
     * Starts the logout chain here by clearing the session; WSListenerImpl.onClearSession then
     * continues with the account logout. The Gigya SDK logout runs right away, without waiting for
     * those replies.
     */
    @OnClick(R.id.btnLogout)
    void onClickLogout() {
        new WSHelper("CLEAR_SESSION").ClearSession(new WSListenerImpl(getActivity()), true);
        Gigya.getInstance().logout(); // Gigya logout
    }

    /**
     * language dialog popup
     */
    public void showLanguageDialog() {

        // A new dialog is built on every call; only the isDialogShowed flag links one call to the
        // next.
        final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View convertView = inflater.inflate(R.layout.layout_language_dialog, null);
        RadioGroup radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup);

        // Pre-checks the radio button of the selected language before the group's listener is
        // attached below, so this check does not trigger setSelected.
        for (Language l : languageList) {
            if (l.isSelected()) {
                switch (l.getTitle()) {
                    case "English":
                        radioGroup.check(R.id.rbENG);
                        break;
                    case "Chinese":
                        radioGroup.check(R.id.rbCH);
                        break;
                }
            }
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount((float) 0.5);
        dialog.setContentView(convertView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isDialogShowed = false;
            }
        });

        // shows the dialog unless one is already showing, in which case it only dismisses
        if (!isDialogShowed) {
            isDialogShowed = true;
            dialog.show();
        } else {
            isDialogShowed = false;
            dialog.dismiss();
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) convertView.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.rbENG:
                        setSelected(getString(R.string.english));
                        break;
                    case R.id.rbCH:
                        setSelected(getString(R.string.chinese));
                        break;
                }

                // Dismisses the dialog 300 ms after a choice, using a Handler on the current
                // thread's looper, so the new check stays visible briefly.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 300);

            }
        });

    }

    /**
     * method to selected language from dialog
     *
     * @param title title of the chosen language
     */
    public void setSelected(String title) {
        // Marks only the language whose title matches and clears the others. For the match, the
        // label shows its title and the settings are sent with its key, for example "zh" for
        // Chinese. A title that matches no entry clears every selection and sends nothing.
        for (Language l : languageList) {
            if (l.getTitle().equals(title)) {
                l.setSelected(true);
                txtLanguage.setText(l.getTitle());
                sendSettingNotification("WS_SET_SETTING_NOTIFICATION", l.getKey());

            } else {
                l.setSelected(false);
            }
        }
    }

    /**
     * Sends the current notification settings; without a connection the toggle is reverted.
     *
     * @param notiButton  toggle that was changed
     * @param requestName request name for the web service
     * @param locale      locale sent with the settings
     */
    private void sendSettingNotification(CompoundButton notiButton, String requestName, String locale) {
        // Shown in both branches; the offline branch hides it again, otherwise the service callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Offline, the switch is flipped back to its state before the user's change, and no
        // request is sent: if it was just turned on, isChecked is true, so it is set to false.
        if (!Helpers.checkConnection(getActivity())) {
            // detach the listener so reverting the toggle does not trigger another request
            notiButton.setOnCheckedChangeListener(null);
            if (notiButton.isChecked()) {
                notiButton.setChecked(false);
            } else {
                notiButton.setChecked(true);
            }
            // Reattaches this fragment as the listener so later changes send requests again.
            notiButton.setOnCheckedChangeListener(this);
            progressBar.setVisibility(View.GONE);
            Helpers.showSimpleDialogAlert(getActivity(), R.string.alert_no_connection, R.string.app_name);
        } else {
            helper = new WSHelper(requestName);
            impl = new WSListenerImpl(getActivity());
            Timber.d("alex", "Check noti language = " + pref.getString("LOCAL", "en"));
            String deviceToken = MyFirebaseInstanceIdService.getRegisteredToken();

            // The opt-in flag always follows the promotions switch, whichever switch changed. A
            // ValidationException is only logged, and the request is still sent.
            EvdeNorManager pushManager = EvdeNorManager.getInstance(getContext());
            try {
                pushManager.setPreference(Constant.OPT_IN_FLAG, togglePromotions.isChecked());
            } catch (ValidationException e) {
                e.printStackTrace();
            }

            // Sends all six notification states plus the device token and locale. The reply
            // reaches WSListenerImpl.onSettingNotificationReceived, which hides the progress bar.
            helper.setSettingNotification(impl, "belnevo-android", deviceToken, locale, toggleComfirmed.isChecked(), toggleLanded.isChecked(), toggleBaggageStatus.isChecked(), toggleBoarding.isChecked(), toggleGateClosing.isChecked(), togglePromotions.isChecked(), requestName);
        }
    }

    /**
     * Used for language changes. There is no connection check here, and the opt-in preference
     * follows the promotions toggle.
     */
    private void sendSettingNotification(String requestName, String locale) {
        // No progress bar is shown here, though the reply callback still hides it.
        helper = new WSHelper(requestName);
        impl = new WSListenerImpl(getContext());
        Timber.d("sam", "Check noti language = " + Prefs.getLocalization());
        String deviceToken = MyFirebaseInstanceIdService.getRegisteredToken();

        EvdeNorManager pushManager = EvdeNorManager.getInstance(getContext());
        try {
            pushManager.setPreference(Constant.OPT_IN_FLAG, togglePromotions.isChecked());
        } catch (ValidationException e) {
            e.printStackTrace();
        }

        helper.setSettingNotification(impl, "belnevo-android", deviceToken, locale, toggleComfirmed.isChecked(),
                toggleLanded.isChecked(), toggleBaggageStatus.isChecked(), toggleBoarding.isChecked(), toggleGateClosing.isChecked(), togglePromotions.isChecked(), requestName);
    }

    /**
     * Tints the thumb and track orange when checked and gray when unchecked. setThumbTintList and
     * setTrackTintList exist only from API 23 (M), so older devices keep the default look.
     */
    private void setSelectedMode(Switch toggle) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };

        int[] colors = new int[]{
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.gray_CC),
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toggle.setThumbTintList(colorStateList);
            toggle.setTrackTintList(colorStateList);
        }

    }

    /**
     * Shared failure path for every request made through WSListenerImpl. It hides the progress
     * bar, logs the profile logout event with success=0 and shows a general error alert instead of
     * msg.
     */
    private void showErrorDialog(String requestName, String msg) {
        progressBar.setVisibility(View.GONE);

        HashMap<String, String> param = new HashMap<>();
        param.put("success", "0");
        FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click", param);

        Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
    }

    /**
     * Receives the replies to every request this fragment sends. Each handler calls the base
     * implementation first, except onSettingNotificationReceived, which hides the progress bar
     * before that call.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onSettingNotificationReceived(String requestName, String response) {
            progressBar.setVisibility(View.GONE);
            Timber.d("alex", "onSettingNotificationReceived === " + response);
            super.onSettingNotificationReceived(requestName, response);
            // Stores the whole reply as the settings JSON, which initData parses the next time the
            // screen is built.
            Prefs.setSettingNotification(response);
            // Only the settings request also saves the returned locale as the app's localization;
            // a reply without "locale" is only logged.
            if (requestName.equalsIgnoreCase("WS_SET_SETTING_NOTIFICATION")) {
                try {
                    Timber.d("Setting", "noti " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    Prefs.setLocalization(jsonObject.getString("locale"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClearSession(String requestName, int responseCode) {
            super.onClearSession(requestName, responseCode);
            // Logout is a chain: the session clear finishes, then the EvveRia ID logout runs
            // with LANGUAGE.
            WSHelper logoutHelper = new WSHelper("EvveRiaID_Logout_Dev");
            // Uses LANGUAGE as set in onCreateView, "en" or "zh-cn"; this listener's
            // onLogoutEvveRiaID handles the reply.
            logoutHelper.LogoutEvveRiaID(new WSListenerImpl(getActivity()), true, LANGUAGE);
        }

        @Override
        public void onLogoutEvveRiaID(String response, int responseCode) {
            super.onLogoutEvveRiaID(response, responseCode);
            // A null response skips all local cleanup, leaving the account data and the back stack
            // as they were.
            if (response != null) {
                HashMap<String, String> param = new HashMap<>();
                param.put("success", "1");
                FlurryHelper.sendFlurryEvent("EvveRia ID Profile Logout Click", param);

                AdobeHelper.LogoutJourney(); // stop the Adobe journey on logout

                Account.clearAllAccountDetail(getActivity());

                // Registers the current device token again with the stored LOCAL (default "en")
                // after the account is cleared; the reply comes back to this listener.
                doDeviceRegistration("");

                // Pops all but one back-stack entry. With 3 entries, i runs through 1 and 2, so
                // two pops are requested and the bottom entry stays.
                int entryCount = getFragmentManager().getBackStackEntryCount();
                for (int i = 1; i < entryCount; i++) {
                    getFragmentManager().popBackStack();
                }
            }
        }

        private void doDeviceRegistration(String oldToken) {
            WSHelper helper = new WSHelper("DEVICEREGISTER");
            helper.deviceRegistration(this, "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(), oldToken, Prefs.getPrefs().getString("LOCAL", "en"));
        }

        /**
         * Both error overloads route to showErrorDialog, which shows the general message rather
         * than errorTitle or errorMessage.
         */
        @Override
        public void onWSError(String requestName, String errorCode, String errorTitle, String errorMessage) {
            super.onWSError(requestName, errorCode, errorTitle, errorMessage);
            showErrorDialog(requestName, errorMessage);
        }

        @Override
        public void onWSError(String requestName, String errorMessage) {
            super.onWSError(requestName, errorMessage);
            showErrorDialog(requestName, errorMessage);
        }
    }

}
