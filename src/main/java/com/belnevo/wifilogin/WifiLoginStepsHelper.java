/*
 * Switches a two-step progress indicator between states, where each step is a big circle, a small
 * circle and a label. An active step shows its big circle with the active text colour, and an
 * inactive step shows its small circle with the inactive colour. The constructor looks up every
 * view once from the given root, so that root must contain all these ids.
 */
package com.belnevo.wifilogin;

import android.view.View;
import android.widget.TextView;

import com.belnevo.R;

public class WifiLoginStepsHelper{

    /**
     * Flag values for callers; nothing in this class reads them.
     */
    public static final String STEPS_WITHOUT_OTP = "steps_without_otp";
    public static final String STEPS_NORMAL_OTP = "steps_normal_otp";

    private View stepView;
    private View stepsContainer;

    private TextView txtStep1BigCircle;
    private TextView txtStep1SmallCircle;
    private TextView txtStep1;

    private TextView txtStep2BigCircle;
    private TextView txtStep2SmallCircle;
    private TextView txtStep2;

    /**
     * Passed straight to setTextColor, so these must be resolved ARGB colour values, not resource
     * ids.
     */
    private int activeTextColor;
    private int inactiveTextColor;

    public WifiLoginStepsHelper(View stepView, int activeTextColor, int inactiveTextColor){
        this.stepView = stepView;
        stepsContainer = stepView.findViewById(R.id.stepsContainer);
        txtStep1BigCircle = (TextView)stepView.findViewById(R.id.txtStep1BigCircle);
        txtStep1SmallCircle = (TextView)stepView.findViewById(R.id.txtStep1SmallCircle);
        txtStep1 = (TextView)stepView.findViewById(R.id.txtStep1);
        txtStep2BigCircle = (TextView)stepView.findViewById(R.id.txtStep2BigCircle);
        txtStep2SmallCircle = (TextView)stepView.findViewById(R.id.txtStep2SmallCircle);
        txtStep2 = (TextView)stepView.findViewById(R.id.txtStep2);

        //colors
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = inactiveTextColor;
    }

    /**
     * showSteps and hideSteps toggle the whole root view, not stepsContainer.
     */
    public void showSteps(){
        stepView.setVisibility(View.VISIBLE);
    }

    public void hideSteps(){
        stepView.setVisibility(View.GONE);
    }

    /**
     * Step 1 has no inactive method here, so once made active it stays that way.
     */
    public void step1Active(){
        txtStep1BigCircle.setVisibility(View.VISIBLE);
        txtStep1SmallCircle.setVisibility(View.GONE);
        txtStep1.setTextColor(activeTextColor);
    }

    public void step2Active(){
        txtStep2BigCircle.setVisibility(View.VISIBLE);
        txtStep2SmallCircle.setVisibility(View.GONE);
        txtStep2.setTextColor(activeTextColor);
    }

    public void step2Inactive(){
        txtStep2BigCircle.setVisibility(View.GONE);
        txtStep2SmallCircle.setVisibility(View.VISIBLE);
        txtStep2.setTextColor(inactiveTextColor);
    }

    /**
     * This also hides the label, and step2Active and step2Inactive do not make it visible again.
     */
    public void hideStep2(){
        txtStep2BigCircle.setVisibility(View.GONE);
        txtStep2SmallCircle.setVisibility(View.GONE);
        txtStep2.setVisibility(View.GONE);
    }

}
