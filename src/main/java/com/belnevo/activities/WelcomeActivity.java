/*
 * Shows the welcome screen's sign-in choices with localised labels and starts the Eula check in
 * onCreate. Each way out goes through leave(), which clears the first-launch flag, opens the next
 * screen with FLAG_ACTIVITY_CLEAR_TOP and finishes this one. Accepting the terms through
 * onEulaAgreedTo clears the same flag without leaving. The two policy links open pages in
 * WebViewActivity and keep this screen on the back stack.
 */
package com.belnevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.WebViewActivity;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.Eula;

/**
 * The first-launch screen: the terms must be accepted (Eula), then the user signs in with an EvveRia ID, with
 * Facebook (on the login screen) or goes on as a guest. Leaving this screen ends the first launch.
 */
public class WelcomeActivity extends AppCompatActivity implements Eula.OnEulaAgreedTo {

    @BindView(R.id.btn_ocid_login)
    Button btn_ocid_login;
    @BindView(R.id.txtTermsAConditions)
    TextView txtTermsAConditions;
    @BindView(R.id.txtPrivacyPolicy)
    TextView txtPrivacyPolicy;
    @BindView(R.id.txt_guest_login)
    TextView txt_guest_login;
    private LocalizationHelper local;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        local = new LocalizationHelper(this);

        btn_ocid_login.setText(local.getNameLocalized("Log in with EvveRia ID"));
        txt_guest_login.setText(local.getNameLocalized("Continue as guest"));
        // The EvveRia ID button and onClickedFacebook both lead to the same LoginActivity.
        btn_ocid_login.setOnClickListener(v -> leave(new Intent(this, LoginActivity.class)));
        txt_guest_login.setOnClickListener(v -> leave(new Intent(this, HomeActivity.class)));
        txtTermsAConditions.setOnClickListener(v -> openPage("Terms & Conditions", "termsandcond.html"));
        txtPrivacyPolicy.setOnClickListener(v -> openPage("Privacy Policy", "policy.html"));

        Eula.show(this);
    }

    @Override
    public void onEulaAgreedTo() {
        Prefs.setWelcomeFirstLaunch(false);
    }

    void onClickedFacebook() {
        leave(new Intent(this, LoginActivity.class));
    }

    private void openPage(String title, String page) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WebActivityTitle", title);
        // Only a page file name is passed, not a full URL; WebViewActivity turns it into a page.
        intent.putExtra("WebActivityURL", page);
        startActivity(intent);
    }

    private void leave(Intent next) {
        Prefs.setWelcomeFirstLaunch(false);
        // If the target activity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking another copy.
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        // Finishing means Back from the next screen does not return here.
        finish();
    }
}
