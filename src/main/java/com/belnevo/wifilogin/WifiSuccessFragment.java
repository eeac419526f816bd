/*
 * Success screen after the Wi-Fi login. On creation it picks a message from the time since the
 * screen was last shown, which is stored as a millisecond string in the default SharedPreferences,
 * and then stores the current time. The close button and back both call close, which sets a static
 * flag on SplashActivity. If this activity is the task root, close starts SplashActivity with
 * extras chosen by Prefs.getFirstTime. It then finishes the activity with a slide animation.
 */
package com.belnevo.wifilogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.activities.SplashActivity;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Prefs;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WifiSuccessFragment extends RootFragment implements View.OnClickListener{

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_EXPIRY_DATE = "EXPIRY_DATE";

    private String expiryDate;

    //views
    private Button btnClose;
    private TextView lblSuccess;

    public static WifiSuccessFragment newInstance(String expirydate) {
        WifiSuccessFragment fragment = new WifiSuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXPIRY_DATE, expirydate);
        fragment.setArguments(args);
        return fragment;
    }

    public WifiSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                expiryDate = getArguments().getString(ARG_EXPIRY_DATE);
            }
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wifi_success, container, false);
        try {
            btnClose = (Button) view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(this);
            lblSuccess = (TextView)view.findViewById(R.id.lblSuccess);
            if(getActivity() != null) {

                //check if 24hrs has passed, to show different msg
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                // The empty default marks the first showing; the label then keeps its layout text
                // and only the timestamp is written.
                String last_Show_ts = preferences.getString("WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP", "");

                if (last_Show_ts.length() > 0) {
                    // The elapsed milliseconds are turned into seconds: 90,000,000 ms becomes
                    // 90,000 s, above 86,400, so the 24-hour message is shown; exactly 86,400 s
                    // gets the default message. A stored value that is not a number throws
                    // NumberFormatException, which the catch handles, and the timestamp update
                    // below is then skipped.
                    long diff = System.currentTimeMillis() - Long.parseLong(last_Show_ts);
                    diff = TimeUnit.MILLISECONDS.toSeconds(diff);
                    if (diff > 24*60*60) {
                        //more than 24hours, set long msg, else default msg
                        Timber.d("WIFILOGIN", "[premium]show wifi login now-lastshown>24hours, show different copywriting");
                        lblSuccess.setText(getResources().getText(R.string.success_return_24hours));
                    } else {
                        Timber.d("WIFILOGIN", "[premium]show wifi login now-lastshown<=24hours, show default copywriting");
                        lblSuccess.setText(getResources().getText(R.string.success_otp_msg));
                    }

                }

                //update to sharedpref the time to show
                preferences.edit().putString("WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP", String.valueOf(System.currentTimeMillis())).apply();
            }
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {super.onPause();}

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()){
                case R.id.btnClose:
                    close();
                break;
            }
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
    }

    /**
     * Back always closes and consumes the event, so the user cannot return to the code entry
     * screen from here.
     */
    @Override
    public boolean onBackPressed() {
        Timber.d("WIFILOGIN","onBackPressed");
        close();
        return true;
    }

    private void close(){
        // The static flag is set before any navigation, so SplashActivity sees it whichever branch
        // runs.
        SplashActivity.CONNECTED_WIFI_PREMIUM = true;
        FlurryHelper.sendFlurryWIFIClose("success");
        // When this activity is the task root, finishing alone would leave the task empty, so
        // SplashActivity is started first; otherwise finish returns to the activity underneath.
        if (getActivity().isTaskRoot()) {
            Intent intentSplash = null;
            // The extras differ by branch: a "from" string when Prefs.getFirstTime() is false, and
            // a "fromsplash" boolean flag when it is true.
            if (!Prefs.getFirstTime())
            {
                intentSplash = new Intent(getActivity(), SplashActivity.class);
                intentSplash.putExtra("from", "SplashActivity.java");
            }
            else
            {
                intentSplash = new Intent();
                intentSplash.setClass(getActivity(), SplashActivity.class);
                intentSplash.putExtra("fromsplash",true);
            }

            startActivity(intentSplash);
        }
        getActivity().finish();
        // Called right after finish so the exit uses these slide animations instead of the default
        // transition.
        getActivity().overridePendingTransition(R.anim.detail_slide_up,R.anim.detail_slide_down);
    }

}
