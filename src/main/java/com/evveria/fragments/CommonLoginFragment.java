/*
 * Runs one login screen that offers three routes: an account login by email and password, a
 * rewards login by ID or card number and password, and a store login by email and password. Taps
 * reach onClick, which sends a request through WSHelper with a WSListenerImpl callback. The
 * rewards and store routes first call check_site, and only an unlinked account continues to
 * AccountLoginFragment or to the real store login. A successful account login stores the response
 * in Prefs, requests an e-card, registers the device and then navigates according to
 * successfulPage. The callbacks share the fragment's fields: successfulPage, member_id,
 * strPrepopulatedData, bundle, and whichever parent fragment reference newInstance set.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AccountDataHandler;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.evdenor.manager.EvdeNorManager;
import com.evdenor.manager.exception.ValidationException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and touch listener: onClick dispatches every wired view by id, and
 * onTouch is attached only to the scroll view so that touching it closes the keyboard.
 */
public class CommonLoginFragment extends RootFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Which of these layouts exist depends on successfulPage: the rewards form views are looked up
     * only for the rewards and home keys, and the store views only for the store key. On other
     * pages they stay null.
     */
    private LinearLayout layoutCRLogin, layoutCRLoginForm, layoutCRT_info, layoutCRTInfo, layoutISCLogin, layoutISCLoginForm, layoutOCIDLogin,headerCR,headerCRT;
    private TextView tvCRForgetPassword, tvISCForgetPassword, btnCRLoginSubmit,btnISCLoginSubmit;
    private ImageView imgCRArrow, imgCRTArrow, imgISCArrow,imgArrow;
    private EditText edCRPassword, edCR_ID;
    private EditText edISCEmail, edISCPassword;
    private CheckBox chkRemember;
    /**
     * Opened in addWidgets from the application context as the private "isRemember" preferences
     * file.
     */
    private SharedPreferences pref;
    /**
     * Created in onCreate and used only by doDeviceRegistration, which registers or unregisters
     * the user id and sets Constant.LOG_IN_FLAG after a login.
     */
    private EvdeNorManager evdeNorManager;
    /**
     * Exactly one of these two parent references is set, by whichever newInstance overload built
     * the fragment. The null checks on them decide the container and the parent passed to the next
     * fragment.
     */
    private MyChangiFragment myChangiFragment;
    private HomeFragment homeFragment;
    private ScrollView scrollLogin;
    private TextView lblForgotPassword;
    /**
     * Both are replaced by onSubmit and doDeviceRegistration. impl is first created in addWidgets
     * and is the listener that onSubmit hands to the account login request.
     */
    WSHelper helperNew;
    WSListenerImpl impl;
    private Account profile;
    private LinearLayout btnJoinNow;
    private String barcode = "";
    /**
     * Starts empty and is filled with the FCM registration token the first time getCRECard runs,
     * then reused.
     */
    private String device_id = "";
    /**
     * Page key chosen by the caller. The values handled here are "HomeFragment",
     * "ChangiRewardsFragment", "IShopChangiFragment", "MyChangiFragment", "CRMainFragment" and
     * "CRRedeemCatalogueFragment". The key selects the layout, the wired views, the analytics
     * event names and the navigation after login.
     */
    private String successfulPage = "";
    /**
     * Application context captured in addWidgets. onLoginEvveRiaID uses it to build the
     * AccountDataHandler.
     */
    private Context context;
    private ImageView imgLogin;
    /**
     * Replaced in getCRECard by CRMainFragment.GetCRMainDetailDataBundle(), which may be null.
     * gointoDetail extends it, and gotoViewCard passes it as the card fragment's arguments.
     */
    private Bundle bundle;
    /**
     * Recomputed in onCreateView as "en" or "zh-cn". It is sent with the check_site and account
     * login requests.
     */
    private String LANGUAGE = "en";
    /**
     * Service name that showErrorDialog compares against to choose the account-linking error
     * messages instead of the login messages.
     */
    private String CHECK_LINK = "CheckLinkSite";
    private TextView ocidForgetPassword;
    /**
     * Service names given to WSHelper for the two native logins. showErrorDialog matches a failing
     * service_name against them to send the matching native-login failure event.
     */
    private String LoginCR = "loginchangireward";
    private String LoginISC = "LOGINISHOPCHANGI";
    private LinearLayout FindOutMore;
    private EditText txtEmail;
    private EditText txtPassword;
    private TextView btnSubmit;
    private TextView btnAlreadyAMember;
    private EditText txtAreaCode;
    private TextView txtLoginType;
    /**
     * Either "NRIC" or "card_number", set by CRLoginTypeChoose. It is sent as the rewards login
     * type and reported as login_type in the native-login event.
     */
    private String loginType = "NRIC";
    private TextView tvOCIDLoginTitle;
    /**
     * Set from the rewards login response in onChangiRewardLoginReceived. onReceiveCheckSite later
     * forwards it as "MemberID", so the login response must arrive before the check_site reply
     * that uses it.
     */
    private String member_id = "";
    /**
     * Holds the whole raw rewards login response, forwarded to AccountLoginFragment as
     * "PrepopulatedData". The store path resets it to "" so nothing from an earlier rewards
     * attempt is carried over.
     */
    private String strPrepopulatedData = "";
    /**
     * Parent and target page are kept in fields. successfulPage decides the layout, which views
     * are wired, and where onLoginEvveRiaID routes after login.
     */
    public static CommonLoginFragment newInstance(MyChangiFragment myChangiFragment, String SuccessPage) {
        CommonLoginFragment newFragment = new CommonLoginFragment();
        newFragment.myChangiFragment = myChangiFragment;
        newFragment.successfulPage = SuccessPage;
        return newFragment;
    }

    /**
     * HomeFragment variant. With homeFragment set, GoToRegisterWebsite, onSignUp, onLoginEvveRiaID
     * and gotoViewCard build their next fragment from it, and home routing uses
     * R.id.realtabcontent instead of R.id.myflight.
     */
    public static CommonLoginFragment newInstance(HomeFragment myChangiFragment, String SuccessPage) {
        CommonLoginFragment newFragment = new CommonLoginFragment();
        newFragment.homeFragment = myChangiFragment;
        newFragment.successfulPage = SuccessPage;
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before any login callback reaches doDeviceRegistration.
        evdeNorManager = EvdeNorManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Only the store page inflates its own layout; every other key uses the common layout.
        // Both layouts must contain each id that addWidgets looks up outside a try block, or the
        // setOnClickListener calls there throw.
        if (successfulPage == "IShopChangiFragment") {
            view = inflater.inflate(R.layout.fragment_common_login_isc, container, false);

        } else {
            view = inflater.inflate(R.layout.fragment_common_login, container, false);
        }
        // The language is read again on every view creation, so a locale change takes effect the
        // next time the view is built.
        if (LocalizationHelper.isEnglish())
            LANGUAGE = "en";
        else
            LANGUAGE = "zh-cn";
        addWidgets(view);
        return view;
    }

    private void addWidgets(View rootView) {
        // isTablet comes from RootFragment; on tablets the login header image is hidden.
        if (isTablet) {
            ImageView imgHeaderAcc = (ImageView) rootView.findViewById(R.id.imgHeaderAccLogin);
            imgHeaderAcc.setVisibility(View.GONE);
        }
        context = getActivity().getApplicationContext();
        pref = context.getSharedPreferences("isRemember", Context.MODE_PRIVATE);
        // This listener is the one onSubmit passes to the account login request, so it must exist
        // before the submit button can be used.
        impl = new WSListenerImpl(getActivity());
        scrollLogin = (ScrollView) rootView.findViewById(R.id.scrollLogin);
        // onTouch returns false, so scrolling still works while each ACTION_DOWN also closes the
        // keyboard.
        scrollLogin.setOnTouchListener(this);
        TextView topbar = (TextView) rootView.findViewById(R.id.lblTopbar);
        topbar.setText(getString(R.string.ChangiRewards));
        // The store page replaces the title. In a non-English locale it writes fixed Chinese text
        // straight into the title and the tvISC label instead of using string resources.
        if (successfulPage == "IShopChangiFragment") {
            topbar.setText(getString(R.string.iShopChangi));
            if (!local.isEnglish()) {
                topbar.setText("樟宜我爱购");
              TextView tvISC =  (TextView) rootView.findViewById(R.id.tvISC);
                tvISC.setText("现有的樟宜我爱购会员，请\n使用您的樟宜一户通登录");
            }
        }
        imgLogin = (ImageView) rootView.findViewById(R.id.imgLogin);
        btnJoinNow = (LinearLayout) rootView.findViewById(R.id.btnJoinNow);
        imgArrow = (ImageView) rootView.findViewById(R.id.imgArrow);
        if (successfulPage == "IShopChangiFragment") {
            imgArrow.setColorFilter(getResources().getColor(R.color.white));
        }
        btnJoinNow.setOnClickListener(this);
        lblForgotPassword = (TextView) rootView.findViewById(R.id.lblForgotPassword);
        lblForgotPassword.setOnClickListener(this);
        ocidForgetPassword = (TextView) rootView.findViewById(R.id.ocidForgetPassword);
        ocidForgetPassword.setOnClickListener(this);
        // FindOutMore and tvOCIDLoginTitle are looked up inside a try block. If a layout lacks
        // either one, the exception is logged and the rest of addWidgets still runs.
        try {
            FindOutMore = (LinearLayout) rootView.findViewById(R.id.FindOutMore);
            FindOutMore.setOnClickListener(this);
            tvOCIDLoginTitle = (TextView) rootView.findViewById(R.id.tvOCIDLoginTitle);
            local.getNameLocalized("Find out more about EvveRia ID");
            tvOCIDLoginTitle.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtEmail = (EditText) rootView.findViewById(R.id.txtEmail);
        txtPassword = (EditText) rootView.findViewById(R.id.txtPassword);
        txtAreaCode = (EditText) rootView.findViewById(R.id.txtAreaCode);
        btnSubmit = (TextView) rootView.findViewById(R.id.btnLoginSubmit);
        btnSubmit.setOnClickListener(this);
        btnAlreadyAMember = (TextView) rootView.findViewById(R.id.btnAlreadyAMember);
        layoutOCIDLogin = (LinearLayout) rootView.findViewById(R.id.layoutOCIDLogin);
        // The home key hides the member link. The rewards and store keys turn it into text whose
        // link part calls setClickableText with type 1, which leads to onSignUp.
        switch (successfulPage) {
            case "HomeFragment":
                btnAlreadyAMember.setVisibility(View.GONE);
                break;
            case "ChangiRewardsFragment":
                setClickableText(btnAlreadyAMember, getResources().getString(R.string.NotMemberCreateYourID), getResources().getString(R.string.HyperLink_CreateYourIDHere), 1);
                break;
            case "IShopChangiFragment":
                setClickableText(btnAlreadyAMember, getResources().getString(R.string.DontHaveOCIDISC), getResources().getString(R.string.hyperlink_create), 1);
                break;
            default:
                break;
        }
        // Runs after the switch, so the member link is hidden for every page, including those
        // given clickable text above.
        btnAlreadyAMember.setVisibility(View.GONE);
        // For these two keys the email comes from the stored login details and cannot be edited,
        // so the user enters only the password again. This relies on Prefs.getCommonLoginDetails()
        // already holding a previous account login.
        if (successfulPage.equals("CRMainFragment") || successfulPage.equals("CRRedeemCatalogueFragment")) {
            txtEmail.setEnabled(false);
            Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            txtEmail.setText(account.getEmail());
            txtEmail.setTextColor(getResources().getColor(R.color.reg_hint_color));
            btnAlreadyAMember.setVisibility(View.GONE);
        }
        // The rewards form starts collapsed behind layoutCRLogin, and the rewards header is shown
        // instead of headerCRT. CRLoginSubmit, CRLoginTypeChoose and showErrorDialogForCRLogin
        // read these fields, so they only work on the two keys that reach this branch.
        if (successfulPage == "ChangiRewardsFragment" || successfulPage == "HomeFragment") {
            layoutCRLogin = (LinearLayout) rootView.findViewById(R.id.layoutCRLogin);
            layoutCRLogin.setOnClickListener(this);
            layoutCRLoginForm = (LinearLayout) rootView.findViewById(R.id.layoutCRLoginForm);
            layoutCRLoginForm.setVisibility(View.GONE);
            txtLoginType = (TextView) rootView.findViewById(R.id.txtLoginType);
            txtLoginType.setText(local.getNameLocalized("NRIC/Passport No."));
            txtLoginType.setOnClickListener(this);
            edCR_ID = (EditText) rootView.findViewById(R.id.edCR_ID);
            edCR_ID.setHint(local.getNameLocalized("NRIC/Passport No."));
            edCRPassword = (EditText) rootView.findViewById(R.id.edCRPassword);
            tvCRForgetPassword = (TextView) rootView.findViewById(R.id.tvCRForgetPassword);
            tvCRForgetPassword.setOnClickListener(this);
            btnCRLoginSubmit = (TextView) rootView.findViewById(R.id.btnCRLoginSubmit);
            btnCRLoginSubmit.setOnClickListener(this);
            imgCRArrow = (ImageView) rootView.findViewById(R.id.imgCRArrow);
            headerCR = (LinearLayout) rootView.findViewById(R.id.headerCR);
            headerCRT = (LinearLayout) rootView.findViewById(R.id.headerCRT);
            headerCR.setVisibility(View.VISIBLE);
            headerCRT.setVisibility(View.GONE);
        }

        // The store form is wired only here. onReceiveCheckSite and onLoginIShopChangi read
        // edISCEmail, so the store branches of those callbacks depend on this having run.
        if (successfulPage == "IShopChangiFragment") {
            layoutISCLogin = (LinearLayout) rootView.findViewById(R.id.layoutISCLogin);
            layoutISCLogin.setOnClickListener(this);
            layoutISCLoginForm = (LinearLayout) rootView.findViewById(R.id.layoutISCLoginForm);
            layoutISCLoginForm.setVisibility(View.GONE);
            edISCEmail = (EditText) rootView.findViewById(R.id.edISCEmail);
            edISCPassword = (EditText) rootView.findViewById(R.id.edISCPassword);
            tvISCForgetPassword = (TextView) rootView.findViewById(R.id.tvISCForgetPassword);
            tvISCForgetPassword.setOnClickListener(this);
            btnISCLoginSubmit = (TextView) rootView.findViewById(R.id.btnISCLoginSubmit);
            btnISCLoginSubmit.setOnClickListener(this);
            imgISCArrow = (ImageView) rootView.findViewById(R.id.imgISCArrow);
            imgISCArrow.setColorFilter(getActivity().getResources().getColor(R.color.isc_red));

        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored. Every listener registered in addWidgets points here, so
        // a new clickable view also needs a case.
        switch (v.getId()) {
            case R.id.btnJoinNow:
                GoToRegisterWebsite();
                break;
            case R.id.layoutCRLogin:
                hideShowCRlayout();
                break;

            case R.id.layoutISCLogin:
                hideShowISClayout();
                break;
            case R.id.layoutCRT_info:
                hideShowCRTlayout();
                break;
            case R.id.tvCRForgetPassword:
                FlurryHelper.sendFlurryEvent("Changi Rewards Native Forgot Password click", null);
                // The rewards forgot-password action leaves the app and opens a fixed web page in
                // an external browser.
                OnCRorISCForgetPasswordClicked("https://www.loyaltyclub.example/forgotpassword.aspx");
                break;
            case R.id.tvISCForgetPassword:
                // The store's forgot-password page has a separate English address and Chinese
                // address, chosen by the current locale.
                String url = "";
                if (LocalizationHelper.isEnglish()) {
                    url = "http://www.dutyfreestore.example/Forget.aspx";
                } else {
                    url = "https://zh.dutyfreestore.example/Forget.aspx";
                }
                FlurryHelper.sendFlurryEvent("iShopChangi Native Forgot Password click", null);
                OnCRorISCForgetPasswordClicked(url);
                break;
            case R.id.ocidForgetPassword:
                OnForgetPasswordClicked();
                break;
            case R.id.btnCRLoginSubmit:
                CRLoginSubmit();
                break;
            case R.id.btnISCLoginSubmit:
                ISCLoginSubmit();
                break;
            case R.id.btnLoginSubmit:
                onSubmit();
                break;
            case R.id.FindOutMore:
                goFindOutMore();
                break;
            case R.id.txtLoginType:
                CRLoginTypeChoose();
                break;
        }

    }

    /**
     * Toggles the layoutCRTInfo section and swaps the arrow between the down and up drawables to
     * match.
     */
    private void hideShowCRTlayout() {

        if (layoutCRTInfo.getVisibility() == View.VISIBLE) {
            layoutCRTInfo.setVisibility(View.GONE);
            imgCRTArrow.setImageResource(R.drawable.i_purple_down);
        } else {
            layoutCRTInfo.setVisibility(View.VISIBLE);
            imgCRTArrow.setImageResource(R.drawable.i_purple_up);
        }
    }

    /**
     * Main.SHOW_BLACK_SCREEN is cleared before the browser starts and set back to true when no
     * activity can handle the intent. In that case a toast asks the user to install a browser and
     * the exception is logged.
     */
    private void OnCRorISCForgetPasswordClicked(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Main.SHOW_BLACK_SCREEN = false;
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Fields are checked in this order: keyboard, then connectivity, then empty fields. Non-empty
     * input goes first to check_site with "ishop_changi" and the email. The actual store login is
     * sent only from onReceiveCheckSite, when that account turns out to be unlinked.
     */
    private void ISCLoginSubmit() {
        hideKeyboard();
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;
        if (edISCEmail.getText().toString().equals("") || edISCPassword.getText().toString().equals("")) {
            showUnauthorizeDialog();
        } else {
            WSListenerImpl impl = new WSListenerImpl(getActivity());
            new WSHelper("check_site/").callCheckSite(impl, true, LANGUAGE, "ishop_changi", edISCEmail.getText().toString());
        }
    }

    /**
     * Shown when the store email or password is empty. It uses the same invalid email or password
     * wording as a rejected login.
     */
    private void showUnauthorizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.LoginFailed).setMessage(getString(R.string.InvalidEmailorPassword)).setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Items come from R.array.arrLoginType. Index 0 selects "NRIC" and index 1 selects
     * "card_number". Both clear the ID and password so that a value typed for one type is not
     * submitted as the other, and the hint changes to match.
     */
    private void CRLoginTypeChoose() {
        hideKeyboard();
        final String[] arrayLoginType = getActivity().getResources().getStringArray(R.array.arrLoginType);
        AlertDialog.Builder builderCardType = new AlertDialog.Builder(getActivity());
        builderCardType.setTitle(local.getNameLocalized("Login by")).setItems(arrayLoginType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        loginType = "NRIC";
                        edCR_ID.setText("");
                        edCRPassword.setText("");
                        edCR_ID.setHint(local.getNameLocalized("NRIC/Passport No."));
                        break;
                    case 1:
                        edCR_ID.setText("");
                        edCRPassword.setText("");
                        loginType = "card_number";
                        edCR_ID.setHint(local.getNameLocalized("Card Number"));
                        break;
                }
                // The label is set for any index. An item beyond the second would change the label
                // but leave loginType as it was.
                txtLoginType.setText(arrayLoginType[which]);
            }
        }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builderCardType.create();
        dialog.show();
    }

    /**
     * The "s.event1" action is tracked before the connectivity check, so it counts offline taps
     * too; "s.event5" is tracked only when both fields are filled. A reply goes to
     * onChangiRewardLoginReceived, and a failure goes to onWSError and then showErrorDialog under
     * the LoginCR service name.
     */
    private void CRLoginSubmit() {
        hideKeyboard();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar3", "Submit");
        data.put("s.prop3", "Submit");
        Analytics.trackAction("s.event1", data);
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;
        if (edCR_ID.getText().toString().equals("") || edCRPassword.getText().toString().equals("")) {
            showErrorDialogForCRLogin();
        } else {
            HashMap<String, Object> dataStep4 = new HashMap<String, Object>();
            dataStep4.put("s.evar25", "Submit Details");
            dataStep4.put("s.prop25", "Submit Details");
            Analytics.trackAction("s.event5", dataStep4);
            new WSHelper(LoginCR).getChangiRewardLogin(new WSListenerImpl(getActivity()), loginType, edCR_ID.getText().toString(), edCRPassword.getText().toString(), true);
        }
    }

    /**
     * The message is built from the current hint, so it names the selected login type. For
     * example, the "Card Number" hint gives "Invalid Card Number or Password". If the field or its
     * hint is missing, the exception is caught and no dialog appears.
     */
    private void showErrorDialogForCRLogin() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String CRLoginErrorMsg = "";
            if (LocalizationHelper.isEnglish()) {
                CRLoginErrorMsg = "Invalid " + edCR_ID.getHint().toString() + " or Password";
            } else {
                CRLoginErrorMsg = edCR_ID.getHint().toString() + "或密码错误";
            }
            builder.setTitle(R.string.LoginFailed).setMessage(CRLoginErrorMsg).setNegativeButton(R.string.TryAgain, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks "s.event28" on every toggle, including the toggle onReceiveCheckSite triggers for an
     * already-linked account. That toggle closes the form the user just submitted from.
     */
    private void hideShowCRlayout() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar3", "Don't have a EvveRia ID?");
        data.put("s.prop3", "Don't have a EvveRia ID?");
        Analytics.trackAction("s.event28", data);

        if (layoutCRLoginForm.getVisibility() == View.VISIBLE) {
            layoutCRLoginForm.setVisibility(View.GONE);
            imgCRArrow.setImageResource(R.drawable.i_purple_down);
        } else {
            layoutCRLoginForm.setVisibility(View.VISIBLE);
            imgCRArrow.setImageResource(R.drawable.i_purple_up);
        }
    }

    /**
     * Store counterpart of hideShowCRlayout, with the same analytics action and arrow swap, and
     * also called by onReceiveCheckSite for a linked store account.
     */
    private void hideShowISClayout() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar3", "Don't have a EvveRia ID?");
        data.put("s.prop3", "Don't have a EvveRia ID?");
        Analytics.trackAction("s.event28", data);
        if (layoutISCLoginForm.getVisibility() == View.VISIBLE) {
            layoutISCLoginForm.setVisibility(View.GONE);
            imgISCArrow.setImageResource(R.drawable.i_purple_down);
        } else {
            layoutISCLoginForm.setVisibility(View.VISIBLE);
            imgISCArrow.setImageResource(R.drawable.i_purple_up);
        }

    }

    /**
     * Opens the FAQ page for the current locale. Both branches create an intent, so the null check
     * passes every time.
     */
    private void goFindOutMore() {
        Intent intent = null;
        try {
            if (LocalizationHelper.isEnglish()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.travelhub.example/static/login/files/faq_en.html"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.travelhub.example/static/login/files/faq_zh-cn.html"));
            }
            if (intent != null) {
                Main.SHOW_BLACK_SCREEN = false;
                startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
    }

    /**
     * The Flurry event name depends on the page key. Only "ChangiRewardsFragment" gets the rewards
     * name; every other key, home included, sends the store name. The password reset page opens in
     * an external browser, with the same no-browser handling as the other links.
     */
    private void OnForgetPasswordClicked() {
        try {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("s.evar3", "Forget Password");
            data.put("s.prop3", "Forget Password");
            Analytics.trackAction("s.event26", data);
            if (successfulPage.equalsIgnoreCase("ChangiRewardsFragment"))
                FlurryHelper.sendFlurryEvent("Changi Rewards Login EvveRia ID Forgot Password Click", null);
            else
                FlurryHelper.sendFlurryEvent("iShopChangi Login EvveRia ID Forgot Password Click", null);
            Intent intent = null;
            if (LocalizationHelper.isEnglish()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.travelhub.example/en/account/password_reset/"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.travelhub.example/zh-cn/account/password_reset/"));
            }

            if (intent != null) {
                Main.SHOW_BLACK_SCREEN = false;
                startActivity(intent);

            }

        } catch (android.content.ActivityNotFoundException anfe) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
    }

    /**
     * The store page needs myChangiFragment and returns without navigating when the fragment was
     * built from HomeFragment. The other keys open CRRegisterTypeFragment, preferring
     * homeFragment. Either way the new fragment replaces R.id.myflight and is added to the back
     * stack, so Back returns to this login.
     */
    private void GoToRegisterWebsite() {

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar3", "Sign up NOW");
        data.put("s.prop3", "Sign up NOW");
        Analytics.trackAction("s.event2", data);
        if (successfulPage == "IShopChangiFragment") {
            if (myChangiFragment == null) {
                return;
            }
            FlurryHelper.sendFlurryEvent("iShopChangi OCID Register click", null);
            ISCRegisterFragment fragment = ISCRegisterFragment.newInstance(myChangiFragment);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.myflight, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            FlurryHelper.sendFlurryEvent("Changi Rewards OCID Sign Up click", null);
            CRRegisterTypeFragment fragment;
            if(homeFragment!=null){
                fragment = CRRegisterTypeFragment.newInstance(homeFragment);

            }else
             fragment = CRRegisterTypeFragment.newInstance(myChangiFragment);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.myflight, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    /**
     * Reached from the clickable member link. successfulPage is passed on so the registration
     * screen knows which page the login was for.
     */
    private void onSignUp() {
        FlurryHelper.sendFlurryEvent("My Changi Sign Up click", null);
        AccountRegisterFragment accountRegisterFragment = null;
        if(homeFragment!=null){
            accountRegisterFragment = AccountRegisterFragment.newInstance(homeFragment, successfulPage);
        }else {
            accountRegisterFragment = AccountRegisterFragment.newInstance(myChangiFragment, successfulPage);

        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.myflight, accountRegisterFragment);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    /**
     * Commits a transaction that adds only a back-stack entry named "HomeFragment", with no
     * fragment added or replaced.
     */
    private void onForgotPassword() {

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("HomeFragment");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();


    }

    /**
     * "s.event1" is tracked before both the connectivity and form checks, and the keyboard closes
     * only once validation passes. The "EvveRiaID_Login" service name is the value onWSError
     * matches to send the failure event.
     */
    private void onSubmit() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("s.evar3", "Submit");
        data.put("s.prop3", "Submit");
        Analytics.trackAction("s.event1", data);
        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;
        if (!validateFrom())
            return;
        //send WS
        hideKeyboard();

        HashMap<String, Object> dataStep4 = new HashMap<String, Object>();
        dataStep4.put("s.evar25", "Submit Details");
        dataStep4.put("s.prop25", "Submit Details");
        Analytics.trackAction("s.event5", dataStep4);
        helperNew = new WSHelper("EvveRiaID_Login");
        // Uses the impl field. After doDeviceRegistration has run this is a newer WSListenerImpl,
        // which behaves the same because type is "" in both.
        helperNew.LoginEvveRiaID(impl, txtEmail.getText().toString(), txtPassword.getText().toString(), LANGUAGE);
    }

    /**
     * Needs a non-empty email that Helpers.isValidEmail accepts and a non-empty password. For
     * example, a valid email with an empty password fails and shows the localized error dialog,
     * titled with the app_name string from the SDK R class.
     */
    private boolean validateFrom() {
        if (txtEmail.getText().length() > 0 && Helpers.isValidEmail(txtEmail.getText().toString()) && txtPassword.getText().length() > 0)
            return true;
        Helpers.showCustomErrorDialog(getActivity(),
                local.getNameLocalized(getResources().getString(com.fenrelio.sdk.R.string.app_name)),
                local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                local.getNameLocalized("Try again"));
        return false;
    }

    /**
     * Returns the nested object when the key is present and a new empty object when it is absent.
     * If the value is not an object, or main is null, the exception is swallowed and null is
     * returned.
     */
    public JSONObject getJSONObject(JSONObject main, String object) {
        JSONObject result = null;
        try {
            if (main.has(object)) {
                result = main.getJSONObject(object);
            } else {
                result = new JSONObject();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * An inner class, so its callbacks can read and write the fragment's fields. type is "" unless
     * set through the second constructor, which getCRECard uses, or by onLoginIShopChangi.
     * onCRECard reads it to decide whether to open the card.
     */
    private class WSListenerImpl extends WSListener {
        private String type = "";

        public WSListenerImpl(final Context context) {
            super(context);
        }

        public WSListenerImpl(final Context context, String type) {
            super(context);
            this.type = type;
        }

        /**
         * A null result does nothing. Otherwise the steps run in order: save the details, clear
         * the old account data, delete stored local accounts, parse the account back from Prefs,
         * request the e-card, register the device, then route by page key.
         */
        @Override
        public void onLoginEvveRiaID(String result, int status_code) {
            super.onLoginEvveRiaID(result, status_code);
            if (result != null) {
                Log.d("EvveRiaID", "OnLoginREceived : " + successfulPage + " " + result);
                Prefs.setCommonLoginDetails(result);
                Prefs.setMyChangiOldAccData("");
                try {
                    // If deleting the previously stored accounts fails, the error is logged and
                    // the login carries on.
                    AccountDataHandler dataHandler = new AccountDataHandler(CommonLoginFragment.this.context);
                    if (dataHandler.getAccountCount() > 0) {
                        dataHandler.deleteAccount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Account account = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                // The empty type sends the e-card reply through onCRECard's else branch, which
                // opens the card only for "CRMainFragment" and "CRRedeemCatalogueFragment". Those
                // two keys reach the default case below, so the card view is their only
                // navigation. The call also refreshes the bundle field that gointoDetail later
                // fills.
                getCRECard("");
                doDeviceRegistration(account);
                // The count is taken once, before any pop. It decides whether popping to
                // "MyChangiFragment" is attempted and how many single pops the home branch queues.
                int count = getFragmentManager().getBackStackEntryCount();
                HashMap<String, String> hmFlurry = new HashMap<>();
                hmFlurry.put("success", "1");
                switch (successfulPage) {
                    case "ChangiRewardsFragment":
                        // An active, linked account fetches rewards detail page 1 with 10 items,
                        // and onChangiRewardsDetailReceived then shows CRMainFragment. An active,
                        // unlinked account pops back to the "MyChangiFragment" entry, keeping that
                        // entry because the flag is 0, and opens ChangiRewardsFragment. An
                        // inactive account refreshes the parent, pops, and asks the user to
                        // activate.
                        if (account.isActive()) {
                            if (Prefs.isLinkedEvveRiaIDWithCR()) {
                                hmFlurry.put("linked", "1");
                                FlurryHelper.sendFlurryEvent("Changi Rewards Login EvveRia ID Submit Click", hmFlurry);
                                WSHelper server = new WSHelper("changi-rewards-detail/");
                                server.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
                            } else {
                                hmFlurry.put("linked", "0");
                                FlurryHelper.sendFlurryEvent("Changi Rewards Login EvveRia ID Submit Click", hmFlurry);
                                if (count > 0) {
                                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                                }
                                ChangiRewardsFragment changiRewardsFragment = ChangiRewardsFragment.newInstance(myChangiFragment);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.myflight, changiRewardsFragment);
                                fragmentTransaction.addToBackStack("ChangiRewardsFragment");
                                fragmentTransaction.commit();
                            }
                        } else {
                            if (myChangiFragment != null)
                                myChangiFragment.refresh();
                            if (count > 0) {
                                getFragmentManager().popBackStack("MyChangiFragment", 0);
                            }
                            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."), getString(R.string.ok_button));
                        }
                        break;
                    case "HomeFragment":
                        if (account.isActive()) {
                            if (Prefs.isLinkedEvveRiaIDWithCR()) {
                                WSHelper server = new WSHelper("changi-rewards-detail/");
                                server.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
                            } else {

                                // Each popBackStack() call is queued, one per entry counted above,
                                // so the whole stack unwinds before ChangiRewardsFragment replaces
                                // R.id.realtabcontent.
                                for (int i = 0; i < count; i++) {
                                    getFragmentManager().popBackStack();
                                }
                                ChangiRewardsFragment changiRewardsFragment = ChangiRewardsFragment.newInstance(homeFragment);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.realtabcontent, changiRewardsFragment);
                                fragmentTransaction.addToBackStack("ChangiRewardsFragment");
                                fragmentTransaction.commit();

                            }
                        } else {
                            // An inactive account on the home page pops one entry and then shows
                            // the activation message.
                            getFragmentManager().popBackStack();
                            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."), getString(R.string.ok_button));
                        }
                        break;
                    // This key only refreshes the parent and returns to its back-stack entry; the
                    // e-card and device requests above still run.
                    case "MyChangiFragment":
                        if (myChangiFragment != null) {
                            myChangiFragment.refresh();
                        }
                        if (count > 0) {
                            getFragmentManager().popBackStack("MyChangiFragment", 0);
                        }
                        break;
                    // A linked store account fetches transactions page 1 with "en-US" or "zh-CN"
                    // by locale, and onGetPurchasedData opens the logged-in view. An unlinked
                    // account pops to "MyChangiFragment" and opens IShopChangiFragment. An
                    // inactive account follows the same pattern as the rewards branch.
                    case "IShopChangiFragment":
                        if (account.isActive()) {
                            if (Prefs.isLinkedEvveRiaIDWithISC()) {
                                hmFlurry.put("linked", "1");
                                FlurryHelper.sendFlurryEvent("iShopChangi Login EvveRia ID Submit Click", hmFlurry);
                                WSHelper server = new WSHelper("ishopchangi-transaction-api/?");
                                server.getISCTransaction(new WSListenerImpl(getActivity()), true, LocalizationHelper.isEnglish()?"en-US":"zh-CN",1);
                            } else {
                                hmFlurry.put("linked", "0");
                                FlurryHelper.sendFlurryEvent("iShopChangi Login EvveRia ID Submit Click", hmFlurry);
                                if (count > 0) {
                                    getFragmentManager().popBackStack("MyChangiFragment", 0);
                                }
                                IShopChangiFragment iShopChangiFragment = IShopChangiFragment.newInstance(myChangiFragment);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.myflight, iShopChangiFragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        } else {
                            if (myChangiFragment != null)
                                myChangiFragment.refresh();
                            if (count > 0) {
                                getFragmentManager().popBackStack("MyChangiFragment", 0);
                            }
                            Helpers.showCustomErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized("Please verify and activate your EvveRia ID before logging in."), getString(R.string.ok_button));
                        }
                        break;

                    default:
                        break;
                }

            }
        }

        /**
         * The success event is sent before parsing. When results contains member_id, the id and
         * the whole response are kept, and check_site runs with this listener for
         * "changi_rewards". Without member_id nothing more happens, and parse errors are only
         * logged.
         */
        @Override
        public void onChangiRewardLoginReceived(String result) {
            super.onChangiRewardLoginReceived(result);
            try {
                sentCRNativeLoginFlurryEvent(true);
                Log.e("evveRiaID","CR login success : " + result);
                JSONObject jsonObj = new JSONObject(result).getJSONObject("results");
                if(jsonObj.has("member_id")){
                    member_id = jsonObj.getString("member_id");
                    strPrepopulatedData = result;
                    Log.e("evveRiaID","member_id : " + member_id);
                    WSHelper server = new WSHelper("check_site/");
                    server.callCheckSite(this, true, LANGUAGE, "changi_rewards", member_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only a results value of "-1" (compared case-insensitively as text) leads anywhere. It
         * opens AccountLoginFragment with type "ishop_changi", empty prepopulated data and the
         * typed email as MemberID. Any other value ends the flow with no navigation.
         */
        @Override
        public void onLoginIShopChangi(String result) {
            super.onLoginIShopChangi(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.d("EvveRiaID", "iShopChangi >>" + result);
                sentISCNativeLoginFlurryEvent(true);
                String resultsISC = jsonObject.getString("results");
                if (resultsISC.equalsIgnoreCase("-1")) {
                    AccountLoginFragment accountLoginFragment = null;
                    if(homeFragment!=null){
                        accountLoginFragment = AccountLoginFragment.newInstance(homeFragment, successfulPage);

                    }else
                        accountLoginFragment = AccountLoginFragment.newInstance(myChangiFragment, successfulPage);
                    strPrepopulatedData = "";
                    type = "ishop_changi";
                    String mId = edISCEmail.getText().toString();
                    Bundle bundle = new Bundle();
                    Log.d("EvveRiaID", "pre populate data >> "+strPrepopulatedData);
                    bundle.putString("PrepopulatedData", strPrepopulatedData);
                    bundle.putString("Type", type);
                    bundle.putString("MemberID", mId);
                    accountLoginFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.myflight, accountLoginFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The reply is unwrapped from "results" when present. isLinkedOCID defaults to true, so a
         * reply with neither key counts as linked: it shows the rewards message, because type
         * stays "", and toggles the store form. When both keys are present, the "ishop_changi"
         * values win because that key is checked second.
         */
        @Override
        public void onReceiveCheckSite(String result) {
            super.onReceiveCheckSite(result);
            try {
                Log.e("evveRiaID","onReceive check site : " + result);
                JSONObject object = new JSONObject(result);
                if(object.has("results"))
                    object = object.getJSONObject("results");
                boolean isLinkedOCID = true;
                Bundle bundle = new Bundle();
                String type = "";
                String mId = "";
                if(object.has("changi_rewards")){
                    type = "changi_rewards";
                    isLinkedOCID = object.getBoolean("changi_rewards");
                    mId = member_id;
                }
                if(object.has("ishop_changi")) {
                    type = "ishop_changi";
                    isLinkedOCID = object.getBoolean("ishop_changi");
                    mId = edISCEmail.getText().toString();
                }
                Log.e("evveRiaID","isLinkedOCID : " + isLinkedOCID);
                // For an already-linked account the user is told to log in with the account ID,
                // and the native form they used is toggled shut.
                if(isLinkedOCID){
                    String message = "";
                    if(type.equals("ishop_changi")){
                        message = "This iShopChangi account has already been linked to a EvveRia ID. Please log in using the EvveRia ID.";
                    }else{
                        message = "This Changi Rewards account has already been linked to a EvveRia ID. Please log in using the EvveRia ID.";
                    }
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized(message),
                            getResources().getString(R.string.ok_button));
                    if(type.equals("changi_rewards")){
                         hideShowCRlayout();
                    } else
                    hideShowISClayout();
                }else {
                    if(type.equals("ishop_changi")) {
                        WSHelper server = new WSHelper(LoginISC);
                        server.loginIShopChangi(this, edISCEmail.getText().toString(), edISCPassword.getText().toString());
                    } else {
                        AccountLoginFragment accountLoginFragment = null;
                        if(homeFragment != null){
                            accountLoginFragment = AccountLoginFragment.newInstance(homeFragment, successfulPage);
                        }else {
                            accountLoginFragment = AccountLoginFragment.newInstance(myChangiFragment, successfulPage);
                        }
                        Log.d("EvveRiaID", "pre populate data >> "+strPrepopulatedData);
                        bundle.putString("PrepopulatedData", strPrepopulatedData);
                        bundle.putString("Type", type);
                        bundle.putString("MemberID", mId);
                        accountLoginFragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.myflight, accountLoginFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWSError(String errors, String errorCode, String errorMessage, String service_name) {
            super.onWSError(errors, errorCode, errorMessage, service_name);
            // "EvveRiaID_Login" is the service name given to WSHelper in onSubmit. Both must
            // stay equal for failed OCID logins to be tracked. The other overload does the same.
            if(service_name.equalsIgnoreCase("EvveRiaID_Login"))
                setFlurryFail();
            // Every error from any request made with this listener ends in showErrorDialog, which
            // picks the message using service_name.
            showErrorDialog(errors, service_name);
        }

        @Override
        public void onWSError(String errors, String service_name) {
            super.onWSError(errors, service_name);
            if(service_name.equalsIgnoreCase("EvveRiaID_Login"))
                setFlurryFail();
            showErrorDialog(errors, service_name);
        }

        /**
         * The type "HomeFragment" is set only by the second e-card request that
         * onChangiRewardsDetailReceived makes for the home page, so the card opens there after the
         * rewards detail is cached. The empty type from the login request opens the card only for
         * the two keys that have no other post-login navigation.
         */
        @Override
        public void onCRECard(String result) {
            super.onCRECard(result);
            Log.d("EvveRiaID", "onCRECard result : " + result + " type = "+type);

                if(type.equals("HomeFragment")) {
                    if(successfulPage == "HomeFragment")
                        gotoViewCard(bundle);
                }else {
                    if (successfulPage == "CRMainFragment" || successfulPage == "CRRedeemCatalogueFragment")
                        gotoViewCard(bundle);
                }

        }

        /**
         * The result is cached in Prefs first. The home page then makes a second e-card request
         * tagged "HomeFragment", and every other page goes to gointoDetail with CRMainFragment and
         * key 2, which gointoDetail saves through Prefs.setCRLogin.
         */
        @Override
        public void onChangiRewardsDetailReceived(String result) {
            super.onChangiRewardsDetailReceived(result);
            Prefs.setCrOfflineData(result);
            Log.d("EvveRiaID", "onChangiRewardsDetailReceived result : " + result);
            if(successfulPage == "HomeFragment") {
                getCRECard("HomeFragment");
            }else{
                gointoDetail(result, CRMainFragment.newInstance(myChangiFragment), 2);}

        }

        /**
         * The raw result and the current time in milliseconds are cached before navigating.
         * total_count defaults to 0 when it is missing or unreadable. The logged-in fragment
         * receives the data with isISCOldFlow set to false.
         */
        @Override
        public void onGetPurchasedData(String result) {
            super.onGetPurchasedData(result);
            Log.d("onGetPurchasedData", "----> " + result.toString());
            Prefs.setiShopOfflineData(result);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));

            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack("MyChangiFragment", 0);
            }

            int totalCount = 0;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("total_count")) {
                    totalCount = jsonObject.getInt("total_count");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IShopChangiLogginedFragemnt iShopChangiLogginedFragemnt = new IShopChangiLogginedFragemnt();
            Bundle bundle = new Bundle();
            bundle.putString("DATA", result);
            bundle.putBoolean("isISCOldFlow", false);
            bundle.putInt("TotalCount", totalCount);
            iShopChangiLogginedFragemnt.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.myflight, iShopChangiLogginedFragemnt);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

    /**
     * Returns false so the scroll view still handles the touch after the keyboard is hidden.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return false;
    }

    /**
     * Does nothing when no view in the activity has focus, since there is then no window token to
     * hide the keyboard from.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The message is chosen by service_name. A "detail" that is a JSON array is reduced to its
     * last element; for example, ["a","b"] yields "b". A missing "detail" or unparsable errors
     * leave it "".
     */
    private void showErrorDialog(String errors, String service_name) {
        String detail = "";
        int key = 0;
        if(errors != null){
            try {
                JSONObject jsonObj = new JSONObject(errors);
                detail = jsonObj.getString("detail");
                if (detail != null && detail.length() > 0) {
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {//isArray
                        JSONArray array = jsonObj.getJSONArray("detail");
                        for (int i = 0; i < array.length(); i++) {
                            detail = array.get(i).toString();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // For the linking service, each known detail text maps to a key. "Email not found." keeps
        // the starting key 0 and shows the invalid email or password message, while any unknown
        // text, including "", gets -1 and the standard error helper.
        if(CHECK_LINK.equalsIgnoreCase(service_name)){
            switch (detail) {
                case "Changi Rewards account has already been linked.":
                    key = 1;
                    break;
                case "Changi Rewards account has already been linked":
                    key = 2;
                    break;
                case "EvveRiaID has already been linked to Changi Rewards account":
                    key = 3;
                    break;
                case "iShopChangi account has already been linked.":
                    key = 4;
                    break;
                case "iShopChangi account has already been linked":
                    key = 5;
                    break;
                case "EvveRiaID has already been linked to iShopChangi account":
                    key = 6;
                    break;
                case "Email not found.":
                    break;
                default:
                    key = -1;
                    break;
            }

            switch (key) {
                case 0:
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                            getResources().getString(R.string.ok_button));
                    break;
                case 1:
                case 2:
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("This Changi Rewards account has already been linked to an existing EvveRia ID."),
                            getResources().getString(R.string.ok_button));
                    break;
                case 3:
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("EvveRia ID has already been linked to Changi Rewards account."),
                            getResources().getString(R.string.ok_button));
                    break;
                case 4:
                case 5:
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."),
                            getResources().getString(R.string.ok_button));
                    break;
                case 6:
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("EvveRia ID has already been linked to iShopChangi account."),
                            getResources().getString(R.string.ok_button));
                    break;
                default:
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, homeFragment, getFragmentManager());
                    break;
            }
        }else {
            // Store login failures send the native failure event, then match the lowercased
            // detail. "Access Denied" therefore matches and shows the invalid email or password
            // text, but "access denied." with a period matches nothing and falls to the generic
            // error message.
            int errorCode = 0;
            if (service_name.equalsIgnoreCase(LoginISC)) {
                sentISCNativeLoginFlurryEvent(false);
                switch (detail.toLowerCase()) {
                    case "access denied":
                        errorCode = 2;
                        break;
                    case "member account was locked":
                        errorCode = 1;
                        break;
                    case "member account inactive":
                        errorCode = 0;
                        break;
                    default:
                        errorCode = -1;
                        break;
                }
                String message = "";
                switch (errorCode) {
                    case 1:
                        message = "Member account was locked";
                        break;
                    case 2:
                        message = "Unable to login. Invalid e-mail or password.";
                        break;
                    case 0:
                        message = "Member account inactive";
                        break;
                    default:
                        message = "An error has occured. Please try again.";
                        break;
                }
                Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                        local.getNameLocalized(message),
                        getResources().getString(R.string.ok_button));
            }else{
                // Other services send the rewards failure event only when the name is LoginCR. The
                // lock and retry texts are accepted with or without a trailing period, and
                // anything else goes to the standard error helper along with homeFragment.
                if(service_name.equalsIgnoreCase(LoginCR))
                    sentCRNativeLoginFlurryEvent(false);
                if (detail.equalsIgnoreCase("Access denied.")) {
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("Unable to login. Invalid e-mail or password."),
                            local.getNameLocalized("Try again"));
                } else if (detail.equalsIgnoreCase("Exceeded maximum number of tries") || detail.equalsIgnoreCase("Exceeded maximum number of tries.")) {
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("Please note that you have exceeded the maximum number of tries for password entry. Your account is now locked. To regain access to your account, you can either (1) reset your password or (2) wait for 1 hours before logging in to your account"),
                            local.getNameLocalized("Ok"));

                } else if (detail.equalsIgnoreCase("Account locked.") || detail.equalsIgnoreCase("Account locked")) {
                    Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
                            local.getNameLocalized("Your account has been locked due to inactivity. To regain access to your account, please reset your password."),
                            local.getNameLocalized("Ok"));
                } else
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), detail, homeFragment, getFragmentManager());
            }
        }

    }

    /**
     * Used only for failed account logins. linked is sent empty because a failed login gives no
     * link status, and the event name is the rewards one only for the "ChangiRewardsFragment" key.
     */
    private void setFlurryFail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("success","0");
        params.put("linked","");
        if(successfulPage.equalsIgnoreCase("ChangiRewardsFragment"))
            FlurryHelper.sendFlurryEvent("Changi Rewards Login EvveRia ID Submit Click", params);
        else
            FlurryHelper.sendFlurryEvent("iShopChangi Login EvveRia ID Submit Click", params);
    }

    /**
     * Adds the current loginType, so failures and successes can be told apart by the ID kind used.
     */
    private void sentCRNativeLoginFlurryEvent(boolean isSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", isSuccess?"1":"0");
        params.put("login_type", loginType);
        FlurryHelper.sendFlurryEvent("Changi Rewards Native Login click", params);
    }

    /**
     * Reports store native login success or failure, with no login type because the store form has
     * only email and password.
     */
    private void sentISCNativeLoginFlurryEvent(boolean isSuccess) {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", isSuccess?"1":"0");
        FlurryHelper.sendFlurryEvent("iShopChangi Native Login click", params);
    }

    /**
     * When the account and its getName() are present, the manager registers the account's email as
     * the user id and sets LOG_IN_FLAG to true; otherwise it unregisters and clears the flag. The
     * device registration request is sent in both cases, with getName() as its email argument or
     * "".
     */
    private void doDeviceRegistration(Account account) {
        String emailAddress = "";
        try {
            if (account != null && account.getName() != null) {

                emailAddress = account.getName();
                evdeNorManager.registerUserId(account.getEmail());
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, true);
            } else {
                evdeNorManager.unregisterUserId();
                evdeNorManager.setPreference(Constant.LOG_IN_FLAG, false);
            }
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        // Replaces both helperNew and impl, so any later onSubmit uses this newer listener.
        helperNew = new WSHelper("DEVICEREGISTER");
        impl = new WSListenerImpl(getActivity());
        helperNew.deviceRegistration(impl, "belnevo-android", MyFirebaseInstanceIdService.getRegisteredToken(),
                emailAddress, Prefs.getPrefs().getString("LOCAL", "en"));
    }


    /**
     * The type argument travels on the listener to onCRECard. member_id falls back to "" when
     * CRMainFragment has no detail bundle. The device id prefers MyChangiFragment.ANDROID_ID and
     * otherwise reads Settings.Secure.ANDROID_ID.
     */
    private void getCRECard(String type) {

        if (device_id.equalsIgnoreCase(""))
            device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        WSHelper server = new WSHelper("changi-rewards-ecard/");
        bundle = CRMainFragment.GetCRMainDetailDataBundle();
        String member_id = "";
        if (bundle != null) {
            member_id = bundle.getString("member_id");
        }
        String android_id;
        if (!MyChangiFragment.ANDROID_ID.equals("")) {
            android_id = MyChangiFragment.ANDROID_ID;
        } else
            android_id = Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID );
        server.getCRECard(new WSListenerImpl(getActivity(), type), true, device_id, Prefs.getUserID(), barcode, member_id, android_id);
    }

    /**
     * First pops one back-stack entry, then places CRViewCardFragment into R.id.detailCR for the
     * MyChangiFragment parent or into R.id.realtabcontent for the home parent. Exceptions during
     * the transaction are logged.
     */
    private void gotoViewCard(Bundle bundle) {
        getFragmentManager().popBackStack();
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if(myChangiFragment!=null){
                CRViewCardFragment crViewCardFragment = CRViewCardFragment.newInstance(myChangiFragment);
                crViewCardFragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.detailCR, crViewCardFragment);
            }
            if(homeFragment!=null){
                CRViewCardFragment crViewCardFragment = CRViewCardFragment.newInstance(homeFragment);
                crViewCardFragment.setArguments(bundle);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.realtabcontent, crViewCardFragment);
            }
            fragmentTransaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes into the bundle field set by getCRECard, which onLoginEvveRiaID calls before the
     * rewards detail request. name, card_number and rewards_tier are required: if one is missing
     * it throws, and neither Prefs nor navigation change. expired and barcode are optional.
     */
    private void gointoDetail(String result, Fragment fragment, int key) {
        // The back stack is unwound to the "MyChangiFragment" entry before any parsing is done.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack("MyChangiFragment", 0);
        }
        JSONObject root = null;
        JSONObject results = null;
        String name = "";
        String card_number = "";
        String rewards_tier = "";
        Log.d("ChangiRewardStr", "----> " + result);
        try {
            root = new JSONObject(result);
            results = root.getJSONObject("results");
            name = results.getString("name");
            card_number = results.getString("card_number");
            rewards_tier = results.getString("rewards_tier");
            if (bundle == null)
                bundle = new Bundle();
            if (results.has("expired")) {
                JSONArray jsonArray = results.getJSONArray("expired");
                bundle.putString("expired", jsonArray.toString());

            }
            if (results.has("barcode")) {
                String barcode = results.getString("barcode");
                bundle.putString("barcode", barcode);
            }
            // These are written only after all three required fields have parsed, so a partial
            // response leaves the saved card number and login key unchanged.
            Prefs.setCRCardNumber(card_number);
            Prefs.setCRLogin(key);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.myflight, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Type 1 leads to onSignUp and type 2 to goFindOutMore. The Html text set first is replaced at
     * the end by the spanned plain text, so only normalText with spans is finally shown.
     */
    private void setClickableText(final TextView tv, final String normalText, String clickableText, final int type) {
        tv.setText(Html.fromHtml(normalText));
        final SpannableStringBuilder sb1 = new SpannableStringBuilder();
        SpannableString ss4 = new SpannableString(normalText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("CreateAcc", "clicked !!! ");

                if (type == 1) {
                    if(successfulPage.equalsIgnoreCase("ChangiRewardsFragment"))
                        FlurryHelper.sendFlurryEvent("Changi Rewards Login EvveRia ID Create Click", null);
                    else
                        FlurryHelper.sendFlurryEvent("iShopChangi Login EvveRia ID Create Click", null);
                    onSignUp();
                }
                if (type == 2) {
                    FlurryHelper.sendFlurryEvent("Changi Rewards Login EvveRia ID Find Out More Click", null);
                    goFindOutMore();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off ClickableSpan's default underline, so only the explicit UnderlineSpan
                // on the rewards page underlines the link.
                ds.setUnderlineText(false);
            }
        };
        // Helpers.isInString returns the end offset of clickableText within normalText, or -1
        int offset = Helpers.isInString(clickableText, normalText);
        // Gives the start of the link. For example, a 25-character normalText ending in the
        // 11-character clickableText gives offset 25 and st 14, so the span covers [14, 25).
        int st = offset - clickableText.length();


        // When the link text is not found, no span is added and the text shows without a link. The
        // rewards page colors the link black and underlines it; other pages color it red only.
        if (offset != -1) {
            ss4.setSpan(clickableSpan, st, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (successfulPage == "ChangiRewardsFragment") {
                if (type == 1) {
                    ss4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cr_black_text)), st, offset, 0);
                    ss4.setSpan(new UnderlineSpan(), st, offset, 0);
                } else if (type == 2) {
                    ss4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cr_black_text)), st, offset, 0);
                    ss4.setSpan(new UnderlineSpan(), st, offset, 0);
                }
            } else
                ss4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.isc_red)), st, offset, 0);

        }
        tv.setText(ss4);

        // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan; without it
        // the link would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Posting to the scroll view's queue delays the read of view.getTop() until layout has run.
     * The same value is used for both the x and y scroll positions.
     */
    private final void focusOnView(final View view) {
        scrollLogin.post(new Runnable() {
            @Override
            public void run() {
                scrollLogin.scrollTo(view.getTop(), view.getTop());
            }
        });
    }
}
