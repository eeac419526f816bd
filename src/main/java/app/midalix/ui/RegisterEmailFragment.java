/*
 * Collects a name and email for registration or recovery, then moves on to SignupEmailFragment
 * with the outcome. onCreateView links each input to its error label and attaches the submit and
 * back listeners. It also adapts the title and skip button when the activation argument is true,
 * and builds an OtpPresenter that reports back through this fragment's ResultCallback methods. A
 * successful email response and the failure code 40010002 both lead to SignupEmailFragment, with
 * lp_status telling them apart. Any other failure shows an error dialog.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.utility.FeatureFlags;

import widget.midalix.com.widget.model.LPResponseEmail;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class RegisterEmailFragment extends BaseFragment implements ResultCallback {

  public LPEditText nameInput, emailInput, confirmEmailInput;
  public TextView nameError, emailError, confirmEmailError, statusText;

  public LPProgressBar progressBar;

  public OtpPresenter presenter;

  /**
   * Read from the activation argument and passed on unchanged to SignupEmailFragment in both
   * outcomes.
   */
  public boolean activationMode;

  public static final int DEFAULT_STATUS = 0;

  public String pendingName, pendingEmail, pendingUserId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(LayoutResources.lp_signup_recovery, container, false);

    nameInput = (LPEditText) rootView.findViewById(ViewIds.lp_et_name);
    emailInput = (LPEditText) rootView.findViewById(ViewIds.lp_et_email);
    confirmEmailInput = (LPEditText) rootView.findViewById(ViewIds.lp_et_confirm_email);

    nameError = (TextView) rootView.findViewById(ViewIds.lp_tv_name_error);
    emailError = (TextView) rootView.findViewById(ViewIds.lp_tv_email_error);
    confirmEmailError = (TextView) rootView.findViewById(ViewIds.lp_tv_cfmemail_error);
    statusText = (TextView) rootView.findViewById(ViewIds.lp_tv_status);
    progressBar = (LPProgressBar) rootView.findViewById(ViewIds.lp_progressbar);

    // Each input shows its validation message in the matching TextView through messageView.
    nameInput.messageView = nameError;
    emailInput.messageView = emailError;
    confirmEmailInput.messageView = confirmEmailError;

    TextView tvBody4 = (TextView) rootView.findViewById(ViewIds.lp_tv_recovery_body4);
    // The extra body text appears only when FeatureFlags.isUat() returns true.
    tvBody4.setVisibility(FeatureFlags.isUat() ? View.VISIBLE : View.GONE);

    Button buttonSubmit = (Button) rootView.findViewById(ViewIds.button_submit);
    Button buttonSkip = (Button) rootView.findViewById(ViewIds.button_skip);

    buttonSubmit.setOnClickListener(new SubmitClickListener(this));
    buttonSkip.setOnClickListener(new BackButtonClickListener(this));

    activationMode = getArguments().getBoolean("activation");

    // Activation mode retitles the screen in 32sp text, hides the top layout and turns the skip
    // button into a cancel button.
    if (activationMode) {
      TextView tvTitle = (TextView) rootView.findViewById(ViewIds.lp_tv_email_title);
      tvTitle.setText(StringResourceIds.lp_register_email);
      tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f);
      rootView.findViewById(ViewIds.lp_top_layout).setVisibility(View.GONE);
      buttonSkip.setText(StringResourceIds.lp_button_cancel_all_caps);
    }

    OptionalContext contextHolder = new OptionalContext(getContext());
    presenter = new OtpPresenter(this, contextHolder);
    return rootView;
  }

  @Override
  public void onSuccess(Object object) {
    // The cast assumes every success result is an LPResponseEmail. A response that did not succeed
    // changes nothing on screen.
    LPResponseEmail response = (LPResponseEmail) object;
    if (response.isSucceed()) {
      // The user id from the response is what is passed on as lp_email.
      String email = response.getUserId();
      Bundle args = new Bundle();
      args.putBoolean("lp_status", true);
      args.putString("lp_email", email);
      args.putBoolean("activation", activationMode);
      SignupEmailFragment signupEmailFragment = new SignupEmailFragment();
      signupEmailFragment.setArguments(args);
      replaceFragment(signupEmailFragment, true);
    }
  }

  @Override
  public void onFailure(String msg, long code) {
    // This code is not shown as an error: it opens SignupEmailFragment with lp_status false and a
    // null email.
    if (code == 40010002L) {
      Bundle args = new Bundle();
      args.putBoolean("lp_status", false);
      args.putString("lp_email", null);
      args.putBoolean("activation", activationMode);
      SignupEmailFragment signupEmailFragment = new SignupEmailFragment();
      signupEmailFragment.setArguments(args);
      replaceFragment(signupEmailFragment, true);
    } else {
      LPUtils.showErrorDialog(getContext(), msg);
    }
  }

  @Override
  public void showProgress() {
    // The progress bar is shown and hidden through these ResultCallback methods, which the
    // presenter calls on this fragment.
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    progressBar.setVisibility(View.GONE);
  }
}
