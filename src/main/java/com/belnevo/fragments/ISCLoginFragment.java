/*
 * Drives a login screen that signs a user in with e-mail and password or through Facebook via
 * Gigya. It then either fetches the ISC shop data or first registers and links an ISC account,
 * caches the result and leaves the screen. Password login goes straight to
 * WSHelper.LoginEvveRiaID. Facebook login first asks mobile_check_uid whether to register, link or
 * log in, and keeps the social profile in fields that the sign-up bundle, the link dialog and
 * performLinkSocialWithAccount read later. Server replies arrive in WSListenerImpl or
 * RegisterListenerImpl callbacks, and those callbacks start the next request, so the flow is a
 * chain. Errors become dialogs chosen by matching the server's detail text, and several paths pop
 * the back stack to the static TAG.
 */
package com.belnevo.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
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
import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.SignUpActivity;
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

public class ISCLoginFragment extends RootFragment {

    /**
     * Static, so it is shared by all instances and overwritten by each newInstance call. Result
     * and error paths use it as the back-stack entry to pop back to, keeping that entry because
     * the flag passed is 0.
     */
    public static String TAG = "";

    /**
     * Bound by ButterKnife.bind in onCreateView and null until then; the click handlers and
     * listener callbacks that read these fields rely on the view having been created.
     */
    @BindView(R.id.edPassword)
    EditText edPassword;

    @BindView(R.id.btnSignIn)
    Button btnSignIn;

    @BindView(R.id.txtSignUp)
    TextView txtSignUp;

    @BindView(R.id.imgShowHidePass)
    ImageView imgShowHidePass;

    @BindView(R.id.txtForgetPassword)
    TextView txtForgetPassword;

    @BindView(R.id.edEmail)
    EditText edEmail;
    /**
     * Used as the name of the WSHelper that calls callCheckLinkedSite; showErrorDialogForRegister
     * picks its link-check messages only when the endpoint it receives equals this string,
     * ignoring case.
     */
    private String CHECK_LINK = "CheckLinkSite";

    /**
     * Name given to the register WSHelper in registerISCAcc; showErrorDialogForRegister compares
     * the failing endpoint with it to choose the register messages and the failed-register
     * analytics.
     */
    private String REGISTER_ISC = "RegisterISC";

    /**
     * Sent as the language on the password login, the social UID check and the account update,
     * whatever LocalizationHelper reports. The ISC calls choose en-US or zh-CN instead, and the
     * link check en or zh-cn.
     */
    private static final String LANGUAGE = "en";

    /**
     * Social profile captured in the Facebook onSuccess callback. It stays on the fragment so that
     * later callbacks can read it after Gigya has returned: the sign-up bundle in
     * onMobileCheckUID, performLinkSocialWithAccount and onActivityResult.
     */
    private String socialLoginProvider = "";
    private String uid;
    private String uidSignature;
    private String email;
    private long signatureTimestamp;

    private WSHelper helperNew;
    /**
     * True only between the link dialog's button press and the next onLoginEvveRiaID, which then
     * calls performLinkSocialWithAccount; that method resets it so later logins don't link again.
     */
    private boolean linkSocial = false;
    /**
     * Created on the first register result and then reused, so a second register result writes the
     * same keys into the existing bundle instead of starting from an empty one.
     */
    private Bundle bundle = null;

    private String firstname;
    private String lastname;
    private String gender;

    /**
     * Shown by the Gigya onIntermediateLoad callback; dismissed on a Gigya error or when the UID
     * check replies. It is null until a Facebook login has started, hence the null checks.
     */
    private ProgressDialog pDialog;
    private PasswordShowHideWatcherHelper passwordWatcherHelper;

    private View view;
    /**
     * Link dialog built in the link branch of onMobileCheckUID. performLinkSocialWithAccount
     * dismisses it, and that method runs only after linkSocial is set, which only the dialog's own
     * button does.
     */
    private Dialog dialog;

    private String mParam1;
    private String mParam2;



    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed checks it for null
     * because it is unset outside that window.
     */
    private OnFragmentInteractionListener mListener;

    public ISCLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment and records the back stack
     * tag to return to.
     *
     * @return A new instance of fragment ISCLoginFragment.
     */
    public static ISCLoginFragment newInstance(String name) {
        ISCLoginFragment fragment = new ISCLoginFragment();
        // The name goes into the static TAG rather than into fragment arguments, so the most
        // recently created instance decides which entry every instance pops back to.
        TAG = name;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.isc_login_layout, container, false);
        // Binds the @BindView fields and @OnClick handlers to this view; the watcher setup below
        // needs edPassword and imgShowHidePass already bound.
        ButterKnife.bind(this, view);

        setCustomToolbar(view, "", ContextCompat.getColor(getContext(), R.color.background_blue));
        // The watcher holds both the password field and the eye icon; OnClickEye later toggles
        // visibility through this same instance.
        passwordWatcherHelper = new PasswordShowHideWatcherHelper(edPassword, imgShowHidePass);
        edPassword.addTextChangedListener(passwordWatcherHelper);

        // Ends any existing Gigya session each time the view is created, so a Facebook login here
        // starts with no prior session.
        Gigya.getInstance().logout();
        return view;
    }

    @OnClick(R.id.txtSignUp)
    void onClickSingUp() {

        // Plain sign-up, with from=ISC marking the origin. The result returns through
        // onActivityResult under SIGNUP_REQUEST_CODE. There, a Register status with no captured
        // social uid or email shows the activation notice.
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "ISC");
        intent.putExtras(bundle);
        startActivityForResult(intent, MyProfileActivity.SIGNUP_REQUEST_CODE);

        AdobeHelper.AddStateActionAA("SignUp", "signUp", "ISC Login/Sign Up", "Login");
    }

    @OnClick(R.id.btnFacebook)
    void onClickedFacebook() {

        // Returns before Gigya starts when there is no connection; the helper shows the alert
        // itself.
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "ISC");
        FlurryHelper.sendFlurryEvent("Login_With_Facebook_Clicked", params);

        hideKeyboard();
        // Gigya runs the Facebook flow and calls back later. onSuccess only stores the profile and
        // starts the UID check, and that check's reply picks sign-up, linking or login in
        // onMobileCheckUID.
        Gigya.getInstance(MyGigyaAccount.class).login("facebook", new HashMap(), new GigyaLoginCallback<MyGigyaAccount>() {
            @Override
            public void onIntermediateLoad() {
                super.onIntermediateLoad();
                Timber.d("onIntermediateLoad");

                // Non-cancelable spinner for the wait; it is dismissed in onError or at the start
                // of onMobileCheckUID.
                pDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), true);
                pDialog.setCancelable(false);
            }

            @Override
            public void onSuccess(MyGigyaAccount account) {
                Timber.d(ISCLoginFragment.class.getSimpleName(), new Gson().toJson(account));

                // Falls back to an empty email when the profile or its email is missing, so the
                // UID check and the later bundle receive "" rather than null.
                email = (account.getProfile() != null && !Strings.isNullOrEmpty(account.getProfile().getEmail())) ? account.getProfile().getEmail() : "";
                socialLoginProvider = "facebook";
                uid = account.getUID();
                uidSignature = account.getUIDSignature();
                // A null timestamp becomes 0, which the check below treats as missing.
                signatureTimestamp = account.getSignatureTimestamp() == null ? 0 : account.getSignatureTimestamp();
                gender = account.getProfile().getGender();
                lastname = account.getProfile().getLastName();
                firstname = account.getProfile().getFirstName();

                // The UID check runs only when uid is non-empty, a signature is present and the
                // timestamp is non-zero. For example, a timestamp of 0 skips the request, and
                // nothing further happens in this callback.
                if (!uid.isEmpty() && !Strings.isNullOrEmpty(uidSignature) && signatureTimestamp != 0) {
                    WSHelper wsHelper = new WSHelper("mobile_check_uid/");
                    wsHelper.checkSocialLoginIDExist(new WSListenerImpl(getActivity()),
                            false,
                            uid,
                            email,
                            uidSignature,
                            signatureTimestamp,
                            LANGUAGE);
                }
            }

            @Override
            public void onError(GigyaError error) {

                Timber.e(ISCLoginFragment.class.getSimpleName(), "Error " + error.toString());

                if (pDialog != null)
                    pDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.txtForgetPassword)
    void OnClickForgetPassword() {
        // Opens the reset page in the internal browser, choosing the English or the ZH URL from
        // LocalizationHelper. The link dialog's forgot link reuses it. An
        // ActivityNotFoundException only produces a toast.
        try {
            AdobeHelper.StartJourney("reset-password");
            FlurryHelper.sendFlurryEvent("EvveRia ID Login Forgot Password Click", null);
            if (LocalizationHelper.isEnglish()){
                Helpers.openInternalBrowser(getActivity(), AppProperties.getForgetPasswordURL());
            } else {
                Helpers.openInternalBrowser(getActivity(), AppProperties.getForgetPasswordURL_ZH());
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @OnClick(R.id.imgShowHidePass)
    void OnClickEye() {
        if (passwordWatcherHelper != null)
            passwordWatcherHelper.ShowHidePass();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other host fails at once with
        // a RuntimeException on attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @OnClick(R.id.btnSignIn)
    void onClickedSingIn() {

        // The keyboard is hidden first. Then the connection check and validation each return
        // early, so no request is sent without a connection or with invalid input. The reply goes
        // to onLoginEvveRiaID of a fresh WSListenerImpl.
        Helpers.hideKeyboard(getActivity(), edPassword);

        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        if (!validateFrom())
            return;

        WSHelper wsHelper = new WSHelper("EvveRiaID_Login");
        wsHelper.LoginEvveRiaID(new WSListenerImpl(getActivity()),
                edEmail.getText().toString(),
                edPassword.getText().toString(),
                LANGUAGE);
    }

    private boolean validateFrom() {

        String email = edEmail.getText().toString().replaceAll("\\s+", "");
        if (email.length() <= 0 ||
                !Helpers.isValidEmail(email) ||
                edPassword.getText().length() <= 0) {
            Helpers.showCustomErrorDialog(getActivity(),
                    getResources().getString(R.string.app_name),
                    local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                    "Try again");
            return false;
        }
        return true;
    }

    public void hideKeyboard() {

        // Only hide the keyboard when a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Handles replies on the login path. Each request gets its own instance, so the callbacks read
     * shared state from the enclosing fragment rather than from the listener.
     */
    private class WSListenerImpl extends WSListener {

        private String type = "";

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onMobileCheckUID(String result, int responseCode) {
            // Dismisses the Facebook spinner first so it closes whatever the reply is. The reply's
            // results field picks the branch. register opens sign-up with the social profile, and
            // link asks for the existing account's password. Any other value, including a missing
            // field read as "", is treated as a completed login.
            super.onMobileCheckUID(result, responseCode);
            Timber.i(ISCLoginFragment.class.getSimpleName(), result + "");
            Timber.i(ISCLoginFragment.class.getSimpleName(), responseCode + "");
            String results;
            try {
                if (pDialog != null)
                    pDialog.dismiss();

                JSONObject jObj = new JSONObject(result);
                results = jObj.optString("results", "");
                Timber.i(ISCLoginFragment.class.getSimpleName(), "Results = " + results);

                if (results.equals("register")) {

                    // The social profile goes out as extras: fromsocial, provider, uid, names,
                    // signature, timestamp, gender, email and from=ISC. The result returns to
                    // onActivityResult under SIGNUP_REQUEST_CODE.
                    Intent intent = new Intent(getContext(), SignUpActivity.class);
                    if (bundle == null)
                        bundle = new Bundle();
                    bundle.putString("fromsocial", "fromsocial");
                    bundle.putString("provider", socialLoginProvider);
                    bundle.putString("uid", uid);
                    bundle.putString("firstname", firstname);
                    bundle.putString("lastname", lastname);
                    bundle.putString("uid_signature", uidSignature);
                    bundle.putLong("signature_timestamp", signatureTimestamp);
                    bundle.putString("gender", gender);
                    bundle.putString("email", email);
                    bundle.putString("from", "ISC");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, MyProfileActivity.SIGNUP_REQUEST_CODE);
                } else if (results.equals("link")) {

                    // Link dialog: the user proves ownership of the existing account by logging in
                    // with it; the email field is prefilled from the Facebook profile.
                    dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.custom_dialog_link_social_login);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    EditText etEmail = dialog.findViewById(R.id.etEmail);
                    EditText etPassword = dialog.findViewById(R.id.etPassword);
                    TextView view = dialog.findViewById(R.id.txtforgot);
                    etEmail.setText(ISCLoginFragment.this.email);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OnClickForgetPassword();
                        }
                    });

                    Button btnLink = dialog.findViewById(R.id.btnLink);
                    btnLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Nothing is sent while either field is empty; the login reuses the
                            // password-login endpoint and the same listener type, so its reply
                            // follows the normal post-login chain.
                            if (etEmail.getText().toString().isEmpty() || etPassword.getText().toString().isEmpty()) return;
                            helperNew = new WSHelper("EvveRiaID_Login");
                            WSListenerImpl listener = new WSListenerImpl(getActivity());
                            helperNew.LoginEvveRiaID(listener, etEmail.getText().toString(), etPassword.getText().toString(),
                                    LANGUAGE);

                            // onLoginEvveRiaID reads this flag when the login response arrives
                            // and follows the login with performLinkSocialWithAccount.
                            linkSocial = true;
                        }
                    });

                    ImageButton closeButton = dialog.findViewById(R.id.btnClose);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing abandons the link. The keyboard is hidden, the dialog
                            // dismissed and the Gigya session logged out, so another Facebook
                            // login is needed to try again.
                            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            dialog.dismiss();

                            Gigya.getInstance().logout();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // Treats the check reply itself as login details. onLoginEvveRiaID stores it
                    // as the common login data and runs the normal post-login chain, and the
                    // Flurry success event is sent after that call returns.
                    onLoginEvveRiaID(result, responseCode);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("page", "ISC Login");
                    FlurryHelper.sendFlurryEvent("Social_Login_Success", params);
                }
            } catch (Exception e) {
                // Any exception, such as a result that is not a JSON object, also falls through to
                // onLoginEvveRiaID with the raw result.
                Timber.d(ISCLoginFragment.class.getSimpleName() + ":CHECK SL ID ", e + "");
                onLoginEvveRiaID(result, responseCode);
            }
        }

        @Override
        public void onLoginEvveRiaID(String result, int responseCode) {
            // Post-login chain for password and social login alike; a null result is ignored. The
            // result is saved first, because Account.getDeviceUserDetailsJSON and
            // performLinkSocialWithAccount read it back from Prefs. Next, stored account rows are
            // deleted, the card and device-registration requests start, and a pending link runs.
            // Finally the account's active flag chooses between the ISC step and the activation
            // notice.
            super.onLoginEvveRiaID(result, responseCode);
            if (result != null) {
                Timber.d("Tracer", "onLoginEvveRiaID : " + result);

                Prefs.setCommonLoginDetails(result);
                //we need to remove mychangi old account
                Prefs.setMyChangiOldAccData("");
                try {
                    // Failures while clearing the stored account are only printed, so login
                    // continues regardless.
                    AccountDataHandler accountDataHandler = new AccountDataHandler(ISCLoginFragment.this.context);
                    if (accountDataHandler.getAccountCount() > 0) {
                        accountDataHandler.deleteAccount();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

                getCRECard();
                doDeviceRegistration(account.getEmail());

                if (linkSocial)
                    performLinkSocialWithAccount();

                if (account.isActive()) {
                    // Already linked accounts fetch ISC transactions at once; others go through
                    // registerISCAcc, whose listener fetches them after registering and linking.
                    // The direct fetch replies to onGetPurchasedData below.
                    if (Prefs.isLinkedEvveRiaIDWithISC()) {
                        new WSHelper("ishopchangi-transaction-reskin-api/").getISCTransaction(new WSListenerImpl(getActivity()), true, LocalizationHelper.isEnglish() ? "en-US" : "zh-CN", 1);
                    } else {
                        registerISCAcc();
                    }
                } else {
                    // Inactive account: show the activation notice and, when the back stack has
                    // entries, pop back to the TAG entry while keeping it.
                    Helpers.showCustomErrorDialog(getActivity(), "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), getActivity().getString(R.string.ok_button));
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStack(TAG, 0);
                }

            }
        }

        @Override
        public void onGetPurchasedData(String result) {
            // Last step of the login path. It records login success, then stores the typed email
            // as the last login, the raw transaction data, and the current time in milliseconds as
            // a string. Finally it leaves the screen.
            super.onGetPurchasedData(result);
            Timber.d("Tracer isc data in isc login page ----> " + result.toString());
            sentLoginFlurry(true);
            Prefs.setPrefIshopLastlogin(edEmail.getText().toString());
            Prefs.setiShopOfflineData(result);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
            onBackPressed();
        }

        @Override
        public void onWSError(String apiError, String endpoint) {
            super.onWSError(apiError, endpoint);
            // Only a failed transaction fetch is counted as a failed login in analytics; both
            // overloads show a dialog through showErrorDialog for any endpoint.
            if (endpoint.equalsIgnoreCase("ishopchangi-transaction-reskin-api/"))
                sentLoginFlurry(false);
            showErrorDialog(apiError, endpoint);
        }

        @Override
        public void onWSError(String apiError, String endpoint, String statusCode, String errorType) {
            // Same handling as the two-argument variant; statusCode and errorType go only to the
            // superclass.
            super.onWSError(apiError, endpoint, statusCode, errorType);
            if (endpoint.equalsIgnoreCase("ishopchangi-transaction-reskin-api/"))
                sentLoginFlurry(false);
            showErrorDialog(apiError, endpoint);
        }
    }

    private void performLinkSocialWithAccount() {

        // Runs from onLoginEvveRiaID after the link dialog's login succeeded and its details were
        // saved to Prefs. The dialog is dismissed and linkSocial cleared before anything else, so
        // the next login does not link again.
        dialog.dismiss();
        linkSocial = false;

        String details = Prefs.getCommonLoginDetails();
        Account account = Account.getDeviceUserDetailsJSON(getActivity(), details);
        Timber.d("FROMLOGINCLICK", linkSocial + "");

        helperNew = new WSHelper("EvveRiaID_Login");

        WSHelper linkHelper = new WSHelper("device_user_details/");
        WSListenerImpl listener = new WSListenerImpl(getActivity());
        // Sends the stored profile unchanged to device_user_details/ as an account update, adding
        // the Facebook provider, uid and email; consent is sent as a Boolean.
        RequestParams params = new RequestParams();
        params.put("username", account.getEmail());
        params.put("phone_num", account.getPhoneNum());
        params.put("timestamp", account.getTimestamp());
        params.put("nationality", account.getNationality());
        params.put("country_code", account.getCountryCode());
        params.put("first_name", account.getFirstName());
        params.put("last_name", account.getLastName());
        params.put("gender", account.getGender());
        params.put("residential_country", account.getResidentialCountry());
        params.put("dob", account.getDOB());
        params.put("address", account.getAddress());
        params.put("postal_code", account.getPostalCode());
        params.put("consent", Boolean.valueOf(account.getConsent()));
        params.put("social_provider", socialLoginProvider);
        params.put("social_uid", uid);
        params.put("social_email", email);
        linkHelper.accountUpdate(listener, true, LANGUAGE, params);

        HashMap<String, String> paramsso = new HashMap<>();
        paramsso.put("page", "ISC Login");
        FlurryHelper.sendFlurryEvent("Account_Link_With_Social", paramsso);
    }

    private void showErrorDialog(String apiError, String endpoint) {

        // Pulls detail and error_code from a JSON error body. If the body is not JSON or lacks
        // detail, getString throws before either is set, so both stay empty. A detail holding a
        // JSON array ends as its last element: for ["A","B"] the loop leaves "B".
        Timber.d("Tracer : show error dialog from " + endpoint);
        String detail = "";
        String errorCode = "";

        if (apiError != null) {
            try {
                JSONObject jObj = new JSONObject(apiError);

                //decode detail
                detail = jObj.getString("detail");
                if (detail != null && detail.length() > 0) {
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray jsonArray = jObj.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            detail = jsonArray.get(i).toString();
                        }
                    }
                }

                if (jObj.has("error_code")) {
                    errorCode = jObj.optString("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A failed transaction fetch shows the generic message and pops back to TAG; other
        // endpoints map known detail texts to localized messages.
        if (endpoint.equalsIgnoreCase("ishopchangi-transaction-reskin-api/")) {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, errorCode, local);
            if (getFragmentManager().getBackStackEntryCount() > 0)
                getFragmentManager().popBackStack(TAG, 0);
        } else {
            // Comparisons ignore case, and the tries and locked texts match with or without a
            // final period; any other detail, including an empty one, gets the generic dialog.
            if (detail.equalsIgnoreCase("Access denied.")) {
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                        local.getNameLocalized("Unable to login. Invalid e-mail or password."), errorCode,
                        local.getNameLocalized("Try again"));
            } else if (detail.equalsIgnoreCase("Exceeded maximum number of tries") || detail.equalsIgnoreCase("Exceeded maximum number of tries.")) {
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(),
                        getResources().getString(R.string.EvveRia),
                        local.getNameLocalized("Please note that you have exceeded the maximum number of tries for password entry. Your account is now locked. To regain access to your account, you can either (1) reset your password or (2) wait for 1 hours before logging in to your account"),
                        errorCode,
                        local.getNameLocalized("Ok"));
            } else if (detail.equalsIgnoreCase("Account locked.") || detail.equalsIgnoreCase("Account locked")) {
                Helpers.showCustomMsgWithCodeErrorDialog(getActivity(),
                        getResources().getString(R.string.EvveRia),
                        local.getNameLocalized("Your account has been locked due to inactivity. To regain access to your account, please reset your password."),
                        errorCode,
                        local.getNameLocalized("Ok"));
            } else
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, errorCode, local);
        }
    }

    private void checkAccountLinked(String email) {
    }

    private void sentLoginFlurry(boolean result) {
        // Reports the login result for page ISC. Only a success also completes the Adobe login
        // journey, using the email from the stored login details, which must be saved by then.
        FlurryHelper.sentLoginFlurry(result, "ISC");
        if (result) {
            Account account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            AdobeHelper.CompleteLoginJourney(account.getEmail(), "");
        }
    }

    private void doDeviceRegistration(String email) {
        // Registers the push token with the account email; the locale comes from the LOCAL
        // preference and defaults to en.
        WSHelper wsHelper = new WSHelper("DEVICEREGISTER");
        String token = MyFirebaseInstanceIdService.getRegisteredToken();
        wsHelper.deviceRegistration(new WSListenerImpl(getActivity()), "belnevo-android", token, email, Prefs.getPrefs().getString("LOCAL", "en"));
    }

    private void getCRECard() {
        // Requests the card with the stored user id and the device's ANDROID_ID.
        WSHelper wsHelper = new WSHelper("changi-rewards-ecard/");
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        wsHelper.getCRECard(new WSListenerImpl(getActivity()), false, Prefs.getUserID(), android_id);
    }

    private void registerISCAcc() {
        // Registers an ISC account from the stored login details and returns at once when none are
        // stored. A JSONException while filling param is only logged, and the request is still
        // sent with whatever fields were set. The reply goes to a RegisterListenerImpl, which
        // continues with linking and the transaction fetch.
        if (Prefs.getCommonLoginDetails().equals(""))
            return;
        JSONObject param = new JSONObject();
        try {
            Account accObj = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            param.put("email", accObj.getEmail());
            param.put("title", "");
            param.put("first_name", accObj.getFirstName());
            param.put("last_name", accObj.getLastName());
            param.put("newsletter", "0");
            param.put("language", LocalizationHelper.isEnglish() ? "en-US" : "zh-CN");
            // The stored date of birth goes through Helpers.formateDateFromstring with the two
            // patterns shown before it is sent.
            param.put("dob", Helpers.formateDateFromstring("yyyy-mm-dd", "mm/dd/yyyy", accObj.getDOB()));
            param.put("country", accObj.getResidentialCountry());
            param.put("one_changi_id", accObj.getId());
            param.put("one_changi_username", accObj.getName());
            Timber.d("Tracer", "ISC register json obj : " + param.toString());
        } catch (JSONException e) {
            Timber.w(WSHelper.class.getName(), e);
        }
        // The saved failed-post JSON is cleared before each register attempt.
        Prefs.setISCRegisterPostFailJSON("");
        RegisterListenerImpl rl = new RegisterListenerImpl(getActivity());
        WSHelper register = new WSHelper(REGISTER_ISC);
        register.registerIShopChangi(rl, param);
    }

    /**
     * One instance carries the whole register chain. Each step passes this listener to the next
     * WSHelper call, so emailToLink, set on register success, is still present when the later
     * callbacks store it.
     */
    private class RegisterListenerImpl extends WSListener {

        private String emailToLink = "";
        public RegisterListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onRegisterIShopChangi(String apiError, int code) {
            super.onRegisterIShopChangi(apiError, code);
            // Register success: analytics first, then the stored account's email becomes
            // emailToLink, and the link check is asked to link by email in en or zh-cn.
            FlurryHelper.sentRegisterFlurry(true, "ISC");
            Account accObj = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            emailToLink = accObj.getEmail();

            AdobeHelper.CompleteSignUpJourney(emailToLink, accObj.getDOB(),
                    accObj.getResidentialCountry(), accObj.getPostalCode());

            Timber.d("Tracer", "isc register success and linking email : " + emailToLink);
            String lang = (LocalizationHelper.isEnglish()) ? "en" : "zh-cn";
            WSHelper linkHelper = new WSHelper(CHECK_LINK);
            linkHelper.callCheckLinkedSite(this, emailToLink, "email", lang);
        }

        @Override
        public void onCheckLinkSite(String apiError, int code) {
            super.onCheckLinkSite(apiError, code);
            // A null reply ends the chain here; otherwise the email is saved as the ISC account
            // and fresh user details are requested with this listener.
            if (apiError != null) {
                Timber.d("Tracer", "Account is successfully linked to email - " + emailToLink);
                Prefs.setPrefsIshopAccount(emailToLink);
                CheckUserDetails();
            }
        }

        private void CheckUserDetails() {
            String lang = (LocalizationHelper.isEnglish())? "en": "zh-cn";
            new WSHelper("device_user_details/").getDeviceUserDetails(this, true, lang);
        }

        @Override
        public void onDeviceUserDetailsReceived(String result) {
            super.onDeviceUserDetailsReceived(result);
            // Refreshed details replace the stored login data before the transaction fetch, which
            // returns to onGetPurchasedData below.
            if (result != null) {
                Prefs.setCommonLoginDetails(result);
                Account.getDeviceUserDetailsJSON(getActivity(), result);
                new WSHelper("ishopchangi-transaction-reskin-api/").getISCTransaction(this, true, LocalizationHelper.isEnglish() ? "en-US" : "zh-CN", 1);
            }
        }

        @Override
        public void onGetPurchasedData(String result) {
            super.onGetPurchasedData(result);
            Timber.d("Tracer isc email ----> " + emailToLink);
            Timber.d("Tracer ISC transaction result ----> " + result.toString());
            // Same caching as the login listener's handler, except that the last-login email
            // stored is emailToLink rather than the typed email.
            Prefs.setPrefIshopLastlogin(emailToLink);
            Prefs.setiShopOfflineData(result);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
            onBackPressed();
        }

        @Override
        public void onWSError(String apiError, String endpoint) {
            // Both error variants go to showErrorDialogForRegister, which picks messages by
            // endpoint.
            super.onWSError(apiError, endpoint);
            showErrorDialogForRegister(apiError, endpoint);
        }

        @Override
        public void onWSError(String apiError, String endpoint, String statusCode, String errorType) {
            super.onWSError(apiError, endpoint, statusCode, errorType);
            showErrorDialogForRegister(apiError, endpoint);
        }
    }

    private void showErrorDialogForRegister(String apiError, String endpoint) {

        // Parses detail and error_code as showErrorDialog does: empty when absent, last element
        // for an array. The link-check and register endpoints map known texts to fixed messages,
        // also reported as Adobe journey errors under Login or SignUp. A transaction failure pops
        // back to TAG, and anything else gets the standard dialog.
        String detail = "";
        String errorCode = "";
        if (apiError != null) {
            try {
                JSONObject jObj = new JSONObject(apiError);

                //decode detail
                detail = jObj.getString("detail");
                if (detail != null && detail.length() > 0) {
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray jsonArray = jObj.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            detail = jsonArray.get(i).toString();
                        }
                    }
                }

                if (jObj.has("error_code")) {
                    errorCode = jObj.optString("error_code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String msg = "";
        if (CHECK_LINK.equalsIgnoreCase(endpoint)) {
            // Matching here is exact and case-sensitive, unlike showErrorDialog; variants with and
            // without a final period are listed as separate cases.
            switch (detail) {
                case "Email not found.":
                    msg = "Unable to login. Invalid e-mail or password.";
                    Helpers.showCustomErrorDialog(getActivity(),
                            getResources().getString(R.string.EvveRia),
                            local.getNameLocalized(msg),
                            getResources().getString(R.string.ok_button));
                    break;
                case "iShopChangi account has already been linked":
                case "iShopChangi account has already been linked.":
                    msg = detail;
                    Helpers.showCustomErrorDialog(getActivity(),
                            getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."),
                            getResources().getString(R.string.ok_button));
                    break;
                case "EvveRiaID has already been linked to iShopChangi account":
                    msg = "EvveRia ID has already been linked to iShopChangi account.";
                    Helpers.showCustomErrorDialog(getActivity(),
                            getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("EvveRia ID has already been linked to iShopChangi account."),
                            getResources().getString(R.string.ok_button));
                    break;
                default:
                    msg = detail;
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), msg, errorCode, local);
                    break;
            }
            AdobeHelper.OnJourneyError("Login", msg);
        } else if (endpoint.equalsIgnoreCase(REGISTER_ISC)){
            FlurryHelper.sentRegisterFlurry(false, "ISC");
            // Register failures also send a failed-register Flurry event. The server detail is
            // never shown: each case picks a fixed message, so MEMBER ALREADY EXISTS becomes the
            // prompt to log in and unknown texts get the generic retry message.
            switch (detail) {
                case "unexpected error":
                    msg = "Unable to register.";
                    break;
                case "The email address you have entered is already in use":
                case "The email address you have entered is already in use.":
                    msg = "The email address you have entered has already been used. Please use an alternative email address.";
                    break;
                case "MEMBER ALREADY EXISTS":
                    msg = "This account already exists. Please log in to continue.";
                    break;
                default:
                    msg = "An error has occurred. Please try again.";
                    break;
            }
            AdobeHelper.OnJourneyError("SignUp", msg);
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                    local.getNameLocalized(msg), errorCode, local.getNameLocalized("Ok"));
        } else if (endpoint.equalsIgnoreCase("ishopchangi-transaction-reskin-api/")) {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, errorCode, local);
            if (getFragmentManager().getBackStackEntryCount() > 0)
                getFragmentManager().popBackStack(TAG, 0);
        } else
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, errorCode, local);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the sign-up result. A missing Intent or Status extra throws inside the try and
        // leaves status empty. That takes the default branch, which pops only the top back-stack
        // entry.
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("Tracer", "isc pre login fragment "+requestCode);
        if (requestCode == MyProfileActivity.SIGNUP_REQUEST_CODE) {
            String status = "";
            try {
                status = data.getExtras().get("Status").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Timber.d("Tracer", "isc main status "+status);
            switch (status) {
                case "Register":
                    // When uid or email is empty, the activation notice is shown; in every
                    // Register case the stack is then popped back to TAG when it has entries.
                    if (Strings.isNullOrEmpty(uid) || Strings.isNullOrEmpty(email)) {
                        Helpers.showCustomErrorDialog(getActivity(), "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), getActivity().getString(R.string.ok_button));
                    }
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStack(TAG, 0);
                    break;
                default:
                    getFragmentManager().popBackStack();
                    break;
            }
        }
    }

}
