/*
 * Shows a signed-in member's rewards home screen: card number, name, tier, a tier-spend progress
 * bar, expiring points per programme year, sure-win tokens and a travel sign-up section. The
 * screen is first drawn from the rewards detail cached in Prefs, and is drawn again when the fresh
 * fetch started in onResume stores a new copy. Buttons start WSHelper calls. The inner
 * WSListenerImpl receives each reply, caches it, and uses the PageName it was built with to open
 * the next fragment in R.id.frameLayout. The tier status picks one of three colour themes, and a
 * new profile photo is compressed, Base64-encoded and sent with the account fields.
 */
package com.belnevo.changirewards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.changirewards.fragments.CRMyInformationFragment;
import com.belnevo.changirewards.fragments.CRRedeemMyPoints;
import com.belnevo.changirewards.fragments.CRRegister3Fragment;
import com.belnevo.changirewards.models.CRObject;
import com.belnevo.fragments.RootFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.views.CircleImageView;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.belnevo.wslistenerhelper.CREcardClickHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * ButterKnife binds the views in onCreateView. The account field stays null until setImgProfile
 * runs, so every method that reads account depends on onCreateView having called setImgProfile
 * first.
 */
public class CRMainFragment extends RootFragment {

    @BindView(R.id.txtRedeem)
    TextView txtRedeem;
    @BindView(R.id.twoButtonLayout)
    LinearLayout twoButtonLayout;
    /**
     * First of two animation holders: startAnimView shows this one when tier progress is below 50,
     * and the second one otherwise.
     */
    @BindView(R.id.progressView1)
    LinearLayout animView1;
    @BindView(R.id.progressView2)
    LinearLayout animView2;
    @BindView(R.id.imgEcard)
    ImageView imgEcard;
    @BindView(R.id.imgProfileBorder)
    ImageView imgProfileBorder;
    /**
     * Marker drawn over the tier progress bar. Its x position is computed once, by the layout
     * listener set up in onCreateView.
     */
    @BindView(R.id.imgIndicator)
    ImageView imgIndicator;
    @BindView(R.id.layoutScanECard)
    LinearLayout layoutScanECard;
    @BindView(R.id.layoutCRT)
    LinearLayout layoutCRT;

    @BindView(R.id.tvCRTSignUp)
    TextView tvCRTSignUp;

    /**
     * Row for the previous programme year's expiring points. It is hidden when the cached
     * "previous" value is empty or "{}".
     */
    @BindView(R.id.previousLayout)
    LinearLayout previousLayout;

    @BindView(R.id.currentLayout)
    LinearLayout currentLayout;

    @BindView(R.id.txtPrevExpireDate)
    TextView txtPrevExpireDate;

    @BindView(R.id.txtPrevPoints)
    TextView txtPrevPoints;

    @BindView(R.id.txtCurrentExpireDate)
    TextView txtCurrentExpireDate;

    @BindView(R.id.txtCurrentPoints)
    TextView txtCurrentPoints;

    /**
     * Sure-win entry used when there is no previous programme row. layoutSureWinToken1 is the one
     * used when that row exists, and setCRView never shows both.
     */
    @BindView(R.id.layoutSureWinToken)
    LinearLayout layoutSureWinToken;

    @BindView(R.id.txtSWTokenValue)
    TextView txtSWTokenValue;

    @BindView(R.id.layoutSureWinToken1)
    LinearLayout layoutSureWinToken1;

    @BindView(R.id.txtSWTokenValue1)
    TextView txtSWTokenValue1;

    @BindView(R.id.layoutCRMain1)
    LinearLayout layoutCRMain1;

    @BindView(R.id.layoutCRMain2)
    LinearLayout layoutCRMain2;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.layoutScanECard2)
    LinearLayout layoutScanECard2;

    @BindView(R.id.txtCardNumber)
    TextView txtCardNumber;

    @BindView(R.id.txtName)
    TextView txtName;

    @BindView(R.id.txtTierStatus)
    TextView txtTierStatus;

    /**
     * Tier spend bar on a 0 to 100 scale, filled by setTierValues from current_nett measured
     * against 8000.
     */
    @BindView(R.id.barPoints)
    ProgressBar barPoints;

    @BindView(R.id.txtPoint)
    TextView txtPoint;

    @BindView(R.id.txtTierDate)
    TextView txtTierDate;

    @BindView(R.id.txtQualificationAmt)
    TextView txtQualificationAmt;

    @BindView(R.id.txtTierStatusValidDate)
    TextView txtTierStatusValidDate;

    @BindView(R.id.imgProfile)
    CircleImageView imgProfile;

    @BindView(R.id.imgDefProfile)
    ImageButton imgDefProfile;

    @BindView(R.id.txtCongratulation)
    TextView txtCongratulation;

    @BindView(R.id.goldSpliter)
    View goldSpliter;

    /**
     * Loaded from the cached login details in setImgProfile and reloaded after a profile update.
     * It supplies the email for the travel check, the active flag for the e-card and the fields
     * sent with a new photo.
     */
    private Account account;

    /**
     * Tells a WSListenerImpl what to do with a reply. REFRESH means redraw this screen and keep
     * error dialogs from showing; the other values pick the fragment to open.
     */
    public enum PageName {
        E_CardPage, ProfilePage,
        RedeemPage, TransactionPage, MyRewardsPage, CRTRegisterPage, CRMyInfo,
        REFRESH
    }

    /**
     * Tier states parsed from the tier "status" string by getTierMemberStatusType. Each one
     * selects a theme and a message in setTierDataAndAdjustColorByStatus.
     */
    public enum TierMemberStatus {
        Member, Gold, GoldNeedToRequalify, GoldExtended, Platinum, PlatinumExtended
    }

    private View view;
    /**
     * Raw JSON text of the "previous" and "current" programme objects, kept from the last
     * successful createCRObject call. setCRView and setPointsProgrammeYearLayout read these
     * strings, and empty or "{}" hides the matching row.
     */
    private String strPreviousProgramme = "";
    private String strCurrentProgramme = "";

    /**
     * Sure-win link taken from the cached detail in setCRView, and opened by the sure-win click
     * handlers; it stays empty until detail has been parsed.
     */
    private String SURE_WIN_URL = "";
    /**
     * Becomes true only when the travel validation reply says the member exists, and false again
     * when that validation call fails.
     */
    private boolean isCRTMember = false;
    /**
     * Travel link copied from the validation reply whenever it has a "url" key, and opened from
     * the notice dialog or after the storage permission result.
     */
    private String CRT_URL = "";
    /**
     * Set by setTierValues when progress reaches 50, then read by startAnimView. This works
     * because the theme is applied at the end of setTierValues, after the flag is updated.
     */
    private boolean isOverHalf = false;
    /**
     * Given only by newInstance and forwarded to the travel registration page.
     */
    private String TAG = "";
    /**
     * Permission request code checked in onRequestPermissionsResult; a granted result with this
     * code starts camera capture.
     */
    private static final int RC_CAMERA = 3000;
    private ImageLoader imageLoader;
    /**
     * The travel notice dialog, kept in a field so that opening it again dismisses one still
     * showing.
     */
    private Dialog dialog;
    /**
     * Encoded JPEG of the last chosen photo, sent as "img" by uploadProfileImage.
     */
    private String base64String = "";
    /**
     * Language code sent with the account update, set in onCreateView from LocalizationHelper.
     */
    private String LANGUAGE = "en";

    /**
     * Stores the tag in a field so that GoToCRTRegisterPage can pass it on.
     */
    public static CRMainFragment newInstance(String tag) {
        CRMainFragment fragment = new CRMainFragment();
        fragment.TAG = tag;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared image loader used by setImgProfile to load the profile photo URL into imgProfile.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches fresh rewards detail every time the screen comes back to the foreground, with no
        // progress dialog. REFRESH makes the reply redraw the screen through RefreshUI and makes
        // any error silent.
        RefreshCRNewDetail(PageName.REFRESH, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cr_main_fragment, container, false);
        ButterKnife.bind(this, view);

        // Any locale that is not English is sent as "zh-cn" in profile updates.
        if (LocalizationHelper.isEnglish()) {
            LANGUAGE = "en";
        } else {
            LANGUAGE = "zh-cn";
        }


        imgEcard.setColorFilter(getActivity().getResources().getColor(R.color.white));
        Timber.d("CRLog", "CR Main onCreateView");
        // Whichever of the two host activity types owns the fragment is asked to show its main
        // menu; any other host is left alone.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMainMenu();
        }

        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).showMainMenu();
        }
        setCustomToolbar(view, "", ContextCompat.getColor(getContext(), R.color.white));
        // Pads the title bar by the status bar height so its content sits below the status bar.
        int sId = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, sId, 0, 0);

        // Full progress is only a starting value. RefreshUI, later in this method, sets the bar
        // from the cached tier data before the first layout pass.
        barPoints.setProgress(100);
        ViewTreeObserver vto = barPoints.getViewTreeObserver();
        // Runs after the first layout, once the bar and the marker have measured widths, and
        // places the marker at the bar's fill point.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it positions the marker only once; later
                // progress changes do not move it.
                barPoints.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float width = barPoints.getMeasuredWidth();
                int dpValue = 20; // margin in dips
                int paddingStart = dp2px(dpValue);
                float translationX;

                // The marker is centred on the end of the fill and shifted by a 20dp start inset.
                // Example: a 600px bar at progress 50, a 40px marker and density 2 give 0.5*600 -
                // 20 + 40 = 320px.
                float progress = (float) barPoints.getProgress() / 100;
                translationX = (progress * width) - (imgIndicator.getMeasuredWidth() / 2) + (paddingStart);

                imgIndicator.setX(translationX);
            }
        });


        // Underlines the whole localized label.
        SpannableString content = new SpannableString(local.getNameLocalized("REDEEM POINTS"));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txtRedeem.setText(content);

        // Default layout is the single e-card button. CRTlayoutShowOrNot may switch to the
        // two-button layout once the travel validation reply or error arrives.
        twoButtonLayout.setVisibility(View.GONE);
        layoutScanECard.setVisibility(View.VISIBLE);
        // This call must come before the next line, which reads the account email that
        // setImgProfile loads.
        setImgProfile();

        // Asynchronous travel membership check without a progress dialog. Its reply or its error
        // decides how the travel section looks.
        CheckForCRTMember(false, account.getEmail());

        // Draws from the cached detail straight away, so the last known data shows before the
        // fetch started in onResume completes.
        RefreshUI();
        return view;
    }

    @OnClick(R.id.imgProfile)
    void onClickProfile() {
        showImageChooserDialog();
    }


    @OnClick(R.id.btnAboutCR)
    void onClickAboutCR() {
        AdobeHelper.AddRewardsInteractionAA("Menu| About Changi Rewards");
        Helpers.openInternalBrowser(getActivity(), "https://rewards.galterio.com/");

    }

    @OnClick(R.id.btnTransactions)
    void onClickTransationsBtn() {
        // The transactions page needs the voucher type list first; that reply opens
        // CRTransactionFragment with the raw JSON.
        GetCRRedeemVoucherType(PageName.TransactionPage);
    }

    @OnClick(R.id.txtName)
    void onClickName() {
        // Tapping the name fetches the profile; onCRMyInformation caches it and then opens the
        // information page.
        getUserInfo(PageName.CRMyInfo);
    }

    @OnClick(R.id.btnMyRewards)
    void onClickMyRewardsBtn() {
        // Same profile fetch as the name tap, but the reply opens the rewards list instead.
        getUserInfo(PageName.MyRewardsPage);
    }


    @OnClick(R.id.imgEcard)
    void onClickECard() {
        clickECard();
    }

    @OnClick(R.id.imgECard2)
    void onClickECard2() {
        clickECard();
    }

    /**
     * Shared by both e-card images. The helper object is not kept: building it with the activity,
     * a source name, the account's active flag and this fragment is the whole e-card action here.
     */
    private void clickECard() {
        AdobeHelper.AddRewardsInteractionAA("Scan E-card");
        FlurryHelper.sendFlurryEvent("Changi_Rewards_Ecard_Click", null);
        CREcardClickHelper crEcardClickHelper = new CREcardClickHelper(getActivity(), "HomeFragment", account.isActive(), this);
        AdobeHelper.AddStateActionAA("MY E-CARD", "My E-Card", "Home:CRMain:MY E-CARD", "CRMain");
    }


    @OnClick(R.id.layoutCRT)
    void onClickCRTButton() {

        // The travel button reacts only at maintenance status 1. At status 2 the section is greyed
        // out, at 0 CRTlayoutShowOrNot hides it, and taps do nothing.
        if (Prefs.getCRTMaintenanceStatus() == 1) {

            // Non-members go to registration after a profile fetch. Members see the language
            // notice dialog, whose proceed button opens CRT_URL.
            if (!isCRTMember) {
                getUserInfo(PageName.CRTRegisterPage);
            } else {
                showCRTAlertDialog();
            }
            AdobeHelper.AddRewardsInteractionAA("CR Travel");
        }


    }

    @OnClick(R.id.txtRedeem)
    void onClickRedeem() {

        // Redeem starts with a detail refresh shown with progress. Any nextPage other than REFRESH
        // makes the detail reply request the voucher types, and that reply opens the redeem page,
        // so one tap makes two calls in sequence.
        RefreshCRNewDetail(PageName.RedeemPage, true);
    }


    @OnClick(R.id.layoutSureWinToken)
    void onClickSureWin() {
        AdobeHelper.AddRewardsInteractionAA("Play Now");
        // Opens the link stored by the last setCRView, tagged "surewin".
        GotoWebviewWithCookie(local.getNameLocalized("Changi Rewards"), SURE_WIN_URL, "surewin");
    }

    @OnClick(R.id.layoutSureWinToken1)
    void onClickSureWin1() {
        // The second sure-win layout behaves exactly like the first.
        onClickSureWin();
    }

    private void showImageChooserDialog() {
        // Item order matters: the click handler treats index 0 as the camera option and any other
        // index as the gallery.
        String[] data = {getString(R.string.TakePhoto), getString(R.string.ChoosePhoto)};

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, data);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // If camera permission is not yet granted, nothing starts here. A granted
                    // result with RC_CAMERA starts the capture from onRequestPermissionsResult.
                    if (Helpers.checkCameraPermission(getActivity().getApplicationContext(), getActivity())) {
                        captureImage();
                    }
                } else {
                    showGallary();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    private void setImgProfile() {
        // Rebuilds account from the cached login details on every call, so it reflects the latest
        // details stored by onDeviceUserDetailsReceived.
        account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());

        // A null or empty image URL shows the default image button instead of loading a photo.
        if (null != account.getImg() && account.getImg().length() > 0) {
            Timber.d("CRLog", "acc image url " + account.getImg());
            imageLoader.displayImage((account.getImg()), imgProfile);
            imgDefProfile.setVisibility(View.GONE);
        } else {
            imgDefProfile.setVisibility(View.VISIBLE);
        }
    }

    private void captureImage() {
        // Camera-only capture. The result comes back through onActivityResult.
        ImagePicker.cameraOnly().start(this);
    }

    private void showGallary() {
        getImagePicker().start();
    }

    /**
     * Single-image gallery picker without a camera tile or videos. The pick comes back through
     * onActivityResult, where ImagePicker.shouldHandle filters it.
     */
    private ImagePicker getImagePicker() {
        return ImagePicker.create(this)
                .language("en")
                .theme(R.style.ImagePickerTheme)
                .returnMode(ReturnMode.NONE)
                .folderMode(true)
                .includeVideo(false)
                .toolbarArrowColor(Color.WHITE)
                .toolbarFolderTitle("Select Profile Image")
                .toolbarImageTitle("Tap to select")
                .toolbarDoneButtonText("DONE")
                .single()
                .showCamera(false)
                .imageDirectory("Camera")
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath());

    }

    /**
     * Replaces the shared frame container with a cookie-aware web view, passing title, source tag
     * and URL as arguments, and adds it to the back stack. Unlike most page openers here, it uses
     * a plain commit.
     */
    private void GotoWebviewWithCookie(String title, String url, String from) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        WebViewWithCookiesFragment fragment = new WebViewWithCookiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("From", from);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        trans.addToBackStack(fragment.getClass().getName());
        trans.replace(R.id.frameLayout, fragment);
        trans.commit();
        AdobeHelper.AddStateActionAA("PlayNow", "PlayNow", "Home:CRMain:PlayNow", "CRMain");
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. Example: 20dp at density 2.625 gives
     * 52.5 + 0.5, truncated to 53.
     */
    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * param is the member email from onCreateView. The reply goes to onReceivedValidateCRTMember;
     * a failure goes through onWSError to showErrorDialog, which handles this endpoint specially.
     */
    private void CheckForCRTMember(boolean showProgress, String param) {
        WSHelper wsHelper = new WSHelper("crt-validate-member/");
        wsHelper.validateCRTMember(new WSListenerImpl(getActivity()), showProgress, param);
    }

    private void CRTlayoutShowOrNot() {

        // country stays empty when the login details cannot be parsed or lack the field, and that
        // disables the travel section.
        String country = "";
        try {
            JSONObject jsonObject = new JSONObject(Prefs.getCommonLoginDetails());
            if (jsonObject.has("results")) {
                jsonObject = jsonObject.getJSONObject("results");
            }
            country = jsonObject.getString("residential_country");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only residential country "ID" enables travel sign-up. The flag is persisted in Prefs and
        // read back by the branch below.
        if (country.equals("ID")) {
            Prefs.setEnableCRT(true);
        } else {
            Prefs.setEnableCRT(false);
        }


        // Members never see the sign-up text and get the two-button layout, unless maintenance
        // status 0 below overrides it.
        if (isCRTMember) {
            tvCRTSignUp.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
            layoutScanECard.setVisibility(View.GONE);
        } else {
            // Non-members get the sign-up text with a clickable link, and the two-button layout
            // only when travel is enabled.
            tvCRTSignUp.setVisibility(View.VISIBLE);
            setCRTClickableText(tvCRTSignUp);
            if (Prefs.isEnableCRT()) {
                twoButtonLayout.setVisibility(View.VISIBLE);
                layoutScanECard.setVisibility(View.GONE);
            } else {
                twoButtonLayout.setVisibility(View.GONE);
                layoutScanECard.setVisibility(View.VISIBLE);
            }
        }

        // Maintenance status is applied last, so it overrides everything above. Status 0 collapses
        // to the single e-card button even for members; 1 and 2 only restyle the travel button.
        if (Prefs.getCRTMaintenanceStatus() == 2) {
            layoutCRT.setBackgroundResource(R.drawable.rounded_gray_background_30);
        } else if (Prefs.getCRTMaintenanceStatus() == 1) {
            layoutCRT.setBackgroundResource(R.drawable.crt_gradient_rounded_bg);
        } else if (Prefs.getCRTMaintenanceStatus() == 0) {
            twoButtonLayout.setVisibility(View.GONE);
            layoutScanECard.setVisibility(View.VISIBLE);
        }
    }


    private void GoToTransactionsPage(String jsonStr) {
        // The raw voucher type reply becomes the transaction page's input. The back stack entry is
        // named after the fragment class.
        CRTransactionFragment fragment = CRTransactionFragment.newInstance(jsonStr);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        AdobeHelper.AddRewardsInteractionAA("Menu| Transactions");
        AdobeHelper.AddStateActionAA("Transactions", "transactions", "Home:CRMain:CRTransaction", "CRMain");

    }


    private void GoToECardPage() {
        CRECardFragment fragment = new CRECardFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }


    private void GoToRedeemPage(String str) {
        CRRedeemMyPoints fragment = CRRedeemMyPoints.newInstance(str);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        // This back stack entry uses the literal "CRRedeemMyPoints" rather than the class name
        // used elsewhere, so popping it by name needs that string.
        transaction.addToBackStack("CRRedeemMyPoints");
        transaction.commitAllowingStateLoss();

    }

    private void GoToMyRewardsPage() {
        CRMyRewardsFragment fragment = new CRMyRewardsFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        AdobeHelper.AddRewardsInteractionAA("Menu:My Rewards");
        AdobeHelper.AddStateActionAA("MyRewards", "MyRewards", "Home:CRLogin:MyRewards", "CRMain");
    }


    private void GoToCRTRegisterPage() {
        // Forwards the TAG from newInstance and records the start of a sign-up journey in
        // analytics.
        CRRegister3Fragment crRegister3Fragment = CRRegister3Fragment.newInstance(TAG, true);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, crRegister3Fragment);
        transaction.addToBackStack(crRegister3Fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        AdobeHelper.StartJourney("SignUp");
        AdobeHelper.AddStateActionAA("Sign Up", "Sign Up", "Home:CRLogin:SignUp", "CRLogin");
    }


    private void GoToProfilePage() {
        // Reached only after the profile reply has been cached in Prefs by onCRMyInformation.
        CRMyInformationFragment crMyInformationFragment = CRMyInformationFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayout, crMyInformationFragment);
        transaction.addToBackStack(crMyInformationFragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        AdobeHelper.AddStateActionAA("My Profile", "My Profile", "Home:CRMain:MyProfile", "CRMain");
    }


    /**
     * A null object, from a failed cache parse, leaves every view as it was.
     */
    private void setCRView(CRObject object) {
        if (object != null) {
            try {
                txtCardNumber.setText(local.getNameLocalized("Card No.") + " " + object.getCardNumber());
                txtName.setText(object.getCrName());
                Timber.d("CRLog >> local : " + local.getLocal());
                Timber.d("CRLog >> tier : " + object.getRewardsTier());

                txtTierStatus.setText(local.getNameLocalized(object.getRewardsTier()));


                // The sure-win layout used depends on whether the previous programme row exists,
                // which needs strPreviousProgramme already set by createCRObject. Status "1" with
                // previous data shows layoutSureWinToken1, status "1" without it shows
                // layoutSureWinToken, and any other status hides both.
                if (!strPreviousProgramme.equalsIgnoreCase("") && !strPreviousProgramme.equalsIgnoreCase("{}")) {

                    if (object.getSwStatus().equals("1")) {
                        layoutSureWinToken.setVisibility(View.GONE);
                        layoutSureWinToken1.setVisibility(View.VISIBLE);
                    } else {
                        layoutSureWinToken.setVisibility(View.GONE);
                        layoutSureWinToken1.setVisibility(View.GONE);
                    }

                } else {
                    Timber.d("CRLog", "strPreviousProgramme dont have" + strPreviousProgramme);
                    if (object.getSwStatus().equals("1")) {
                        layoutSureWinToken.setVisibility(View.VISIBLE);
                        layoutSureWinToken1.setVisibility(View.GONE);
                    } else {
                        layoutSureWinToken.setVisibility(View.GONE);
                        layoutSureWinToken1.setVisibility(View.GONE);
                    }
                }
                // The link is kept for the click handlers, and both layouts get the same token
                // text.
                SURE_WIN_URL = object.getSwLink();
                txtSWTokenValue.setText(object.getSwTokens() + local.getNameLocalized(" Sure-Win tokens"));
                txtSWTokenValue1.setText(object.getSwTokens() + local.getNameLocalized(" Sure-Win tokens"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a CRObject from the "results" object in the cached detail. As side effects it stores
     * the active voucher count, stores both programme strings and applies the tier values. A
     * missing key makes getString throw, and the method returns null after whatever updates it had
     * already made.
     */
    private CRObject createCRObject() {
        try {
            CRObject crObject = new CRObject();
            Timber.d("CRLog cr main detail page >> " + Prefs.getCrOfflineData());
            JSONObject resultObj = new JSONObject(Prefs.getCrOfflineData());
            resultObj = resultObj.getJSONObject("results");

            crObject.setCrName(resultObj.getString("name"));
            crObject.setCardNumber(resultObj.getString("card_number"));
            crObject.setRewardsTier(resultObj.getString("rewards_tier"));
            Timber.d("CRLog", "cr main page tier " + resultObj.getString("rewards_tier"));
            // Reading through get().toString() accepts the value whether the JSON holds it as a
            // number or a string.
            crObject.setSwStatus(resultObj.get("SWtokens_status").toString());
            crObject.setSwLink(resultObj.getString("sure_win_link"));
            crObject.setSwTokens(resultObj.get("total_SWtokens").toString());

            Prefs.setCRTotalActiveEVoucher(resultObj.getInt("total_active_voucher"));

            // getString on a nested object returns its JSON text, which
            // setPointsProgrammeYearLayout parses again. An empty object arrives as "{}" and hides
            // its row.
            String previousPoint = resultObj.getString("previous");
            String currentPoint = resultObj.getString("current");

            strPreviousProgramme = previousPoint;
            strCurrentProgramme = currentPoint;

            crObject.setPreviousPointsObj(crObject, strPreviousProgramme);
            crObject.setCurrentPointsObj(crObject, strCurrentProgramme);

            setTierValues(resultObj);

            return crObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Redraws everything from the cache. createCRObject already applies tier values, and the parse
     * below applies them once more from the same data. If the cache cannot be parsed, the points
     * rows below still use the strings from the last good parse, which are empty at first and hide
     * both rows.
     */
    private void RefreshUI() {

        try {
            CRObject crObject = createCRObject();
            setCRView(crObject);

            JSONObject resultObj = new JSONObject(Prefs.getCrOfflineData());
            resultObj = resultObj.getJSONObject("results");
            setTierValues(resultObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // flag 1 is the previous programme year and flag 2 the current one; only flag 2 also
        // writes the formatted total to Prefs.
        setPointsProgrammeYearLayout(strPreviousProgramme, txtPrevPoints, txtPrevExpireDate, previousLayout, 1);
        setPointsProgrammeYearLayout(strCurrentProgramme, txtCurrentPoints, txtCurrentExpireDate, currentLayout, 2);
    }

    private void setPointsProgrammeYearLayout(String strCurrent, TextView txtPoints, TextView txtExpireDate, LinearLayout mainLayout, int flag) {
        Timber.d("CRMainPoints", ">>" + strCurrent);
        if (!strCurrent.equalsIgnoreCase("") && !strCurrent.equalsIgnoreCase("{}")) {
            mainLayout.setVisibility(View.VISIBLE);
            String total_point_expiring = "";
            String strDate = "";
            try {
                JSONObject jsonObject = new JSONObject(strCurrent);
                // Every key read here must exist: a missing one throws, which skips the date
                // formatting and leaves the date empty.
                String without_holding_points = jsonObject.getString("without_holding_points");

                total_point_expiring = jsonObject.getString("total_point_expiring");
                String expired_date = jsonObject.getString("expired_date");

                // The Chinese check reads the stored "LOCAL" preference, which defaults to "en".
                // Expected input is dd-MMM-yyyy, output is a year-month-day form in Chinese or
                // day, full month name and year otherwise.
                if (Prefs.getPrefs().getString("LOCAL", "en").equals("zh")) {
                    strDate = Helpers.formateDateFromstring("dd-MMM-yyyy", "yyyy年M月d日", expired_date);
                } else {
                    strDate = Helpers.formateDateFromstring("dd-MMM-yyyy", "dd MMMM yyyy", expired_date);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A missing or empty total is shown as 0 points.
            if (total_point_expiring == null || total_point_expiring.equals("")) {
                total_point_expiring = "0";
            }
            txtPoints.setText(Integer.parseInt(total_point_expiring.trim()) + " " + local.getNameLocalized("points"));
            txtExpireDate.setText(local.getNameLocalized("Valid till") + " " + strDate);

            if (flag == 2) {
                //Current Programme will show on Home Screen
                DecimalFormat myFormatter = new DecimalFormat("#,###,###");
                double total_point = 0;
                try {
                    total_point = Double.parseDouble(total_point_expiring);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The grouping pattern has no decimals: "1234567" is stored as "1,234,567", and an
                // unparseable total is stored as "0".
                String output = myFormatter.format(total_point);
                Prefs.setCRPoints(output);
            }
        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a "tier" object in results. Any failure, including an unparseable current_nett, stops
     * here and keeps the previous theme and texts.
     */
    private void setTierValues(JSONObject resultObj) {
        try {
            JSONObject tierObj = resultObj.getJSONObject("tier");
            Timber.d("CRLog", "tier obj >> " + tierObj.toString());
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");

            // The value is read through toString, so a JSON number or string both work.
            float current_nett = Float.parseFloat(tierObj.get("current_nett").toString());

            // The cast applies to current_nett before the multiplication, so the fraction is
            // dropped first. Example: 4000.9 gives 4000*100/8000 = 50; 9000 gives 112, which the
            // bar limits to its maximum.
            int progressValue = (int) current_nett * 100 / 8000;
            Timber.d("CRLog", "progressValue = " + progressValue);
            barPoints.setProgress(progressValue);

            isOverHalf = false;
            // At 50 or more the flag makes startAnimView use animView2. Only above 50 is the bar
            // brought in front of its siblings, so at exactly 50 the flag is set but the drawing
            // order is unchanged.
            if (progressValue >= 50) {
                isOverHalf = true;
            }

            if (progressValue > 50) {
                barPoints.bringToFront();
            }


            // DecimalFormat rounds to whole dollars with grouping. Example: 12345.6 shows as
            // "S$12,346".
            txtPoint.setText("S$" + myFormatter.format(current_nett));
            String tier_startDate = tierObj.getString("tier_startDate");
            String tier_endDate = tierObj.getString("tier_endDate");

            if (local.getLocal().equals("zh")) {
                // the end date is only converted when the start date converted
                try {
                    tier_startDate = Helpers.formateDateFromstring("MMMM yyyy", "yyyy年M月", tier_startDate);
                    tier_endDate = Helpers.formateDateFromstring("MMMM yyyy", "yyyy年M月", tier_endDate);
                } catch (Exception e) {
                }
            }
            txtTierDate.setText(tier_startDate + " - " + tier_endDate);

            String status = tierObj.getString("status");

            TierMemberStatus tierMemberStatusType = getTierMemberStatusType(status);

            // If the amount cannot be parsed, it stays empty and the qualification line is left
            // out entirely.
            String qualification_amount = "";
            try {
                qualification_amount = myFormatter.format(Float.parseFloat(tierObj.get("qualification_amount").toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String end_date = tierObj.getString("end_date");
            String strQulification = "";
            if (!qualification_amount.equalsIgnoreCase("")) {
                if (local.getLocal().equals("zh")) {
                    try {
                        // Strips a leading "end" word so that text like "end <month> <year>" can
                        // be reformatted as month-year.
                        if (end_date.toLowerCase().contains("end")) {
                            end_date = end_date.replace("end", "").trim();
                        }
                        end_date = Helpers.formateDateFromstring("MMMM yyyy", "yyyy年M月", end_date);
                    } catch (Exception e) {
                    }

                    // The Chinese sentence comes from the localized template, filled with the
                    // reformatted date and the amount.
                    strQulification = String.format(local.getNameLocalized("Spend S$%s before %s"), end_date, qualification_amount);
                } else {
                    // English output reads like "Spend S$1,200 before " followed by the end_date
                    // text.
                    strQulification = String.format("Spend S$%s before %s", qualification_amount, end_date);
                }
            }
            Timber.d("CRLog", "strQulification " + strQulification);
            // valid_date is reformatted only for Chinese, and keeps its raw form if conversion
            // fails.
            String valid_date = tierObj.getString("valid_date");
            if (local.getLocal().equals("zh")) {
                try {
                    valid_date = Helpers.formateDateFromstring("MMMM yyyy", "yyyy年M月", valid_date);
                } catch (Exception e) {
                }
            }
            txtTierStatusValidDate.setText(local.getNameLocalized("Current Tier validity till") + " " + valid_date);

            // The theme is applied last, so isOverHalf has already been updated from this
            // response's progress.
            setTierDataAndAdjustColorByStatus(tierMemberStatusType, strQulification);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both holders take the same drawable, and isOverHalf decides which one shows. The cast
     * requires the resource to be an animation list.
     */
    private void startAnimView(int drawable) {
        if (!isOverHalf) {
            animView1.setVisibility(View.VISIBLE);
            animView2.setVisibility(View.GONE);
            animView1.setBackgroundResource(drawable);
            AnimationDrawable splashAnimation = (AnimationDrawable) animView1.getBackground();
            splashAnimation.start();
        } else {
            animView1.setVisibility(View.GONE);
            animView2.setVisibility(View.VISIBLE);
            animView2.setBackgroundResource(drawable);
            AnimationDrawable splashAnimation = (AnimationDrawable) animView2.getBackground();
            splashAnimation.start();
        }
    }

    /**
     * The member, gold and platinum themes each set the same group of views, so switching tier
     * replaces every themed attribute of the previous theme.
     */
    private void setMemberTheme() {
        imgIndicator.setImageResource(R.drawable.ic_member_indicator);
        imgProfileBorder.setVisibility(View.VISIBLE);
        imgProfileBorder.setImageResource(R.drawable.tier_member_ring);

        layoutScanECard.setBackgroundResource(R.drawable.tier_member_solid_rounded_bg);
        layoutScanECard2.setBackgroundResource(R.drawable.tier_member_solid_rounded_bg);

        txtTierStatus.setTextColor(getResources().getColor(R.color.member_color));
        txtPoint.setTextColor(getResources().getColor(R.color.member_color));

        txtPrevPoints.setTextColor(getResources().getColor(R.color.member_text_color));
        txtCurrentPoints.setTextColor(getResources().getColor(R.color.member_text_color));
        txtSWTokenValue.setTextColor(getResources().getColor(R.color.member_text_color));
        txtSWTokenValue1.setTextColor(getResources().getColor(R.color.member_text_color));


        barPoints.setProgressDrawable(getResources().getDrawable(R.drawable.member_solid_progressbar));

        layoutCRMain1.setBackgroundResource(R.drawable.tier_member_rounded_bg);
        layoutCRMain2.setBackgroundResource(R.drawable.tier_member_rounded_bg);

        startAnimView(R.drawable.member_animationlist);
    }

    private void setGoldTheme() {

        imgIndicator.setImageResource(R.drawable.ic_gold_indicator);
        imgProfileBorder.setVisibility(View.VISIBLE);
        imgProfileBorder.setImageResource(R.drawable.tier_gold_gradient_ring);
        layoutScanECard.setBackgroundResource(R.drawable.tier_gold_gradient_rounded_bg);
        layoutScanECard2.setBackgroundResource(R.drawable.tier_gold_gradient_rounded_bg);

        txtTierStatus.setTextColor(getResources().getColor(R.color.gold_text_dark_color));
        txtPoint.setTextColor(getResources().getColor(R.color.gold_text_color));

        txtPrevPoints.setTextColor(getResources().getColor(R.color.gold_text_color));
        txtCurrentPoints.setTextColor(getResources().getColor(R.color.gold_text_color));
        txtSWTokenValue.setTextColor(getResources().getColor(R.color.gold_text_color));
        txtSWTokenValue1.setTextColor(getResources().getColor(R.color.gold_text_color));


        barPoints.setProgressDrawable(getResources().getDrawable(R.drawable.gold_gradient_progressbar));

        layoutCRMain1.setBackgroundResource(R.drawable.tier_gold_rounded_bg);
        layoutCRMain2.setBackgroundResource(R.drawable.tier_gold_rounded_bg);

        startAnimView(R.drawable.gold_animationlist);
    }

    private void setPlatinumTheme() {
        imgIndicator.setImageResource(R.drawable.ic_platinum_indicator);
        imgProfileBorder.setVisibility(View.VISIBLE);
        imgProfileBorder.setImageResource(R.drawable.tier_platinum_gradient_ring);

        layoutScanECard.setBackgroundResource(R.drawable.tier_platinum_gradient_rounded_bg);
        layoutScanECard2.setBackgroundResource(R.drawable.tier_platinum_gradient_rounded_bg);

        txtTierStatus.setTextColor(getResources().getColor(R.color.platinum_text_color));
        txtPoint.setTextColor(getResources().getColor(R.color.platinum_text_color));

        txtPrevPoints.setTextColor(getResources().getColor(R.color.platinum_text_color));
        txtCurrentPoints.setTextColor(getResources().getColor(R.color.platinum_text_color));
        txtSWTokenValue.setTextColor(getResources().getColor(R.color.platinum_text_color));
        txtSWTokenValue1.setTextColor(getResources().getColor(R.color.platinum_text_color));


        barPoints.setProgressDrawable(getResources().getDrawable(R.drawable.platinum_gradient_progressbar));

        layoutCRMain1.setBackgroundResource(R.drawable.tier_platinum_rounded_bg);
        layoutCRMain2.setBackgroundResource(R.drawable.tier_platinum_rounded_bg);

        startAnimView(R.drawable.platinum_animationlist);
    }


    /**
     * Resets the congratulation and validity visibility first, so each call starts from the same
     * state whatever the previous status was.
     */
    private void setTierDataAndAdjustColorByStatus(TierMemberStatus tierMemberStatus, String strQulification) {
        txtCongratulation.setVisibility(View.GONE);
        txtTierStatusValidDate.setVisibility(View.VISIBLE);
        if (tierMemberStatus == TierMemberStatus.Member) {

            // Member tier shows no validity line.
            txtTierStatusValidDate.setVisibility(View.GONE);

            setMemberTheme();

            txtQualificationAmt.setText(local.getNameLocalized("You are on your way to Gold!")
                    + "\n" + strQulification);

        } else if (tierMemberStatus == TierMemberStatus.Gold) {
            setGoldTheme();
            txtQualificationAmt.setText(local.getNameLocalized("You are on your way to Platinum!")
                    + "\n" + strQulification);
        } else if (tierMemberStatus == TierMemberStatus.GoldExtended) {
            txtCongratulation.setVisibility(View.VISIBLE);
            txtCongratulation.setText(local.getNameLocalized("Congratulations! Your Gold status has been extended!"));
            setGoldTheme();
            txtQualificationAmt.setText(local.getNameLocalized("You are on your way to Platinum!")
                    + "\n" + strQulification);

        } else if (tierMemberStatus == TierMemberStatus.GoldNeedToRequalify) {
            setGoldTheme();
            txtQualificationAmt.setText(local.getNameLocalized("Extend your Gold status!")
                    + "\n" + strQulification);

        } else if (tierMemberStatus == TierMemberStatus.Platinum) {
            setPlatinumTheme();
            txtQualificationAmt.setText(local.getNameLocalized("You are a Platinum member.")
                    + "\n" + local.getNameLocalized("Extend your Platinum status!") + "\n" + strQulification);

        } else if (tierMemberStatus == TierMemberStatus.PlatinumExtended) {
            setPlatinumTheme();
            // Platinum-extended shows only the congratulation text in the qualification view,
            // without strQulification.
            txtQualificationAmt.setText(local.getNameLocalized("Congratulations! Your Platinum status has been extended!"));
        }
    }

    /**
     * Matching ignores case, so "Gold_Expiring" gives GoldNeedToRequalify. Any unknown value,
     * including an empty string, falls back to Member.
     */
    private TierMemberStatus getTierMemberStatusType(String status) {
        switch (status.toLowerCase()) {
            case "member":
                return TierMemberStatus.Member;
            case "gold":
                return TierMemberStatus.Gold;
            case "gold_expiring":
                return TierMemberStatus.GoldNeedToRequalify;
            case "gold_extended":
                return TierMemberStatus.GoldExtended;
            case "platinum":
                return TierMemberStatus.Platinum;
            case "platinum_extended":
                return TierMemberStatus.PlatinumExtended;
        }
        return TierMemberStatus.Member;
    }

    private void getUserInfo(PageName nextPage) {
        // Profile fetch with a progress dialog. onCRMyInformation caches the reply and routes it
        // by nextPage.
        WSHelper wsHelper = new WSHelper("changi-rewards-profile/");
        wsHelper.getCRMyInformation(new WSListenerImpl(getActivity(), nextPage), true, null);
    }

    private void GetCRRedeemVoucherType(PageName nextPage) {
        WSHelper wsHelper = new WSHelper("changi-rewards-get-voucher-type/");
        wsHelper.getCRRedeemVoucherType(new WSListenerImpl(getActivity(), nextPage), true);
        // Analytics events are sent only for the redeem flow, not for transactions.
        if (PageName.RedeemPage == nextPage) {
            AdobeHelper.AddRewardsInteractionAA("Redeem My Points");
            AdobeHelper.AddStateActionAA("Redeem My Points", "RedeemPoints", "Home:CRMain:REDEEM MY POINTS", "CRMain");
        }
    }

    private void RefreshCRNewDetail(PageName nextPage, boolean showProgress) {
        WSHelper wsHelper = new WSHelper("changi-rewards-detail/");
        // The reply arrives in onChangiRewardsDetailReceived; 1 and 10 are passed to the helper as
        // they stand.
        wsHelper.getChangiRewardsDetail(new WSListenerImpl(getActivity(), nextPage), showProgress, 1, 10);
    }

    private void getERewardsCardPermission() {
        com.belnevo.wshelper.WSHelper wsHelper = new com.belnevo.wshelper.WSHelper("CheckCRECardPermission");
        wsHelper.CheckCRECardPermission(new WSListenerImpl(getActivity()), true, Helpers.getAndroidID(getActivity()), Prefs.getUserID());

    }


    /**
     * Routes web service results using nextPage. nextPage is null when built with the context-only
     * constructor. The pages it opens are committed allowing state loss, so a reply that comes after
     * the app went to the background still opens its page.
     */
    private class WSListenerImpl extends WSListener {

        private PageName nextPage;

        /**
         * Leaves nextPage null. A detail reply with null nextPage would take the redeem branch,
         * and errors are not silenced.
         */
        public WSListenerImpl(Context context) {
            super(context);
        }

        public WSListenerImpl(Context context, PageName nextPage) {
            super(context);
            this.nextPage = nextPage;
        }

        @Override
        public void onChangiRewardsDetailReceived(String o) {
            super.onChangiRewardsDetailReceived(o);
            // A null reply is ignored and the cache is left unchanged. The reply is cached before
            // routing, so RefreshUI and the redeem flow both read the new data.
            if (o != null) {
                Prefs.setCrOfflineData(o);
                if (nextPage == PageName.REFRESH) {
                    RefreshUI();
                } else {
                    GetCRRedeemVoucherType(PageName.RedeemPage);
                }

            }
        }

        @Override
        public void onCRMyInformation(String o) {
            super.onCRMyInformation(o);
            if (o != null) {
                Prefs.setCRMyInformation(o);
                // PageName values other than these three cache the reply without opening anything.
                if (nextPage == PageName.MyRewardsPage) {
                    GoToMyRewardsPage();
                } else if (nextPage == PageName.CRTRegisterPage) {
                    GoToCRTRegisterPage();
                } else if (nextPage == PageName.CRMyInfo) {
                    GoToProfilePage();
                }

            }
        }

        @Override
        public void onCRRedeemVoucherType(String o) {
            super.onCRRedeemVoucherType(o);
            if (o != null) {
                // Only the transaction and redeem values open a page; any other value drops the
                // reply.
                if (nextPage == PageName.TransactionPage) {
                    GoToTransactionsPage(o);
                } else if (nextPage == PageName.RedeemPage) {
                    GoToRedeemPage(o);
                }

            }
        }


        @Override
        public void onReceivedValidateCRTMember(String response) {
            super.onReceivedValidateCRTMember(response);
            if (response != null) {
                try {
                    Timber.d("CRLog", "CRT validate >> " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String results = jsonObject.getString("results");
                    // Only the text "Member exist", compared ignoring case, marks a member and
                    // redraws the travel section. Any other result leaves the section as
                    // onCreateView set it.
                    if (results.equalsIgnoreCase("Member exist")) {
                        isCRTMember = true;
                        CRTlayoutShowOrNot();
                    }
                    // The url is captured whenever present, even when the result does not mark a
                    // member.
                    if (jsonObject.has("url")) {
                        CRT_URL = jsonObject.getString("url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDeviceUserDetailsReceived(String detail) {
            super.onDeviceUserDetailsReceived(detail);
            // Stores the new details, then setImgProfile rebuilds account and reloads the photo
            // from them.
            if (detail != null) {
                Prefs.setCommonLoginDetails(detail);
                setImgProfile();
            }
        }

        @Override
        public void onWSError(String response, String apiName) {
            super.onWSError(response, apiName);
            // Calls built with REFRESH, such as the fetch started in onResume, fail silently; all
            // others, including a null nextPage, reach showErrorDialog.
            if (nextPage != PageName.REFRESH) {
                showErrorDialog(response, apiName);
            }
        }

        @Override
        public void onWSError(String response, String apiName, String status, String message) {
            super.onWSError(response, apiName, status, message);
            if (nextPage != PageName.REFRESH) {
                showErrorDialog(response, apiName);
            }
        }
    }


    /**
     * Takes the title from "detail". A missing "detail" throws before error_code is read, leaving
     * both empty for the standard error message.
     */
    private void showErrorDialog(String response, String apiName) {
        String errorTitle = "";
        String errorCode = "";
        if (response != null) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String detail = responseObj.getString("detail");
                if (detail != null && detail.length() > 0) {
                    errorTitle = detail;
                    // When detail holds a JSON array, the title ends up as its last element:
                    // ["a","b"] gives "b".
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray detailArray = responseObj.getJSONArray("detail");
                        for (int j = 0; j < detailArray.length(); j++) {
                            errorTitle = detailArray.get(j).toString();
                        }
                    }
                }

                if (responseObj.has("error_code"))
                    errorCode = responseObj.optString("error_code");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Travel validation failures never show a dialog. Instead they mark the user as a
        // non-member and redraw the travel section with the sign-up text.
        if (apiName.equalsIgnoreCase("crt-validate-member/")) {
            isCRTMember = false;
            Timber.d("CRLog", "CRT validate >> not member");
            try {
                CRTlayoutShowOrNot();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorTitle, errorCode, local);
        }
    }

    private void showCRTAlertDialog() {

        // Dismisses a notice still showing before building a new one.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.cr_crt_alert_dialog, null, false);


        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Dims the screen behind the dialog to half.
        dialog.getWindow().setDimAmount(0.50f);
        dialog.setContentView(view);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView txtAlertTitle = dialog.findViewById(R.id.txtAlertTitle);
        txtAlertTitle.setText(local.getNameLocalized("Please Note"));

        TextView txtAlertMsg = dialog.findViewById(R.id.txtAlertMsg);
        txtAlertMsg.setText(local.getNameLocalized("The Changi Rewards Travel section of the belneVo app will only be available in English and Bahasa Indonesia."));

        Button btnAlert = dialog.findViewById(R.id.btnAlert);
        btnAlert.setText(local.getNameLocalized("PROCEED"));

        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Proceed needs storage permission, requested with code 3001, and then camera
                // permission. If the storage request is still pending, onRequestPermissionsResult
                // with 3001 repeats both checks and opens the link.
                if (Helpers.checkStoragePermission(getActivity().getApplicationContext(), getActivity(), 3001)) {
                    if (Helpers.checkCameraPermission(getActivity().getApplicationContext(), getActivity())) {
                        GotoWebviewWithCookie(local.getNameLocalized("Changi Rewards Travel"), CRT_URL, "CRT");
                    }
                }
                // The analytics event is recorded on every proceed tap, whether or not the link
                // opened.
                AdobeHelper.AddStateActionAA("CR Travel", "CR Travel", "Home:CRMain:CR Travel", "CRMain");
            }
        });

        dialog.show();

    }


    /**
     * Shows the whole sign-up message with only the "Sign up" part coloured and clickable. A tap
     * fetches the profile and opens registration.
     */
    private void setCRTClickableText(TextView txt) {

        String strMsg = local.getNameLocalized("Enjoy travel privileges when you travel through Changi Airport. Sign up for Changi Rewards Travel now.");
        String linkText = local.getNameLocalized("Sign up");

        txt.setText(Html.fromHtml(strMsg));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(strMsg);


        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                getUserInfo(PageName.CRTRegisterPage);
            }
        };

        // The span treats the returned index as the end of the match and starts one link length
        // earlier. Example: a return of 81 with a 7-character link covers 74 to 81.
        int linkTextLocation = Helpers.isInString(linkText, strMsg);
        int startPosition = linkTextLocation - linkText.length();

        // When the link text is not found (-1), the message is shown without a clickable part.
        if (linkTextLocation != -1) {
            spannableString.removeSpan(new UnderlineSpan());
            spannableString.setSpan(span1, startPosition, linkTextLocation, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)), startPosition, linkTextLocation, 0);
        }
        txt.setText(spannableString);
        // ClickableSpan receives taps only with LinkMovementMethod set on the TextView.
        txt.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 3001 is the code the notice dialog uses for the storage check. A granted first result
        // repeats both checks and then opens the travel link.
        if (requestCode == 3001) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We have permission
                if (Helpers.checkStoragePermission(getActivity().getApplicationContext(), getActivity(), 3001)) {
                    if (Helpers.checkCameraPermission(getActivity().getApplicationContext(), getActivity())) {
                        GotoWebviewWithCookie(local.getNameLocalized("Changi Rewards Travel"), CRT_URL, "CRT");
                    }
                }
            }
            // Only the 3001 path hands the result on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == RC_CAMERA) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // We have permission
                captureImage();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // shouldHandle keeps only picker results, and the first image's path is uploaded.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            String imgPath = ImagePicker.getFirstImageOrNull(data).getPath();
            uploadProfileImage(imgPath);
        }
    }

    /**
     * Loads the photo through Helpers.getPortraitPhoto, compresses it to JPEG at quality 60 and
     * Base64-encodes it. DEFAULT mode inserts line breaks into the encoded text.
     */
    private void uploadProfileImage(String inputFile) {
        Bitmap bitmap = null;
        try {
            bitmap = Helpers.getPortraitPhoto(inputFile);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);
            byte[] imgByte = byteArrayOutputStream.toByteArray();

            base64String = Base64.encodeToString(imgByte, Base64.DEFAULT);
        } catch (Exception e) {
            // On failure base64String keeps its earlier value, which is empty for a fresh
            // fragment, and the update is still sent.
            e.printStackTrace();
        }


        // The listener has no nextPage, so a failed update shows the error dialog.
        WSHelper wsHelper = new WSHelper("device_user_details/");
        WSListenerImpl wsListener = new WSListenerImpl(getActivity());
        // No request is sent without a loaded account.
        if (null != account) {
            RequestParams params = new RequestParams();
            params.put("username", account.getName());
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
            params.put("consent", account.getConsent());
            params.put("img", base64String);
            // Sends the language code chosen in onCreateView, with a progress dialog shown.
            wsHelper.accountUpdate(wsListener, true, LANGUAGE, params);
        }

    }
}
