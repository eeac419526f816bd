/*
 * Drives a two-step progress indicator inside a given view, where each step has a big circle, a
 * small circle and a label. Marking a step active shows its big circle, hides the small one and
 * gives the label the active color. Views are looked up once in the constructor, so the passed
 * view must contain every step id. Callers compare their mode string with the two constants to
 * choose between highlighting step 2, hiding it, or hiding the indicator.
 */
package com.evveria.wifilogin;

import android.view.View;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class WifiLoginStepsHelper {

    public static final String STEPS_NORMAL_OTP = "steps_normal_otp";
    public static final String STEPS_WITHOUT_OTP = "steps_without_otp";

    private View stepView;

    private View stepsContainer;
    private TextView txtStep1BigCircle;
    private TextView txtStep1SmallCircle;
    private TextView txtStep1;
    private TextView txtStep2BigCircle;
    private TextView txtStep2SmallCircle;
    private TextView txtStep2;

    /**
     * Resolved color ints, not resource ids; callers look them up before building the helper.
     */
    private int activeTextColor;
    private int inactiveTextColor;

    public WifiLoginStepsHelper(View stepView, int activeTextColor, int inactiveTextColor) {
        this.stepView = stepView;
        stepsContainer = stepView.findViewById(R.id.stepsContainer);
        txtStep1BigCircle = (TextView) stepView.findViewById(R.id.txtStep1BigCircle);
        txtStep1SmallCircle = (TextView) stepView.findViewById(R.id.txtStep1SmallCircle);
        txtStep1 = (TextView) stepView.findViewById(R.id.txtStep1);
        txtStep2BigCircle = (TextView) stepView.findViewById(R.id.txtStep2BigCircle);
        txtStep2SmallCircle = (TextView) stepView.findViewById(R.id.txtStep2SmallCircle);
        txtStep2 = (TextView) stepView.findViewById(R.id.txtStep2);
        this.activeTextColor = activeTextColor;
        this.inactiveTextColor = inactiveTextColor;
    }

    public void showSteps() {
        stepView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole passed view, so the indicator takes no space in the layout.
     */
    public void hideSteps() {
        stepView.setVisibility(View.GONE);
    }

    public void step1Active() {
        txtStep1BigCircle.setVisibility(View.VISIBLE);
        txtStep1SmallCircle.setVisibility(View.GONE);
        txtStep1.setTextColor(activeTextColor);
    }

    public void step2Active() {
        txtStep2BigCircle.setVisibility(View.VISIBLE);
        txtStep2SmallCircle.setVisibility(View.GONE);
        txtStep2.setTextColor(activeTextColor);
    }

    /**
     * Reverses step2Active: small circle shown and the label in the inactive color.
     */
    public void step2Inactive() {
        txtStep2BigCircle.setVisibility(View.GONE);
        txtStep2SmallCircle.setVisibility(View.VISIBLE);
        txtStep2.setTextColor(inactiveTextColor);
    }

    /**
     * Unlike step2Inactive, this also hides the label, so step 2 disappears completely and only
     * step 1 remains.
     */
    public void hideStep2() {
        txtStep2BigCircle.setVisibility(View.GONE);
        txtStep2SmallCircle.setVisibility(View.GONE);
        txtStep2.setVisibility(View.GONE);
    }
}
