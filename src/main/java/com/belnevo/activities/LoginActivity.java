/*
 * Signs a user in either with e-mail and password sent to a web service, or through a Gigya
 * Facebook login whose UID is then checked against the backend. Every web response lands in the
 * inner WSListenerImpl, whose onLoginEvveRiaID stores the login response, starts device
 * registration and chooses where to go next from the "from" launch extra. The UID check can
 * instead open sign-up with the social profile, or show a dialog that logs in with a password and
 * sets linkSocial so that the login callback then attaches the social identity. The social fields
 * are written in the Facebook onSuccess callback and read later by the listener, so they only hold
 * data after that callback has run.
 */
package com.belnevo.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaLoginCallback;
import com.gigya.android.sdk.network.GigyaError;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.belnevo.R;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.PasswordShowHideWatcherHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.main.AppProperties;
import com.belnevo.model.Account;
import com.belnevo.model.MyGigyaAccount;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends RootActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView textView;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.et_email)
    EditText etEmail;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.imgShowHidePass)
    ImageView imgShowHidePass;
    /**
     * Created in onCreate and also registered as the password field's text watcher; onClickEye
     * checks for null so a tap before setup does nothing.
     */
    private PasswordShowHideWatcherHelper passwordWatcherHelper;
    /**
     * Shown only while the Facebook flow is in progress; onError or onMobileCheckUID dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Caller's origin tag from the "from" extra. Bundle.getString with a default returns "" when
     * the key is absent or null, so the equals calls in onLoginEvveRiaID always have a non-null
     * receiver.
     */
    private String from = "";
    /**
     * Launch extras. Sign-up reuses them, creating an empty Bundle first when the activity was
     * started without extras.
     */
    private Bundle bundle = null;
    private WSHelper helperNew;
    /**
     * Social profile values copied from the Facebook account; they are later sent to the UID
     * check, passed to sign-up as extras and used when linking.
     */
    private String email, lastname, firstname, uid, uidSignature, gender;
    /**
     * Stays "" until a Facebook login succeeds; it is sent as social_provider when linking.
     */
    private String socialLoginProvider = "";
    /**
     * The link-account dialog built in onMobileCheckUID; performLinkSocialWithAccount dismisses
     * it, so linking can only follow that dialog being shown.
     */
    private Dialog dialog;
    /**
     * Set by the dialog's link button and read in onLoginEvveRiaID to decide whether to attach the
     * social account. Cleared by linking or by closing the dialog.
     */
    private boolean linkSocial = false;
    /**
     * Language code sent with every web-service call in this class.
     */
    private static final String LANGUAGE = "en";

    /**
     * Finishes without calling setResult, so a caller waiting for a result receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The password login path: connectivity check, field validation, then the request. The reply
     * arrives in impl.onLoginEvveRiaID, or in onWSError on failure. impl is assigned in onCreate,
     * which must run before this click.
     */
    @OnClick(R.id.btnSubmit)
    void onClickedSubmit() {
        if (!Helpers.checkConnectionAndShowAlert(this)) {
            return;
        }
        if (!validateFrom())
            return;
        hideKeyboard();
        helperNew = new WSHelper("EvveRiaID_Login");
        helperNew.LoginEvveRiaID(
                impl,
                etEmail.getText().toString(),
                etPassword.getText().toString(),
                LANGUAGE
        );
    }

    /**
     * The Facebook login path. Gigya first reports an intermediate load, which shows the progress
     * dialog, and then reports either success or an error.
     */
    @OnClick(R.id.llFacebookLogin)
    void onClickedFacebook() {
        if (!Helpers.checkConnectionAndShowAlert(this)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "OCID");
        FlurryHelper.sendFlurryEvent("Login_With_Facebook_Clicked", map);
        hideKeyboard();
        Gigya.getInstance(MyGigyaAccount.class).login("facebook", new HashMap<String, Object>(), new GigyaLoginCallback<MyGigyaAccount>() {
            @Override
            public void onIntermediateLoad() {
                super.onIntermediateLoad();
                Timber.d("onIntermediateLoad");
                pDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.loading), true);
                pDialog.setCancelable(false);
            }

            @Override
            public void onSuccess(final MyGigyaAccount account) {
                Timber.d(LoginActivity.class.getSimpleName(), new Gson().toJson(account));
                // A missing profile or an empty e-mail becomes "", not null, so the later
                // Strings.isNullOrEmpty checks and the sign-up extras see an empty value.
                email = (
                        account.getProfile() != null
                                && !Strings.isNullOrEmpty(account.getProfile().getEmail())
                ) ? account.getProfile().getEmail() : "";
                socialLoginProvider = "facebook";
                uid = account.getUID();
                uidSignature = account.getUIDSignature();
                // A null timestamp becomes 0, which the guard below treats as missing.
                signatureTimestamp = account.getSignatureTimestamp() == null ? 0 : account.getSignatureTimestamp();
                gender = account.getProfile().getGender();
                lastname = account.getProfile().getLastName();
                firstname = account.getProfile().getFirstName();
                // If the UID, the signature or the timestamp is missing, the backend check is
                // skipped and the flow stops here.
                if (uid.isEmpty() || Strings.isNullOrEmpty(uidSignature) || signatureTimestamp == 0) {
                    return;
                }
                // The backend answer goes to onMobileCheckUID, which picks register, link or a
                // direct login from its "results" field.
                new WSHelper("mobile_check_uid/")
                        .checkSocialLoginIDExist(
                                new LoginActivity.WSListenerImpl(LoginActivity.this),
                                false,
                                uid,
                                email,
                                uidSignature,
                                signatureTimestamp,
                                LANGUAGE
                        );
            }

            @Override
            public void onError(GigyaError error) {
                Timber.e(LoginActivity.class.getSimpleName(), "Error " + error.toString());
                if (pDialog != null)
                    pDialog.dismiss();
            }
        });
    }

    /**
     * Signature time from Gigya; 0 means none was received.
     */
    private long signatureTimestamp;

    /**
     * Opens sign-up with SIGNUP_REQUEST_CODE so that onActivityResult can forward the result. The
     * analytics path comes from "from": for example "Welcome" gives "Welcome:Login:Sign Up", and
     * an unlisted value such as "ISC" gives "ISC:Login:SignUp".
     */
    @OnClick(R.id.tvSignUp)
    void onClickedSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("from", from);
        intent.putExtras(bundle);
        startActivityForResult(intent, MyProfileActivity.SIGNUP_REQUEST_CODE);
        String from_fields = "";
        if ("Welcome".equals(from))
            from_fields = "Welcome:Login:Sign Up";
        else if ("CRMain".equals(from))
            from_fields = "Home:CRMain:Login:Sign Up";
        else if ("Profile".equals(from))
            from_fields = "Home:My Profile:CR Login:Sign Up";
        else
            from_fields = from + ":Login:SignUp";
        AdobeHelper.StartJourney("SignUp");
        AdobeHelper.AddStateActionAA("CR Sign Up", "Sign Up", from_fields, "Login");
    }

    /**
     * Also called from the forgot-password link in the link dialog. It records an analytics path
     * in the same way as sign-up, then opens the reset page inside the app.
     */
    @OnClick(R.id.txtforgot)
    void onClickedForgetPassword() {
        try {
            AdobeHelper.StartJourney("reset-password");
            String from_fields = "";
            if ("Welcome".equals(from))
                from_fields = "Welcome:Login:Forget Password";
            else if ("CRMain".equals(from))
                from_fields = "Home:CRMain:Login:Forget Password";
            else if ("Profile".equals(from))
                from_fields = "Home:My Profile:CRLogin:Forget Password";
            else
                from_fields = from + ":Login:Forget Password";
            AdobeHelper.AddStateActionAA("reset-password", "reset-password", from_fields, "Login");
            FlurryHelper.sendFlurryEvent("EvveRia ID Login Forgot Password Click", null);
            String uri = "";
            // English locales get one reset URL and every other locale gets the _ZH one.
            if (LocalizationHelper.isEnglish()) {
                uri = AppProperties.getForgetPasswordURL();
                Helpers.openInternalBrowser(this, uri);
            } else {
                uri = AppProperties.getForgetPasswordURL_ZH();
                Helpers.openInternalBrowser(this, uri);
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getApplicationContext(),
                    "No application can handle this request. Please install a webbrowser",
                    Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
    }

    /**
     * Toggles password visibility through the watcher helper, which holds both the field and the
     * eye icon.
     */
    @OnClick(R.id.btnclick)
    void onClickEye() {
        if (passwordWatcherHelper != null) passwordWatcherHelper.ShowHidePass();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AdobeHelper.StartJourney("Login");
        ButterKnife.bind(this);
        Helpers.setStatusBarTransparent(this);
        Helpers.setLightStatusBar(
                getWindow().getDecorView().findViewById(R.id.mainView),
                this,
                getResources().getColor(R.color.background_blue)
        );
        // The status bar is made transparent above, so the title bar is padded by the bar's height
        // to keep it below the system icons.
        int statusBarHeight = Helpers.getStatusBarHeight(this);
        titleBar.setPadding(0, statusBarHeight, 0, 0);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        textView.setText("");
        textView.setTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("Rowan", "back press");
                finish();
            }
        });
        // Launch extras are kept both for "from" and so that they can be forwarded to sign-up.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from", "");
        }
        // impl has to exist before any click handler runs, because submit and the link dialog pass
        // it to LoginEvveRiaID.
        impl = new LoginActivity.WSListenerImpl(this);
        passwordWatcherHelper = new PasswordShowHideWatcherHelper(etPassword, imgShowHidePass);
        etPassword.addTextChangedListener(passwordWatcherHelper);

        // Ends any existing Gigya session so that each Facebook attempt begins logged out.
        Gigya.getInstance().logout();
    }

    private boolean validateFrom() {
        String error_message = "Unable to login. Invalid e-mail or password.";
        String email = etEmail.getText().toString().replaceAll("\\s+", "");
        if (email.length() <= 0 || !Helpers.isValidEmail(email)) {
            Helpers.showCustomErrorDialog(this, getResources().getString(R.string.app_name), error_message, "Try again");
            AdobeHelper.OnJourneyError("Login", "Unable to login. Invalid e-mail or password");
            return false;
        }
        // Only emptiness is tested, so a password made only of spaces passes.
        if (etPassword.getText().length() <= 0) {
            Helpers.showCustomErrorDialog(this, getResources().getString(R.string.app_name), error_message, "Try again");
            AdobeHelper.OnJourneyError("Login", "Unable to login. Invalid e-mail or password");

            return false;
        }
        return true;
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to pass.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Takes the message from the JSON "detail" field. If that field is an array, getString returns
     * its JSON text, such as ["x","Account locked"], so the array branch runs and the last entry,
     * "Account locked", is used. A body that is not JSON, or has no "detail", throws a
     * JSONException that is caught, so errorMessage stays "" and falls through to the generic
     * message.
     */
    private void showErrorDialog(String errorResponse, String errorDetail) {
        String errorMessage = "";
        if (errorResponse != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(errorResponse);

                errorMessage = jsonObject.getString("detail");
                if (errorMessage != null && errorMessage.length() > 0) {
                    if (errorMessage.trim().startsWith("[")
                            && errorMessage.trim().endsWith("]")) {
                        jsonObject = new JSONObject(errorResponse);
                        JSONArray detail = jsonObject.getJSONArray("detail");

                        for (int i = 0; i < detail.length(); i++) {
                            // The last entry of the array wins
                            Object object = detail.get(i);
                            errorMessage = object.toString();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Matching ignores case and accepts the known server texts with or without a trailing
        // period. Each known text maps to a fixed message.
        if (errorMessage.equalsIgnoreCase("Access denied.")) {
            Helpers.showCustomErrorDialog(this, getResources().getString(R.string.EvveRia), "Unable to login. Invalid e-mail or password.", "Try again");
        } else if (errorMessage.equalsIgnoreCase("Exceeded maximum number of tries") ||
                errorMessage.equalsIgnoreCase("Exceeded maximum number of tries.")) {
            Helpers.showCustomErrorDialog(this, getResources().getString(R.string.EvveRia), "Please note that you have exceeded the " +
                            "maximum number of tries for password entry. Your account is now " +
                            "locked. To regain access to your account, you can either (1) reset your " +
                            "password or (2) wait for 1 hours before logging in to your account",
                    "Ok");
        } else if (errorMessage.equalsIgnoreCase("Account locked.") || errorMessage.equalsIgnoreCase("Account locked")) {
            Helpers.showCustomErrorDialog(this, getResources().getString(R.string.EvveRia), "Your account has been locked due to " +
                            "inactivity. To regain access to your account, please reset your " +
                            "password.",
                    "Ok");

        } else {
            // An empty message, from a null or unparsable body, is replaced by the localized
            // generic error.
            if (errorMessage.equals("")) {
                errorMessage = local.getNameLocalized("An error has occurred. Please try again.");
            }
            Helpers.showCustomErrorDialog(this, getResources().getString(R.string.EvveRia), errorMessage, "Ok");
        }
        // The journey error records the final message that was shown, which includes the replaced
        // generic text.
        AdobeHelper.OnJourneyError("Login", errorMessage);

    }

    /**
     * Runs from onLoginEvveRiaID after the link dialog's login succeeds. It reads the stored
     * account and sends an account update that adds the Facebook provider, UID and e-mail. The
     * reply goes to a new WSListenerImpl.
     */
    private void performLinkSocialWithAccount() {
        dialog.dismiss();
        linkSocial = false;
        // Reads the login response that onLoginEvveRiaID stored in Prefs just before calling
        // this method.
        Account acc = Account.getDeviceUserDetailsJSON(this, Prefs.getCommonLoginDetails());
        Timber.d("FROMLOGINCLICK", "" + linkSocial);
        helperNew = new WSHelper("EvveRiaID_Login");
        WSHelper helper = new WSHelper("device_user_details/");
        WSListener wsListener = new LoginActivity.WSListenerImpl(this);
        RequestParams pData = new RequestParams();

        // Every profile field is copied from the stored account, so the update carries the
        // existing details together with the social identity.
        pData.put("username", acc.getEmail());
        pData.put("phone_num", acc.getPhoneNum());
        pData.put("timestamp", acc.getTimestamp());
        pData.put("nationality", acc.getNationality());
        pData.put("country_code", acc.getCountryCode());
        pData.put("first_name", acc.getFirstName());
        pData.put("last_name", acc.getLastName());
        pData.put("gender", acc.getGender());
        pData.put("residential_country", acc.getResidentialCountry());
        pData.put("dob", acc.getDOB());
        pData.put("address", acc.getAddress());
        pData.put("postal_code", acc.getPostalCode());
        pData.put("consent", acc.getConsent());

        // These values come from the Facebook onSuccess that led to the link dialog.
        pData.put("social_provider", socialLoginProvider);
        pData.put("social_uid", uid);
        pData.put("social_email", email);

        helper.accountUpdate(wsListener, true, LANGUAGE, pData);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "OCID Login");
        FlurryHelper.sendFlurryEvent("Account_Link_With_Social", map);
    }

    /**
     * Sends "1" for success or "0" for failure with the login type. onLoginEvveRiaID calls it with
     * true.
     */
    private void sentLoginFlurry(boolean isSuccess) {
        HashMap<String, String> map = new HashMap<>();
        map.put("success", isSuccess ? "1" : "0");
        map.put("type", "OCID");
        FlurryHelper.sendFlurryEvent("Account_Login", map);
    }

    /**
     * Identifies the device by Settings.Secure.ANDROID_ID and the user by the stored user ID. The
     * reply goes to a new listener.
     */
    private void getCRECard() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        WSHelper helper = new WSHelper("changi-rewards-ecard/");
        WSListener wsListener = new WSListenerImpl(this);
        helper.getCRECard(wsListener, false, Prefs.getUserID(), deviceId);
    }

    /**
     * Fetches the e-card first and then registers the device for push messages using the Firebase
     * token, the user name and the saved "LOCAL" locale, which defaults to "en".
     */
    private void doDeviceRegistration(String userName) {
        getCRECard();
        WSHelper helper = new WSHelper("DEVICEREGISTER");
        WSListener wsListener = new LoginActivity.WSListenerImpl(this);
        helper.deviceRegistration(wsListener, "belnevo-android",
                MyFirebaseInstanceIdService.getRegisteredToken(), userName,
                Prefs.getPrefs().getString("LOCAL", "en"));

    }

    /**
     * Acts only on a successful sign-up. The "From" extra is read inside a try because data or its
     * extras may be null; in that case fromScreen stays "" and the activity remains open.
     * "Profile" returns RegisterWithSocial when both the social UID and the e-mail are known and
     * Register otherwise, while "ISC" returns Status=Register.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyProfileActivity.SIGNUP_REQUEST_CODE && resultCode == RESULT_OK) {
            String fromScreen = "";
            try {
                fromScreen = data.getExtras().get("From").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fromScreen.equalsIgnoreCase("Profile")) {
                Intent result = new Intent();
                if (!Strings.isNullOrEmpty(uid) && !Strings.isNullOrEmpty(email)) {
                    result.putExtra("From", "RegisterWithSocial");
                } else {
                    result.putExtra("From", "Register");
                }
                setResult(RESULT_OK, result);
                finish();
            } else if (fromScreen.equalsIgnoreCase("ISC")) {
                Intent result = new Intent();
                result.putExtra("Status", "Register");
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * Listener used for password logins from the submit button and the link dialog.
     */
    private WSListenerImpl impl;

    /**
     * Routes every web-service reply back into this activity's fields and dialogs. Each instance
     * created here is given the LoginActivity itself, which makes the (Activity) casts below hold.
     */
    private class WSListenerImpl extends WSListener {
        private final Context context;

        WSListenerImpl(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onMobileCheckUID(String response, int statusCode) {
            super.onMobileCheckUID(response, statusCode);
            Timber.i(LoginActivity.class.getSimpleName(), "" + response);
            Timber.i(LoginActivity.class.getSimpleName(), "" + statusCode);
            try {
                if (pDialog != null)
                    pDialog.dismiss();
                JSONObject obj = new JSONObject(response);
                String result = obj.optString("results", "");
                Timber.i(LoginActivity.class.getSimpleName(), "Results = " + result);
                if (result.equals("register")) {
                    Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                    // Copies the launch extras so "from" and any caller extras reach sign-up.
                    Bundle bundle = new Bundle();
                    if (LoginActivity.this.bundle != null) {
                        bundle.putAll(LoginActivity.this.bundle);
                    }
                    // Sign-up reads these keys to fill its form and to carry the Gigya signature
                    // to its own request.
                    bundle.putString("fromsocial", "fromsocial");
                    bundle.putString("provider", socialLoginProvider);
                    bundle.putString("uid", uid);
                    bundle.putString("firstname", firstname);
                    bundle.putString("lastname", lastname);
                    bundle.putString("uid_signature", uidSignature);
                    bundle.putLong("signature_timestamp", signatureTimestamp);
                    bundle.putString("gender", gender);
                    bundle.putString("email", email);
                    bundle.putString("from", from);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, MyProfileActivity.SIGNUP_REQUEST_CODE);
                } else if (result.equals("link")) {
                    // A full-width dialog with a transparent background in which the user enters
                    // the password of the existing account.
                    dialog = new Dialog(LoginActivity.this);
                    dialog.setContentView(R.layout.custom_dialog_link_social_login);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
                    final EditText etPassword = (EditText) dialog.findViewById(R.id.etPassword);
                    TextView txtforgot = (TextView) dialog.findViewById(R.id.txtforgot);
                    // Prefilled with the Facebook e-mail, which is "" if Facebook gave none.
                    etEmail.setText(email);
                    txtforgot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickedForgetPassword();
                        }
                    });
                    Button btnLink = (Button) dialog.findViewById(R.id.btnLink);
                    btnLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing happens unless both fields have text. The e-mail is copied
                            // into the main field because onLoginEvveRiaID reads the main field
                            // for the remembered e-mail and for analytics.
                            if (!etEmail.getText().toString().isEmpty() && !etPassword.getText().toString().isEmpty()) {
                                LoginActivity.this.etEmail.setText(etEmail.getText().toString());
                                helperNew = new WSHelper("EvveRiaID_Login");
                                helperNew.LoginEvveRiaID(
                                        impl,
                                        etEmail.getText().toString(),
                                        etPassword.getText().toString(),
                                        LANGUAGE
                                );
                                linkSocial = true;
                            }
                        }
                    });
                    // Closing abandons linking: it hides the keyboard, clears the flag and logs
                    // out of Gigya so the next Facebook attempt starts fresh.
                    ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            dialog.dismiss();
                            linkSocial = false;
                            Gigya.getInstance().logout();
                        }
                    });
                    // Touching outside does not dismiss the dialog, so it ends through the link or
                    // close buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // Any other result is handled as a normal login response, since the UID
                    // already belongs to an account.
                    onLoginEvveRiaID(response, statusCode);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("page", "OCID Login");
                    FlurryHelper.sendFlurryEvent("Social_Login_Success", map);
                }
            } catch (Exception e) {
                Timber.d(LoginActivity.class.getSimpleName() + ":CHECK SL ID ", "" + e);
                onLoginEvveRiaID(response, statusCode);
            }

        }

        @Override
        public void onCheckEmailExist(String response) {
            super.onCheckEmailExist(response);
            Timber.d("onCheckEmailExist", ">> " + response);
            Helpers.showCustomErrorDialog(
                    (Activity) context,
                    getString(R.string.EvveRia),
                    "This account already exists. Please log in to continue.",
                    getString(R.string.ok_button)
            );
        }

        @Override
        public void onLoginEvveRiaID(String response, int statusCode) {
            super.onLoginEvveRiaID(response, statusCode);
            Timber.d("onLoginEvveRiaID", ">> " + response);
            if (response != null) {
                Prefs.setCommonLoginDetails(response);
                SharedPreferences preferences = getSharedPreferences("isRemember", Context.MODE_PRIVATE);
                preferences.edit().putString("isRemember", etEmail.getText().toString()).apply();
                Prefs.setMyChangiOldAccData("");

                try {
                    AccountDataHandler dh = new AccountDataHandler(context);
                    // A failure while deleting local accounts is only logged, so the login goes
                    // on.
                    if (dh.getAccountCount() > 0) {
                        dh.deleteAccount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sentLoginFlurry(true);
                // Parsed back from the response just stored, which is also the copy that
                // performLinkSocialWithAccount reads.
                Account acc = Account.getDeviceUserDetailsJSON((Activity) context, Prefs.getCommonLoginDetails());
                AdobeHelper.CompleteLoginJourney(etEmail.getText().toString(), "");
                doDeviceRegistration(acc.getName());
                if (linkSocial) {
                    performLinkSocialWithAccount();
                }
                // "Profile" returns From=Login. "ISC" returns Status=NO for an inactive account
                // and Status=YES for an active account that is not linked; a linked account first
                // fetches transactions, and onGetPurchasedData then finishes. Any other origin
                // opens Home in a cleared new task.
                if (from.equals("Profile")) {
                    Intent intent = new Intent();
                    intent.putExtra("From", "Login");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (from.equals("ISC")) {
                    if (acc.isActive()) {
                        if (Prefs.isLinkedEvveRiaIDWithISC()) {
                            WSHelper helper = new WSHelper("ishopchangi-transaction-reskin-api/");
                            // The locale follows the app language, and this listener receives the
                            // reply in onGetPurchasedData.
                            helper.getISCTransaction(this, true, LocalizationHelper.isEnglish() ? "en-US" : "zh-CN", 1);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("Status", "YES");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("Status", "NO");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onGetPurchasedData(String response) {
            super.onGetPurchasedData(response);

            if (response != null) {
                Prefs.setPrefIshopLastlogin(etEmail.getText().toString());
                Prefs.setiShopOfflineData(response);
                Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent();
                intent.putExtra("Status", "LINKED");
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Both error overloads end in the same dialog, which is built from the response body.
         */
        @Override

        public void onWSError(String response, String error_code, String message, String detail) {
            super.onWSError(response, error_code, message, detail);
            showErrorDialog(response, detail);
        }

        @Override
        public void onWSError(String response, String detail) {
            super.onWSError(response, detail);
            showErrorDialog(response, detail);
        }
    }


}
