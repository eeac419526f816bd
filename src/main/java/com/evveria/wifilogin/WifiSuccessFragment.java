/*
 * Shows the last, successful screen of the Wi-Fi login flow and leaves the flow when it is closed.
 * On view creation it reads a last-shown time from the default shared preferences and picks one of
 * two success messages, depending on whether more than 24 hours have passed. It then stores the
 * current time for the next visit. Closing, by button or by back, sets
 * Main.CONNECTED_WIFI_PREMIUM, reports "success" through FlurryHelper, and starts an entry
 * activity if this task has nothing below it. It then finishes the host with a slide animation.
 */
package com.evveria.wifilogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.activities.TutorialActivity;
import com.evveria.fragments.RootFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Prefs;

import java.util.concurrent.TimeUnit;

public class WifiSuccessFragment extends RootFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_EXPIRY_DATE = "EXPIRY_DATE";

    private String expiryDate;
    private Button btnClose;
    private TextView lblSuccess;

    public WifiSuccessFragment() {
        // required empty constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WifiSuccessFragment.
     */
    public static WifiSuccessFragment newInstance(String expiryDate) {
        WifiSuccessFragment fragment = new WifiSuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXPIRY_DATE, expiryDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                expiryDate = getArguments().getString(ARG_EXPIRY_DATE);
            }
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_wifi_success, container, false);

        try {
            btnClose = (Button) v.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(this);

            lblSuccess = (TextView) v.findViewById(R.id.lblSuccess);

            if (getActivity() != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Stored as a decimal string of epoch milliseconds; an empty value means no
                // earlier visit, and the label keeps the text from the layout.
                String lastTimeShownPremium = preferences.getString("WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP", "");
                if (lastTimeShownPremium.length() > 0) {
                    long currentTime = System.currentTimeMillis();
                    // A stored value 90,000,000 ms in the past gives 90,000 s, above 86,400, so
                    // the 24-hour message is shown; exactly 86,400 s still gets the default. A
                    // non-numeric value throws into the catch below.
                    long timeDiffSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime - Long.parseLong(lastTimeShownPremium));
                    if (timeDiffSeconds > (24 * 60 * 60)) {
                        // show wifi login now-lastshown>24hours, show different copywriting
                        Log.d("WIFILOGIN", "[premium]show wifi login now-lastshown>24hours, show different copywriting");
                        lblSuccess.setText(getResources().getText(R.string.success_return_24hours));
                    } else {
                        // show wifi login now-lastshown<=24hours, show default copywriting
                        Log.d("WIFILOGIN", "[premium]show wifi login now-lastshown<=24hours, show default copywriting");
                        lblSuccess.setText(getResources().getText(R.string.success_otp_msg));
                    }
                }
                // Written after the comparison, so this visit's own time cannot affect the message
                // it chose; apply saves without blocking.
                preferences.edit().putString("WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP", String.valueOf(System.currentTimeMillis())).apply();
            }
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnClose:
                    close();
                    break;
            }
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    /**
     * Back always closes the whole flow and consumes the press, so the user cannot return to the
     * code screen.
     */
    @Override
    public boolean onBackPressed() {
        Log.d("WIFILOGIN", "onBackPressed");
        close();
        return true;
    }

    private void close() {
        Main.CONNECTED_WIFI_PREMIUM = true;
        FlurryHelper.sendFlurryWIFIClose("success");
        // When this activity is the task root, finishing it would leave nothing behind, so an
        // entry activity is started first.
        if (getActivity().isTaskRoot()) {
            Intent intent;
            // Start the app from the beginning if the app never started
            boolean firstTime = Prefs.getFirstTime();
            // A false first-time flag opens TutorialActivity; true opens Main with the fromsplash
            // extra.
            if (firstTime == false) {
                intent = new Intent(getActivity(), TutorialActivity.class);
                intent.putExtra("from", "SplashActivity.java");
            } else {
                intent = new Intent();
                intent.setClass(getActivity(), Main.class);
                intent.putExtra("fromsplash", true);
            }
            startActivity(intent);
        }
        // Finish runs in both cases; the transition set right after it gives the slide animation
        // for this exit.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
    }
}
