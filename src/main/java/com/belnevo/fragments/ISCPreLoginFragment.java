/*
 * Shows the ISC pre-login screen and, for a logged-in user, either replaces itself with the
 * logged-in fragment or offers a join button. update() picks the state from the stored common
 * login details and the linked flag in Prefs, and onCreateView binds the views and calls it once.
 * Joining posts a registration built from the stored account. The inner listener then chains a
 * link check by email, a reload of device user details and a transaction fetch, saving each result
 * to Prefs before refreshAdapter() hands an ISC link to the pager adapter. Web errors in this
 * chain go to showErrorDialogForRegister, which maps the server detail to a dialog according to
 * the request tag.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.UpdateableFragment;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.SignUpActivity;
import com.belnevo.adapters.ISCMainPagerAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ISCPreLoginFragment extends RootFragment implements UpdateableFragment {

    /**
     * Request tags given to WSHelper. showErrorDialogForRegister compares the request it receives
     * against these two to choose its message mapping.
     */
    private String CHECK_LINK = "CheckLinkSite";
    private String REGISTER_ISC = "RegisterISC";
    /**
     * Back-stack name set by newInstance; after a Register sign-up, onActivityResult pops back to
     * this entry. It stays empty when the fragment is built any other way.
     */
    private String TAG = "";

    /**
     * May be null, in which case refreshAdapter does nothing.
     */
    private ISCMainPagerAdapter adapter;

    /**
     * Parent that opens the login page; when it is null, the sign-in click does nothing.
     */
    private ISCMainFragment iscMainFragment;
    /**
     * Set from the host in onAttach and cleared in onDetach, so onButtonPressed does nothing
     * outside attachment.
     */
    private OnFragmentInteractionListener mListener;
    private View view;

    @BindView(R.id.btnSignIn)
    Button btnSignIn;

    @BindView(R.id.layoutHeaderPreLogin)
    LinearLayout layoutHeaderPreLogin;

    @BindView(R.id.txtSignUp)
    TextView txtSignUp;

    @BindView(R.id.btnJoinISCNow)
    Button btnJoinISCNow;

    /**
     * The adapter, tag and parent are stored in plain fields, not in the arguments bundle. Only a
     * fragment built through this method has them, and a fragment the system recreates with the
     * no-arg constructor does not.
     */
    public static ISCPreLoginFragment newInstance(ISCMainFragment iscMainFragment, String TAG, ISCMainPagerAdapter adapter) {
        ISCPreLoginFragment fragment = new ISCPreLoginFragment();
        fragment.adapter = adapter;
        fragment.TAG = TAG;
        fragment.iscMainFragment = iscMainFragment;
        return fragment;
    }

    /**
     * Picks the view state from Prefs and does not read data. Empty login details mean no user, so
     * the sign-in header shows and join is hidden. A user linked to ISC gets the whole container
     * replaced by the logged-in fragment. Any other user gets the header hidden and the join
     * button shown.
     */
    @Override
    public void update(String data) {
        Timber.tag("Rowan").d("ISC Update method check OCID >> " + Prefs.getCommonLoginDetails());
        if (Prefs.getCommonLoginDetails().equals("")) {
            layoutHeaderPreLogin.setVisibility(View.VISIBLE);
            btnJoinISCNow.setVisibility(View.GONE);
        } else {

            String OCID = Prefs.getCommonLoginDetails();
            Account account = Account.getDeviceUserDetailsJSON(getActivity(), OCID);

            if (Prefs.isLinkedEvveRiaIDWithISC()) {
                Timber.tag("Rowan").d("This acc is ISC member.");
                ISCLoggedInFragemnt loggedInFragment = new ISCLoggedInFragemnt();
                Bundle bundle = new Bundle();
                // Passes the cached transaction JSON saved by onGetPurchasedData under DATA, with
                // isISCOldFlow set to false.
                bundle.putString("DATA", Prefs.getiShopOfflinedata());
                bundle.putBoolean("isISCOldFlow", false);
                loggedInFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces whatever is in layoutISCPrefLogin, so that container must exist in the
                // current layout.
                fragmentTransaction.replace(R.id.layoutISCPrefLogin, loggedInFragment);
                fragmentTransaction.commit();
            } else {
                Timber.tag("Rowan").d("This acc is not ISC member.");
                layoutHeaderPreLogin.setVisibility(View.GONE);
                btnJoinISCNow.setVisibility(View.VISIBLE);
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.isc_pre_login_layout, container,
                false);

        // Binding has to come before update(), which sets visibility on the bound header and join
        // button.
        ButterKnife.bind(this, view);

        // Either host activity shows its main menu; any other host is left unchanged.
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).showMainMenu();
        if (getActivity() instanceof MyProfileActivity)
            ((MyProfileActivity) getActivity()).showMainMenu();

        btnSignIn.setText(local.getNameLocalized("SIGN IN"));

        btnJoinISCNow.setText(local.getNameLocalized("JOIN ISHOPCHANGI NOW"));

        // Sets the first header or join state, or may swap in the logged-in fragment at once.
        update("");
        Timber.tag("Rowan").d(" ISC Pre login page onCreate ");
        SpannableString content =
                new SpannableString(getActivity().getResources().getString(R.string.ISC_SignUpNow));
        // Underlines the whole sign-up text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txtSignUp.setText(content);

        return view;
    }

    /**
     * Forwards the uri to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time with a
        // RuntimeException.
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

    /**
     * Navigation is delegated to the parent fragment.
     */
    @OnClick(R.id.btnSignIn)
    void onClickedSingIn() {
        if (iscMainFragment != null)
            iscMainFragment.GotoISCLoginPage();

    }

    @OnClick(R.id.btnJoinISCNow)
    void onClickedJoinISCNow() {
        // Registration is sent first, then the sign-up event. With no stored login, registerISCAcc
        // sends only its own analytics event, so one click can still record two events.
        registerISCAcc();
        AdobeHelper.AddStateActionAA("Sign Up", "Sign Up", "ISCLogin:SignUp", "Login");
    }

    @OnClick(R.id.txtSignUp)
    void onClickSingUp() {
        // Opens sign-up marked as coming from ISC; the outcome comes back to onActivityResult
        // under SIGNUP_REQUEST_CODE.
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        Bundle extras = new Bundle();
        extras.putString("from", "ISC");
        intent.putExtras(extras);
        startActivityForResult(intent, MyProfileActivity.SIGNUP_REQUEST_CODE);
        AdobeHelper.AddStateActionAA("SignUp", "SignUp", "HOME:ISCLogin:Sign Up", "ISC");
    }

    /**
     * Posts a registration built from the stored EvveRia account. With no login (empty details)
     * only the analytics call runs. A JSONException stops filling the object, but the request is
     * still sent with whatever fields were set.
     */
    private void registerISCAcc() {
        String OCID = Prefs.getCommonLoginDetails();
        if(!OCID.equals("")) {
            JSONObject loginJson = new JSONObject();

            try {
                Account account = Account.getDeviceUserDetailsJSON(getActivity(), OCID);

                loginJson.put("email", account.getEmail());
                loginJson.put("title", "");
                loginJson.put("first_name", account.getFirstName());
                loginJson.put("last_name", account.getLastName());
                loginJson.put("newsletter",  "0");
                // Registration uses en-US or zh-CN, while the link check and user-detail calls use
                // en or zh-cn.
                loginJson.put("language",  LocalizationHelper.isEnglish()?"en-US":"zh-CN");
                // The stored DOB is reformatted by the helper before it is sent.
                String dobDate = Helpers.formateDateFromstring(
                        "yyyy-mm-dd", "mm/dd/yyyy", account.getDOB());
                loginJson.put("dob", dobDate);
                loginJson.put("country", account.getResidentialCountry());
                loginJson.put("one_changi_id", account.getId());
                loginJson.put("one_changi_username", account.getName());



                Timber.tag("Rowan").d("ISC register json obj : "+loginJson.toString());

            } catch (JSONException e) {
                Timber.tag(WSHelper.class.getName()).w(e, "ISC register json error");
            }

            // Clears the stored failed-post JSON before each new attempt.
            Prefs.setISCRegisterPostFailJSON("");
            // Each attempt gets a new listener, so LinkingEmail starts empty every time.
            RegisterListenerImpl listener = new RegisterListenerImpl(getActivity());
            WSHelper wsHelper = new WSHelper(REGISTER_ISC);
            wsHelper.registerIShopChangi(listener, loginJson);
        }
        AdobeHelper.AddStateActionAA("SignUp", "SignUp", "ISCMainFragment","Main");
    }

    /**
     * Runs only when an adapter was given and transaction data is cached. The url passed on can
     * still be empty if getISC_URL cannot extract it.
     */
    public void refreshAdapter() {

        if(adapter != null && !Prefs.getiShopOfflinedata().equalsIgnoreCase(""))
        adapter.checkIsISCMember(getISC_URL(Prefs.getiShopOfflinedata()));
    }

    /**
     * Returns isc_link from the top level of the cached JSON. For {"results":[],"isc_link":"x"} it
     * returns x. For {"isc_link":"x"}, or for text that is not JSON, it returns empty, because the
     * results lookup or the parse throws first.
     */
    private String getISC_URL(String data) {
        String url = "";
        JSONObject objectDevice;
        try {
            objectDevice = new JSONObject(data);
            // throws when the response carries no results array, leaving the url empty
            JSONArray jsarrData = objectDevice.getJSONArray("results");

            if (objectDevice.has("isc_link")) {
                url = objectDevice.getString("isc_link");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return url;
    }

    /**
     * Reads detail and error_code from the error body, then chooses a dialog by request.
     * CHECK_LINK maps known details to fixed localized messages. REGISTER_ISC logs a failed
     * registration and maps details to friendlier text. Any other request shows the standard
     * error. A null or non-JSON error leaves detail and code empty.
     */
    private void showErrorDialogForRegister(String error, String request) {

        JSONObject jsonObject = null;
        String detail = "";
        String error_code = "";
        try {
            if (error != null) {
                jsonObject = new JSONObject(error);
                detail = jsonObject.optString("detail");

                if (detail != null && detail.length() > 0) {
                    // When detail holds a JSON array, the loop keeps only the last element; for
                    // ["a","b"], detail becomes b.
                    if(detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("detail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            detail = jsonArray.get(i).toString();
                        }
                    }
                }
                if (jsonObject.has("error_code"))error_code = jsonObject.optString("error_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // msg starts as the raw detail and changes only where a case rewrites it; it is what the
        // journey-error events record.
        String msg = detail;
        if (CHECK_LINK.equalsIgnoreCase(request)) {

            switch (detail) {
                // The two spellings, with and without the full stop, show the same dialog.
                case "iShopChangi account has already been linked.":
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."),
                            getResources().getString(R.string.ok_button));
                    break;

                case "iShopChangi account has already been linked":
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."),
                            getResources().getString(R.string.ok_button));

                    break;

                case "EvveRiaID has already been linked to iShopChangi account":
                    msg = "EvveRia ID has already been linked to iShopChangi account.";
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("EvveRia ID has already been linked to iShopChangi account."),
                            getResources().getString(R.string.ok_button));
                    break;

                case "Email not found.":
                    msg = "Unable to login. Invalid e-mail or password.";
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                            getResources().getString(R.string.ok_button));

                    break;
                default:
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, error_code, local);
            }
            // Records a Login journey error. The SignUp one at the end also runs for every
            // request, so a CHECK_LINK error is reported twice.
            AdobeHelper.OnJourneyError("Login", msg);

        } else if (request.equalsIgnoreCase(REGISTER_ISC)) {
            // Logs the failed registration before the message is chosen.
            FlurryHelper.sentRegisterFlurry(false, "ISC");
            switch (detail) {
                case "The email address you have entered is already in use":
                    msg ="The email address you have entered has already been used. Please use an alternative email address.";
                    break;
                case "MEMBER ALREADY EXISTS":
                    msg = "This account already exists. Please log in to continue.";
                    break;
                case "The email address you have entered is already in use.":
                    msg ="The email address you have entered has already been used. Please use an alternative email address.";
                    break;
                case "unexpected error":
                    msg = "Unable to register.";
                    break;
                // Any detail not listed falls back to the generic message.
                default:
                    msg = "An error has occurred. Please try again.";
            }
            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                    local.getNameLocalized(msg),
                    error_code, local.getNameLocalized("Ok"));

        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, error_code, local);
        }
        AdobeHelper.OnJourneyError("SignUp", msg);
    }
    /**
     * Handles the steps after a registration result, and LinkingEmail is shared across its
     * callbacks. Each step issues the next request with this same listener, so an error at any
     * step reaches showErrorDialogForRegister.
     */
    private class RegisterListenerImpl extends WSListener {
        /**
         * Email of the stored account, captured when the registration result arrives and later
         * saved as the ISC account and the last login.
         */
        private String LinkingEmail = "";

        public RegisterListenerImpl(Context mContext) {
            super(mContext);
        }

        @Override
        public void onRegisterIShopChangi(String result, int statusCode) {

            super.onRegisterIShopChangi(result, statusCode);
            FlurryHelper.sentRegisterFlurry(true, "ISC");

            String OCID = Prefs.getCommonLoginDetails();
            Account account = Account.getDeviceUserDetailsJSON(getActivity(), OCID);
            LinkingEmail = account.getEmail();
            Timber.tag("Rowan").d("isc register success and linking email : " + LinkingEmail);
            AdobeHelper.CompleteSignUpJourney(account.getEmail(), account.getDOB(), account.getResidentialCountry(), account.getPostalCode());

            String lang = "en";
            if (LocalizationHelper.isEnglish()) lang = "en";
            else lang = "zh-cn";

            final WSHelper wsHelper = new WSHelper(CHECK_LINK);
            wsHelper.callCheckLinkedSite(this, LinkingEmail, "email", lang);

        }

        @Override
        public void onCheckLinkSite(String result, int statusCode) {

            super.onCheckLinkSite(result, statusCode);
            // A null result skips saving the email, the user-details reload and the success
            // dialog.
            if(result!=null) {
                Timber.tag("Rowan").d("Account is successfully linked to email - " + LinkingEmail);
                Prefs.setPrefsIshopAccount(LinkingEmail);

                // Starts the reload before the dialog opens; the dialog does not wait for it.
                CheckUserDetails();
                Helpers.showCustomErrorDialog(getActivity(), getActivity().getResources().getString(R.string.EvveRiaID),
                        "Your iShopChangi registration is successful.",
                        local.getNameLocalized("Ok"));
            }

        }

        private void CheckUserDetails() {
            String lang = "en";
            if (LocalizationHelper.isEnglish()) lang = "en";
            else lang = "zh-cn";

            final WSHelper wsHelper = new WSHelper("device_user_details/");
            wsHelper.getDeviceUserDetails(this, true, lang);
        }

        @Override
        public void onDeviceUserDetailsReceived(String result) {
            super.onDeviceUserDetailsReceived(result);
            // A null result keeps the old login details, but the transaction fetch still runs.
            if (result != null) {
                Prefs.setCommonLoginDetails(result);
            }
            final WSHelper wsHelper = new WSHelper("ishopchangi-transaction-reskin-api/");
            wsHelper.getISCTransaction(this, true, LocalizationHelper.isEnglish()?"en-US":"zh-CN", 1);

        }

        @Override
        public void onGetPurchasedData(String result) {
            super.onGetPurchasedData(result);
            Timber.tag("Rowan").d("isc email ----> " + LinkingEmail);
            Timber.tag("Rowan").d("ISC transaction result ----> " + result.toString());
            Prefs.setPrefIshopLastlogin(LinkingEmail);
            Prefs.setiShopOfflineData(result.toString());
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));

            refreshAdapter();
        }

        @Override
        public void onWSError(String error, String request) {

            // Both error overloads are handled the same way; title and message are not used.
            super.onWSError(error, request);
            showErrorDialogForRegister(error, request);

        }

        @Override
        public void onWSError(String error, String request, String title, String message) {
            super.onWSError(error, request, title, message);
            showErrorDialogForRegister(error, request);
        }
    }

    /**
     * Handles only the sign-up request code. Status is read from the Status extra; a missing
     * intent, extras or key is caught and leaves status empty, which falls to the default case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag("Rowan").d("isc pre login fragment " + requestCode);
        if (requestCode == MyProfileActivity.SIGNUP_REQUEST_CODE) {

            String status = "";
            try {
                status = data.getExtras().get("Status").toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Timber.tag("Rowan").d("isc main status " + status);
            switch (status) {
                // Register means the account is awaiting activation. The activation message shows,
                // and when the back stack is not empty, entries above this fragment's TAG entry
                // are popped; flag 0 keeps that entry itself.
                case "Register": {
                    Helpers.showCustomErrorDialog(getActivity(), "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."),
                            getActivity().getString(R.string.ok_button));
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack(TAG, 0);
                    }
                    break;
                }
                // Any other status, including empty, pops only the top entry.
                default:
                    getFragmentManager().popBackStack();
                    break;
            }
        }
    }



}
