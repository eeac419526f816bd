/*
 * Runs an onboarding screen that checks a passed-in profile and then asks a server whether the
 * consumer behind its contact details is known. onCreate fills in blank fields and marks the name,
 * mobile and email fields that fail local checks. If any field fails, it shows those problems and
 * stops; otherwise it sends a signed lookup through an OtpPresenter that holds this activity as
 * both its activity and its result view. Replies reach onSuccess and onFailure: a status reply
 * picks the screen state and is kept in resultCode, and an OTP reply starts the OTP timer and uses
 * that stored code to choose the next screen. The finish methods clear shared singletons and
 * report a widget status before closing the task's activities.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.AccountBlockedFragment;

import app.login.OtpManager;

import app.campaign.ResultCallback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.BaseActivityCallbacks;
import app.callbacks.CagContinueClickListener;
import app.callbacks.CagEditProfileClickListener;
import app.callbacks.CagGoBackClickListener;
import app.callbacks.TermsAndConditionsSpan;
import app.callbacks.ChangiPayTermsSpan;

import app.resources.ColorRes;
import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;

import app.payment.StatusResponseCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;

import app.midalix.network.LPApiClient;

import widget.midalix.com.widget.utility.FeatureFlags;

import java.util.ArrayList;
import java.util.TreeMap;

import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPButton;
import widget.midalix.com.widget.view.LPProgressBar;

/**
 * Passed to its own OtpPresenter as the ResultCallback view, which is how onCreate reaches
 * showProgress through presenter.view.
 */
public class LPCAGOnboardingActivity extends BaseActivityCallbacks implements ResultCallback {

    public OtpPresenter presenter;
    public TextView userNameView;
    public TextView mobileView;
    public TextView emailView;
    public ConstraintLayout profileDetailsLayout;
    public LinearLayout buttonLayout;
    public TextView titleView;
    public TextView welcomeView;
    public LPProgressBar progressBar;
    public LPButton continueButton;
    public LPButton backButton;
    public TextView statusView;
    public ImageView editIcon;
    public TextView termsView;
    public LPWidgetProfile profile;
    /**
     * Last status result from the server, -1 until one arrives. The OTP branch of onSuccess and
     * getTitleResId both read it, so an OTP reply only moves on if a status reply was handled
     * first.
     */
    public int resultCode = -1;
    public static final int DEFAULT_RESULT = 0;
    /**
     * Server error codes checked by onFailure: this one colours the mobile number, the next
     * colours the email, and CEPAS_UNSUCCESSFUL switches to the sorry screen.
     */
    private static final int CAG_VALIDATE_ERROR_CODE = 40010001;
    private static final int CAG_VALIDATE_ERROR_CODE_2 = 40010010;
    private static final int CEPAS_UNSUCCESSFUL = 40010007;
    /**
     * Lowercased labels of the fields that failed validation, in name, mobile, email order as
     * onCreate checks them. Its size decides whether the lookup is sent and how the labels are
     * joined.
     */
    public final ArrayList<String> errorMessages = new ArrayList<>();

    /**
     * Views and the presenter must exist before validation, because the checks recolour views
     * through presenter.activity and markMobileInvalid. Validation also replaces null fields with
     * "" or "-", and the later calls to contains in showProfileDetails need those values to be
     * non-null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_activity_cag_onboarding);
        setupToolbar(false);

        OtpManager.getInstance().context = getApplicationContext();
        // The shared OtpManager gets the application context rather than the activity, and is
        // cleared before this flow may start it again in onSuccess.
        OtpManager.instance.clear();
        // This activity is passed as both the presenter's activity and its view; onDestroy later
        // drops the view link.
        presenter = new OtpPresenter(this, this, new OptionalContext());

        // No null check follows, so callers must supply this extra; every later step dereferences
        // the profile.
        profile = getIntent().getParcelableExtra("profile_extra");

        progressBar = findViewById(ViewIds.lp_progressbar);
        profileDetailsLayout = findViewById(ViewIds.lp_profile_details_layout);
        buttonLayout = findViewById(ViewIds.lp_button_layout);
        titleView = findViewById(ViewIds.lp_signin_screen_title);
        welcomeView = findViewById(ViewIds.lp_welcome_text);
        continueButton = findViewById(ViewIds.lp_button_continue);
        backButton = findViewById(ViewIds.lp_button_back);
        userNameView = findViewById(ViewIds.lp_user_name);
        mobileView = findViewById(ViewIds.lp_user_mobile);
        emailView = findViewById(ViewIds.lp_user_email);
        statusView = findViewById(ViewIds.lp_tv_status);
        editIcon = findViewById(ViewIds.lp_iv_edit);
        termsView = findViewById(ViewIds.lp_tv_terms);

        continueButton.setOnClickListener(new CagContinueClickListener(this));
        editIcon.setOnClickListener(new CagEditProfileClickListener(this));
        backButton.setOnClickListener(new CagGoBackClickListener(this));

        // Validate the profile fields and collect the missing ones
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String email = profile.getEmail();
        String mobileDialingCode = profile.getMobileDialingCode();
        String mobileNo = profile.getMobileNo();
        // With no presenter activity, onCreate stops here, with no validation, no profile display
        // and no lookup.
        if (presenter.activity == null) {
            return;
        }
        // A name passes when either part is non-empty, but a missing first name is still reported.
        // For example, first null and last "B" sets first to "" and adds the name error, while
        // first "A" and last null only sets last to "".
        if (firstName != null && !TextUtils.isEmpty(firstName) || lastName != null && !TextUtils.isEmpty(lastName)) {
            if (lastName == null) {
                profile.setLastName("");
            }
            if (firstName == null || TextUtils.isEmpty(firstName)) {
                profile.setFirstName("");
                LPCAGOnboardingActivity activity = presenter.activity;
                activity.userNameView.setTextColor(activity.getResources().getColor(ColorRes.lp_voucher_expired_color));
                activity.errorMessages.add(activity.getString(StringResourceIds.lp_name).toLowerCase());
            }
        } else {
            // Both parts are empty here, so the first name shows "-" as a placeholder and the name
            // error is added.
            profile.setFirstName("-");
            profile.setLastName("");
            LPCAGOnboardingActivity activity = presenter.activity;
            activity.userNameView.setTextColor(activity.getResources().getColor(ColorRes.lp_voucher_expired_color));
            activity.errorMessages.add(activity.getString(StringResourceIds.lp_name).toLowerCase());
        }
        // Each branch below calls markMobileInvalid at most once, so the mobile label appears no
        // more than once in errorMessages.
        if (mobileDialingCode != null && !TextUtils.isEmpty(mobileDialingCode)
                || mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
            if (mobileDialingCode != null && !TextUtils.isEmpty(mobileDialingCode)) {
                // With both parts present only the length is checked, and it counts characters,
                // not digits. For example, code "65" with a 7-character number is invalid, code
                // "44" with a 10-character number passes, and any number over 20 characters fails.
                if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
                    // Singapore numbers must have exactly 8 digits
                    if (mobileDialingCode.equalsIgnoreCase("65") && mobileNo.length() != 8) {
                        presenter.activity.markMobileInvalid();
                    } else if (mobileNo.length() > 20) {
                        presenter.activity.markMobileInvalid();
                    }
                } else {
                    // A code without a number: the number becomes "" so it is non-null when shown.
                    profile.setMobileNo("");
                    presenter.activity.markMobileInvalid();
                }
            } else {
                // A number without a code: the code becomes "" so it is non-null when shown.
                profile.setMobileDialingCode("");
                presenter.activity.markMobileInvalid();
            }
        } else {
            // Neither part is present, and the "-" in the dialing code makes the display drop the
            // "+" prefix.
            profile.setMobileDialingCode("-");
            profile.setMobileNo("");
            presenter.activity.markMobileInvalid();
        }
        // The check covers null as well as empty, and the "-" placeholder is displayed as is.
        if (email == null || TextUtils.isEmpty(email)) {
            profile.setEmail("-");
            LPCAGOnboardingActivity activity = presenter.activity;
            activity.emailView.setTextColor(activity.getResources().getColor(ColorRes.lp_voucher_expired_color));
            activity.errorMessages.add(activity.getString(StringResourceIds.lp_email_address).toLowerCase());
        }
        // Any recorded error ends onCreate before the lookup, leaving the user to edit the
        // profile.
        LPCAGOnboardingActivity activity = presenter.activity;
        StringBuilder builder = new StringBuilder();
        if (activity.errorMessages.size() > 0) {
            // Join the missing fields as "a, b and c"
            for (int i = 0; i < activity.errorMessages.size(); i++) {
                builder.append(activity.errorMessages.get(i));
                int next;
                // With three labels a, b, c: at i=0, next is 1 and size-i is 3, so ", " follows.
                // At i=1, next equals size-i (both 2), so the else branch adds " and ". At i=2
                // nothing is added, giving "a, b and c". With two labels the first test fails and
                // only " and " is used; a single label gets no separator.
                if (activity.errorMessages.size() > 2 && (next = i + 1) != activity.errorMessages.size() - i
                        && next < activity.errorMessages.size() - i) {
                    builder.append(", ");
                } else if (activity.errorMessages.size() > 1 && i < activity.errorMessages.size() - 1) {
                    builder.append(" and ");
                }
            }
            // showProfileDetails fills the fields, including any "-" placeholders set above,
            // before the status line shows the joined labels inside the validation message.
            activity.showProfileDetails();
            activity.continueButton.setText(StringResourceIds.lp_button_edit_profile);
            activity.backButton.setVisibility(View.GONE);
            activity.statusView.setVisibility(View.VISIBLE);
            activity.statusView.setText(activity.getString(StringResourceIds.lp_cag_validation_error, builder.toString()));
            return;
        }
        // Look up the consumer by the profile's contact details
        OtpPresenter lookupPresenter = activity.presenter;
        LPWidgetProfile lookupProfile = activity.profile;
        // presenter.view can be null once onDestroy clears it, so progress is shown only while a
        // view is attached.
        ResultCallback callback = lookupPresenter.view;
        if (callback != null) {
            callback.showProgress();
        }
        // A TreeMap keeps its keys sorted, so signRequest receives the parameters in a fixed order
        // whatever the insertion order.
        TreeMap params = new TreeMap<>();
        params.put("first_name", lookupProfile.getFirstName());
        params.put("last_name", lookupProfile.getLastName());
        params.put("email_address", lookupProfile.getEmail());
        params.put("dialing_code", lookupProfile.getMobileDialingCode());
        params.put("mobile_number", lookupProfile.getMobileNo());
        params.put("asc_member_id", lookupProfile.getMemberId());
        params.put("ciam_uid", lookupProfile.getCiamUid());
        TreeMap requestParams = OtpPresenter.signRequest(params);
        LPApiClient apiClient = new LPApiClient(null, 1);
        StatusResponseCallback responseCallback = new StatusResponseCallback(lookupPresenter);
        // The request runs asynchronously and its outcome goes to a StatusResponseCallback built
        // around the same presenter; onCreate returns while the request is in flight.
        apiClient.service.consumerMobileLookup(requestParams).enqueue(responseCallback);
    }

    /**
     * Returning true makes the inflated close menu visible.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    /**
     * Disabling continue stops repeat taps while the bar is shown; hideProgress reverses both
     * changes.
     */
    @Override
    public final void showProgress() {
        continueButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        continueButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A status reply sets resultCode and picks the screen state. An OTP reply starts OtpManager
     * and then moves on based on the resultCode already stored. Any other object is ignored.
     */
    @Override
    public final void onSuccess(Object object) {
        if (object instanceof LPResponseStatus) {
            resultCode = ((LPResponseStatus) object).getResult();
            switch (resultCode) {
                // Result 0 goes to sign-in. FLAG_ACTIVITY_CLEAR_TOP reuses a sign-in activity
                // already in the task and closes the activities above it.
                case DEFAULT_RESULT:
                    Intent intent = new Intent(LPCAGOnboardingActivity.this, LPSigninActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                // Result 1 fills the fields itself instead of calling showProfileDetails. It uses
                // the update-mobile welcome text and the theme's secondary colour for the mobile
                // number.
                case 1:
                    profileDetailsLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    welcomeView.setText(StringResourceIds.lp_update_mobile_msg);
                    userNameView.setText((profile.getFirstName() + " " + profile.getLastName()).trim());
                    String dialPrefix = "";
                    // For example, code "65" and number "91234567" display as "+65 91234567",
                    // while a "-" in either value drops the "+".
                    if(!profile.getMobileDialingCode().contains("-") && !profile.getMobileNo().contains("-")){
                        dialPrefix = "+";
                    }
                    mobileView.setText(dialPrefix+profile.getMobileDialingCode() + " " +profile.getMobileNo());
                    mobileView.setTextColor(getResources().getColor(ThemeSelector.getInstance().secondaryColor));
                    emailView.setText(profile.getEmail());
                    // When the flag is on, the terms text gets two clickable spans, one for each
                    // group string, matched by position in the two arrays.
                    if (FeatureFlags.isEnabled()) {
                        String linkTermsMsg = getString(StringResourceIds.lp_changi_liquid_terms_msg, getString(StringResourceIds.lp_changi_group_msg), getString(StringResourceIds.lp_liquid_group_msg));
                        termsView.setText(linkTermsMsg);

                        TermsAndConditionsSpan termsSpan = new TermsAndConditionsSpan(LPCAGOnboardingActivity.this);
                        ChangiPayTermsSpan changiPaySpan = new ChangiPayTermsSpan(LPCAGOnboardingActivity.this);
                        TextSpanHelper.applySpans(termsView,
                                new String[]{getString(StringResourceIds.lp_changi_group_msg), getString(StringResourceIds.lp_liquid_group_msg)},
                                new ClickableSpan[]{termsSpan, changiPaySpan});
                    }
                    break;
                // Results 4 and 5 share one outcome: the details are shown with both email and
                // mobile in the error colour, and the button is switched to edit profile.
                case 4:
                case 5:
                    continueButton.setText(StringResourceIds.lp_button_edit_profile);
                    backButton.setVisibility(View.GONE);
                    showProfileDetails();
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(StringResourceIds.lp_email_mobile_not_match);
                    emailView.setTextColor(getResources().getColor(ColorRes.lp_voucher_expired_color));
                    mobileView.setTextColor(getResources().getColor(ColorRes.lp_voucher_expired_color));
                    break;
                // Result 3 shows a fixed status message and turns continue into go back.
                case 3:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(StringResourceIds.lp_specification_msg_094);
                    showProfileDetails();
                    continueButton.setText(StringResourceIds.lp_button_go_back);
                    backButton.setVisibility(View.GONE);
                    break;
                // Result 2 shows the profile and, behind the same flag, adds the same terms spans
                // as result 1.
                case 2:
                    SharedInstance.getInstance();
                    SharedInstance.getInstance();
                    showProfileDetails();
                    if (FeatureFlags.isEnabled()) {
                        String linkTermsMsg = getString(StringResourceIds.lp_changi_liquid_terms_msg, getString(StringResourceIds.lp_changi_group_msg), getString(StringResourceIds.lp_liquid_group_msg));
                        termsView.setText(linkTermsMsg);

                        TermsAndConditionsSpan termsSpan = new TermsAndConditionsSpan(LPCAGOnboardingActivity.this);
                        ChangiPayTermsSpan changiPaySpan = new ChangiPayTermsSpan(LPCAGOnboardingActivity.this);
                        TextSpanHelper.applySpans(termsView,
                                new String[]{getString(StringResourceIds.lp_changi_group_msg), getString(StringResourceIds.lp_liquid_group_msg)},
                                new ClickableSpan[]{termsSpan, changiPaySpan});
                    }
                    break;
                // Result 8 replaces the fragment container with the blocked-account fragment and
                // passes it the title and body string ids. getTitleResId also switches to the
                // block title for this code.
                case 8:
                    AccountBlockedFragment accountBlockedFragment = new AccountBlockedFragment();
                    Bundle extras = new Bundle();
                    extras.putInt("key_title_string_id", StringResourceIds.lp_block_account_success);
                    extras.putInt("key_message_string_id", StringResourceIds.lp_block_account_success_body);
                    accountBlockedFragment.setArguments(extras);
                    getSupportFragmentManager().beginTransaction()
                            .replace(ViewIds.fragment_container, accountBlockedFragment)
                            .commit();
                    break;
                // Any other result shows the generic exception message and offers only go back.
                default:
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(StringResourceIds.lp_exception_message);
                    showProfileDetails();
                    continueButton.setText(StringResourceIds.lp_button_go_back);
                    backButton.setVisibility(View.GONE);
                    break;
            }

        } else if (object instanceof LPResponseOTP) {
            // The OTP timer starts with the profile's mobile details and the reply's interval,
            // expiry and resend flag. Only stored results 1 and 2 move on, to mobile verification
            // or sign-up; any other value, including the initial -1, stays on this screen.
            LPResponseOTP responseOTP = (LPResponseOTP) object;
            OtpManager.getInstance().start(profile.getMobileDialingCode(), profile.getMobileNo(), responseOTP.getInterval(), responseOTP.getExpiry(), responseOTP.isAllowResend());
            if (resultCode == 1) {
                startActivity(new Intent(this, LPVerifyMobileActivity.class));
            }
            else if(resultCode == 2){
                startActivity(new Intent(this, LPSignupActivity.class));
            }
        }
    }

    /**
     * The two validation codes only colour a field and then fall through to the shared status
     * display below. CEPAS_UNSUCCESSFUL instead hides the profile details, shows the sorry texts
     * and returns early.
     */
    @Override
    public final void onFailure(String message, final long errorCode) {
        continueButton.setEnabled(true);
        if(errorCode == CAG_VALIDATE_ERROR_CODE){
            mobileView.setTextColor(getResources().getColor(ColorRes.lp_voucher_expired_color));
        }
        else if(errorCode == CAG_VALIDATE_ERROR_CODE_2){
            emailView.setTextColor(getResources().getColor(ColorRes.lp_voucher_expired_color));
        }else if(errorCode == CEPAS_UNSUCCESSFUL){
            profileDetailsLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            titleView.setText(StringResourceIds.lp_sorry_but);
            welcomeView.setText(StringResourceIds.lp_sorry_msg);
            continueButton.setText(StringResourceIds.lp_button_go_back);
            backButton.setVisibility(View.GONE);
            return;
        }
        // The server message is shown verbatim. showProfileDetails runs last and resets the
        // welcome text, but keeps any colour set above because it only sets text.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(message);
        continueButton.setText(StringResourceIds.lp_button_go_back);
        backButton.setVisibility(View.GONE);
        showProfileDetails();
    }

    /**
     * Clears the presenter's view and contextHolder so the presenter no longer holds this activity
     * through them after destruction.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
            presenter.contextHolder = null;
        }
    }

    /**
     * The title follows resultCode: the block title only for result 8, otherwise the welcome
     * title, including before any result arrives.
     */
    @Override
    public final int getTitleResId() {
        return resultCode == 8 ? StringResourceIds.lp_block_account : StringResourceIds.lp_nav_title_welcome;
    }

    /**
     * Shared state is torn down before reporting: the global singleton is destroyed and the
     * ThemeSelector instance is nulled. Success is then sent with code 0, and finishAffinity
     * closes this activity and those below it in the task that share its affinity.
     */
    public final void finishWithSuccess() {
        LPGlobalSingleton.getInstance().destroyInstance();
        ThemeSelector.getInstance();
        ThemeSelector.instance = null;
        sendWidgetStatus(LPWidgetStatus.Success, DEFAULT_RESULT);
        finishAffinity();
    }
    /**
     * Same teardown as finishWithSuccess, but it reports ProfileUpdateRequiredError with code 100.
     */
    public final void finishWithProfileUpdateRequired() {
        LPGlobalSingleton.getInstance().destroyInstance();
        ThemeSelector.getInstance();
        ThemeSelector.instance = null;
        sendWidgetStatus(LPWidgetStatus.ProfileUpdateRequiredError, 100);
        finishAffinity();
    }
    /**
     * Needs non-null name and mobile values, which onCreate's validation ensures. The trim drops
     * the space when one name part is empty, so "A" and "" give "A".
     */
    public final void showProfileDetails(){
        profileDetailsLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        welcomeView.setText(StringResourceIds.lp_welcome_text_2);
        userNameView.setText((profile.getFirstName() + " " + profile.getLastName()).trim());
        String dialPrefix = "";
        if(!profile.getMobileDialingCode().contains("-") && !profile.getMobileNo().contains("-")){
            dialPrefix = "+";
        }
        mobileView.setText(dialPrefix+profile.getMobileDialingCode() + " " +profile.getMobileNo());
        emailView.setText(profile.getEmail());
    }
    /**
     * Called at most once per run of onCreate's mobile checks. It adds the mobile label after any
     * name label, keeping errorMessages in name, mobile, email order.
     */
    public final void markMobileInvalid() {
        mobileView.setTextColor(getResources().getColor(ColorRes.lp_voucher_expired_color));
        errorMessages.add(getString(StringResourceIds.lp_mobile_number).toLowerCase());
    }



}
