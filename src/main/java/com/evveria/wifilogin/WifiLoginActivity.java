/*
 * Runs a Wi-Fi login flow by asking a web service for this device's tier and then showing the
 * screen that fits the answer. The shared listener's onCurrentTierReceived chooses among a
 * mobile-revalidation fragment, a success fragment and a direct premium provisioning request. The
 * fragments call back through onMobileVerified, onOTPVerified, onReEnterMobileClicked and
 * onOTPByPassReceived, which start OTP generation or premium provisioning using the latest prefix
 * and number. A successful provision opens internet access, and both outcomes of that step
 * re-query the tier, so the screen follows the server's latest answer. Fragment changes are
 * committed only while the activity is started and are queued otherwise; caught exceptions go
 * through closeSendError, which reports them and closes the activity.
 */
package com.evveria.wifilogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.activities.TutorialActivity;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.ShopHelper;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelperWifiLogin;
import com.evveria.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WifiLoginActivity extends FragmentActivity implements View.OnClickListener,
		RevalidateMobileFragment.OnRevalidateMobileListener,
		VerifyOTPFragment.OnVerifyOTPListener {

	public static final String WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP = "WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP";
	public static final String WIFI_BASIC_LAST_SHOWN_TIMESTAMP = "WIFI_BASIC_LAST_SHOWN_TIMESTAMP";

	/**
	 * Static so it survives across instances. True from onCreate/onStart until onStop;
	 * showFragment commits nothing while it is false: web-service callbacks landing after
	 * onStop leave their latest fragment for onStart to show.
	 */
	private static boolean active = false;

	/**
	 * Latest fragment requested while the activity was stopped, with pendingBackstack as its
	 * back-stack flag; each new request overwrites it, so onStart shows only the last one.
	 */
	private Fragment pendingFragment;
	private boolean pendingBackstack;

	/**
	 * Limit on error003 answers that trigger a redirect request. With a limit of 2, the first two
	 * error003 answers each redirect and raise the counter to 1 and then 2; the third finds 2 >= 2
	 * and only closes the loading dialog. onResume sets the counter back to 0.
	 */
	private final int MAX_ERROR003_REDIRECT = 2;
	private int error003Redirected = 0;

	/**
	 * Counts "different" and "no record" answers during premium revalidation. It is only ever
	 * incremented, so it accumulates for the life of this activity instance; the fourth such
	 * answer (4 > 3) switches to OTP generation.
	 */
	private int mobileVerifyErrorCounter = 0;

	/**
	 * Lower-cased tier from the last tier answer that changed the screen; null before the first
	 * one, then "premium", "basic" or "noaccess". currentStatus is set only on the premium branch,
	 * so after a move to another tier it keeps its earlier value.
	 */
	private String currentTier;
	private String currentStatus;

	/**
	 * Kept so that onMobileVerified can show an inline error on the revalidation screen that is
	 * currently built.
	 */
	private RevalidateMobileFragment fragmentPremiumRevalidate;

	private View btnClose;
	private TextView lblTnc;
	private TextView lblPrivacy;
	private TextView lblNeedHelp;

	/**
	 * Set only when showFragment actually commits, so a queued fragment does not count until
	 * onStart shows it; back-press handling and close analytics both branch on its type.
	 */
	private Fragment currentFragment;

	/**
	 * Last prefix and number reported by a fragment; OTP generation and every provisioning call
	 * send these fields as they stand at that moment.
	 */
	private String latestPrefix;
	private String latestMobileNumber;
	private String sessionId;

	/**
	 * Shared receiver for the tier, provisioning, redirect and ping requests; OTP generation uses
	 * its own listener so that it can carry display options.
	 */
	private WSListener wsListener;
	private ProgressDialog dialog;
	private ScrollView activityRootView;
	private View container;
	private TextView txtHeader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_wifi_login);

			new LocalizationHelper(this.getApplicationContext());

			txtHeader = findViewById(R.id.txtHeader);
			btnClose = findViewById(R.id.btnClose);
			btnClose.setOnClickListener(this);
			lblTnc = findViewById(R.id.lblTnc);
			lblTnc.setOnClickListener(this);
			lblPrivacy = findViewById(R.id.lblPrivacy);
			lblPrivacy.setOnClickListener(this);
			lblNeedHelp = findViewById(R.id.lblNeedHelp);
			lblNeedHelp.setOnClickListener(this);

			// Set here as well as in onStart, so a fragment requested before the first onStart is
			// committed rather than queued.
			active = true;

			wsListener = new WSWifiLoginListener(WifiLoginActivity.this);

			activityRootView = (ScrollView) findViewById(R.id.activityRoot);
			// Compares the window's root height with the scroll view's height. A gap over 100 px,
			// for example 1920 - 1100 = 820 when the soft keyboard shrinks the view, scrolls to
			// the bottom. The scroll is posted so that it runs after the current layout pass.
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
					if (heightDiff > 100)
						activityRootView.post(new Runnable() {
							@Override
							public void run() {
								activityRootView.smoothScrollTo(0, activityRootView.getBottom());
							}
						});
				}
			});

			// When this container takes focus, for example when the user taps away from an input,
			// the keyboard is hidden.
			container = findViewById(com.fenrelio.sdk.R.id.container);
			container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View view, final boolean b) {
					if (container.hasFocus()) {
						hideKeyboard();
					}
				}
			});

			// The dialog stays up through the tier request; a tier, ping, redirect or error
			// callback closes it later.
			showLoadingDialog();
			checkCurrentTier();
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	protected void onStart() {
		String TAG = "WIFILOGIN";

		Log.d(TAG, "[WIFILOGINACTIVITY] onStart");

		try {
			// Set before the pending fragment is flushed, so showFragment commits it instead of
			// queuing it again.
			active = true;
			super.onStart();

			if (pendingFragment != null) {
				// The field is cleared before the call, so the same fragment is not shown again on
				// a later start.
				Fragment fragment = pendingFragment;
				pendingFragment = null;
				showFragment(fragment, pendingBackstack);
			}

			Log.d(TAG, "[WIFILOGINACTIVITY] Is App In Background: " + Application.getInstance().isAppInBackground());

			// On each start while the Application reports the app as in the background, the tier
			// is queried again under a fresh loading dialog.
			if (Application.getInstance().isAppInBackground()) {
				showLoadingDialog();
				checkCurrentTier();
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//error003 redirection
		error003Redirected = 0;
	}

	@Override
	protected void onStop() {
		// From here until the next onStart, showFragment queues fragments instead of committing
		// them.
		active = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed while its window still exists, before the activity is
		// torn down.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so that views inflated in this activity pick up
		// its font handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onClick(View v) {
		try {
			// One intent serves all three text links; each link passes its own label text as the
			// title and a page name, and the close button ignores the intent.
			Intent intent = new Intent(WifiLoginActivity.this, TemplateWebViewActivity.class);

			switch (v.getId()) {
				case R.id.lblTnc:
					intent.putExtra("TITLE", lblTnc.getText());
					intent.putExtra("URL", "wifi_termsandcond.html");
					startActivity(intent);
					break;
				case R.id.lblPrivacy:
					intent.putExtra("TITLE", lblPrivacy.getText());
					intent.putExtra("URL", "policy.html");
					startActivity(intent);
					break;
				case R.id.lblNeedHelp:
					intent.putExtra("TITLE", lblNeedHelp.getText());
					intent.putExtra("URL", "wifi_need_helps.html");
					startActivity(intent);
					break;
				case R.id.btnClose:
					// The connected flag is true only for premium with a known status other than
					// revalidatemobile. For example, premium with "ok" gives true, while premium
					// with "revalidatemobile" or a basic tier gives false.
					if (currentTier != null
							&& currentTier.equals("premium")
							&& currentStatus != null
							&& !currentStatus.equals("revalidatemobile")) {
						Main.CONNECTED_WIFI_PREMIUM = true;
					} else {
						Main.CONNECTED_WIFI_PREMIUM = false;
					}

					// When this activity is the root of its task, the next screen is started
					// before finishing: the tutorial when Prefs.getFirstTime() is false, otherwise
					// Main marked as coming from splash. close() repeats the same logic.
					if (isTaskRoot()) {
						//start launcher
						Intent startIntent;

						if (!Prefs.getFirstTime()) {
							startIntent = new Intent(getApplicationContext(),
									TutorialActivity.class);
							startIntent.putExtra("from", "SplashActivity.java");
						} else {
							startIntent = new Intent();
							startIntent.setClass(WifiLoginActivity.this, Main.class);
							startIntent.putExtra("fromsplash", true);
						}
						startActivity(startIntent);
					}

					finish();
					overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
					break;
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The OTP fragment handles back first. If it returns false, the activity closes when
			// the back stack is empty and pops otherwise. The success screen marks premium as
			// connected and closes, the revalidation screen always closes, and any other fragment
			// gets the default behaviour.
			if (currentFragment != null && currentFragment instanceof VerifyOTPFragment) {
				//hook back button on otp page for error view
				if (!((VerifyOTPFragment) currentFragment).onBackPressed()) {
					if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
						close();
					} else {
						super.onBackPressed();
					}
				}
			} else if (currentFragment != null && currentFragment instanceof WifiSuccessFragment) {
				Main.CONNECTED_WIFI_PREMIUM = true;

				close();
			} else if (currentFragment != null && currentFragment instanceof RevalidateMobileFragment) {
				close();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	public void onMobileVerified(String message, String prefix, String mobile) {
		try {
			// Premium revalidation path. "same" provisions directly with no OTP, "different" and
			// "no record" count as errors, and any other message does nothing in this branch.
			if (currentTier != null
					&& currentTier.equals("premium")
					&& currentStatus != null
					&& currentStatus.equals("revalidatemobile")) {
				if (message.equals("same")) {
					//premium provision without otp
					latestPrefix = prefix;
					latestMobileNumber = mobile;

					WSHelperWifiLogin helper = new WSHelperWifiLogin("provisionpremium");
					helper.provisionPremium(
							wsListener,
							ShopHelper.getMacIp2(this),
							Application.getInstance().getMacAddress(),
							Application.getInstance().getAppID(),
							latestPrefix,
							latestMobileNumber
					);
				} else if (message.equals("different") || message.equals("no record")) {
					//if error more than 3 times redir tp normal
					latestPrefix = prefix;
					latestMobileNumber = mobile;

					mobileVerifyErrorCounter++;
					// On the first three bad answers the revalidation fragment shows an inline
					// error; on the fourth, OTP generation starts without a back button or
					// back-stack entry.
					if (mobileVerifyErrorCounter > 3) {
						generateOtp(false, "steps_without_otp", false);
					} else {
						if (fragmentPremiumRevalidate != null) {
							fragmentPremiumRevalidate.showError(getResources().getString(R.string.error_invalid_mobile));
						}
					}
				}
			} else {
				// Outside revalidation, every known verification answer and both spellings of
				// "invalid user" lead to OTP generation with a back button and a back-stack entry;
				// any other message shows the generic alert.
				if (message.equals("same")
						|| message.equals("different")
						|| message.equals("no record")) {
					//provision otp
					latestPrefix = prefix;
					latestMobileNumber = mobile;
					generateOtp(true, "steps_normal_otp", true);
				} else if (message.equals("error-invalid user")
						|| message.equals("error - invalid user")) {
					//redirect otp
					latestPrefix = prefix;
					latestMobileNumber = mobile;
					generateOtp(true, "steps_normal_otp", true);
				} else {
					//show error
					Helpers.showSimpleDialogAlert(
							WifiLoginActivity.this,
							R.string.error_encountered_try_again,
							R.string.title_activity_wifi_login);
				}
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	public void onOTPVerified(String message) {
		try {
			// Only a matched result acts here, and the message is compared without lower-casing. A
			// noaccess tier or premium revalidation provisions premium with the latest number; any
			// other tier just re-queries the tier.
			if (message.equals("ok-matched")
					|| message.equals("ok - matched")) {
				//redirect to premium
				if (currentTier.equals("noaccess")) {
					//redirect to premium
					Log.d("WIFILOGIN", "Start provision tier: " + currentTier);
					WSHelperWifiLogin helper = new WSHelperWifiLogin("provisionpremium");
					helper.provisionPremium(
							wsListener,
							ShopHelper.getMacIp2(this),
							Application.getInstance().getMacAddress(),
							Application.getInstance().getAppID(),
							latestPrefix,
							latestMobileNumber
					);
				} else if (currentTier.equals("premium") && currentStatus.equals("revalidatemobile")) {
					WSHelperWifiLogin helper = new WSHelperWifiLogin("provisionpremium");
					helper.provisionPremium(
							wsListener,
							ShopHelper.getMacIp2(this),
							Application.getInstance().getMacAddress(),
							Application.getInstance().getAppID(),
							latestPrefix,
							latestMobileNumber
					);
				} else {
					//redirect to success
					Log.d("WIFILOGIN", "success");
					checkCurrentTier();
				}
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	public void onReEnterMobileClicked() {
		try {
			// The revalidation screen is rebuilt prefilled with the latest number. Its steps label
			// depends on whether premium revalidation is in progress, and it is shown without a
			// back-stack entry.
			if (currentTier != null
					&& currentTier.equals("premium")
					&& currentStatus != null
					&& currentStatus.equals("revalidatemobile")) {
				fragmentPremiumRevalidate
						= RevalidateMobileFragment.newInstance(
						"steps_without_otp",
						false,
						latestPrefix,
						latestMobileNumber
				);
			} else {
				fragmentPremiumRevalidate
						= RevalidateMobileFragment.newInstance(
						"steps_normal_otp",
						false,
						latestPrefix,
						latestMobileNumber
				);
			}
			showFragment(fragmentPremiumRevalidate, false);
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	@Override
	public void onOTPByPassReceived() {
		// The fragment reported a bypass, so premium is provisioned directly with the latest
		// number and no OTP check.
		WSHelperWifiLogin helper = new WSHelperWifiLogin("provisionpremium");
		helper.provisionPremium(
				wsListener,
				ShopHelper.getMacIp2(this),
				Application.getInstance().getMacAddress(),
				Application.getInstance().getAppID(),
				latestPrefix,
				latestMobileNumber
		);
	}


	/**
	 * Reports which screen was closed, using the current fragment's type; a revalidation screen is
	 * reported as "revalidate" or "phone" depending on currentStatus. It then starts the next
	 * screen if this activity is the task root, and finishes with a slide animation.
	 */
	public void close() {
		try {
			if (currentFragment != null) {
				if (currentFragment instanceof VerifyOTPFragment) {
					FlurryHelper.sendFlurryWIFIClose("otp");
				} else if (currentFragment instanceof RevalidateMobileFragment) {
					if (currentStatus != null && currentStatus.equals("revalidatemobile")) {
						FlurryHelper.sendFlurryWIFIClose("revalidate");
					} else {
						FlurryHelper.sendFlurryWIFIClose("phone");
					}
				} else if (currentFragment instanceof WifiSuccessFragment) {
					FlurryHelper.sendFlurryWIFIClose("success");
				}
			}

			if (isTaskRoot()) {
				//start launcher
				Intent startIntent;

				if (!Prefs.getFirstTime()) {
					startIntent = new Intent(getApplicationContext(),
							TutorialActivity.class);
					startIntent.putExtra("from", "SplashActivity.java");
				} else {
					startIntent = new Intent();
					startIntent.setClass(WifiLoginActivity.this, Main.class);
					startIntent.putExtra("fromsplash", true);
				}
				startActivity(startIntent);
			}

			finish();
			overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	/**
	 * Target of the catch blocks throughout: each caught exception is reported and the activity
	 * closes.
	 */
	public void closeSendError(Throwable e) {
		FlurryHelper.sendFlurryErrorEvent(e);

		close();
	}


	private void checkCurrentTier() {
		try {
			// The answer arrives on wsListener, whose tier handler below parses it.
			WSHelperWifiLogin wifiLoginHandler = new WSHelperWifiLogin("currenttier");
			wifiLoginHandler.getCurrentTier(
					wsListener,
					ShopHelper.getMacIp2(this),
					Application.getInstance().getMacAddress(),
					Application.getInstance().getAppID()
			);
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	/**
	 * showBack, showSteps and addToBackStack travel in the listener until the VerifyOTPFragment is
	 * built; the prefix is sent without "+", so "+44" becomes "44".
	 */
	private void generateOtp(final boolean showBack, final String showSteps, final boolean addToBackStack) {
		try {
			WSWifiLoginGenOtpListener wsWifiLoginGenOtpListener =
					new WSWifiLoginGenOtpListener(
							WifiLoginActivity.this,
							showBack,
							showSteps,
							addToBackStack
					);
			WSHelperWifiLogin helper = new WSHelperWifiLogin("generateotp");
			helper.generateOtp(
					wsWifiLoginGenOtpListener,
					ShopHelper.getMacIp2(this),
					Application.getInstance().getMacAddress(),
					Application.getInstance().getAppID(),
					latestPrefix.replace("+", ""),
					latestMobileNumber,
					""
			);
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	private void showFragment(final Fragment fragment, final boolean addToBackstack) {
		try {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "show fragment, active(" + active + ")");

			// Replaces whatever is in the login container, and a back-stack entry is named after
			// the fragment's class. commitAllowingStateLoss is used because a callback can arrive
			// after the state is saved but before onStop clears the flag, where commit() would
			// throw.
			if (active) {
				FragmentTransaction transaction =
						getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.wifilogincontainer, fragment);
				if (addToBackstack) {
					transaction.addToBackStack(fragment.getClass().getName());
				}
				transaction.commitAllowingStateLoss();

				currentFragment = fragment;

				hideKeyboard();
			} else {
				pendingFragment = fragment;
				pendingBackstack = addToBackstack;
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	private void hideKeyboard() {
		try {
			// Uses the focused view's window token; when nothing has focus there is no keyboard to
			// hide and nothing happens.
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	private void showLoadingDialog() {
		try {
			// One dialog is created and reused. ProgressDialog.show already displays it, and the
			// isShowing check shows it again after an earlier dismiss.
			if (dialog == null) {
				dialog = ProgressDialog.show(WifiLoginActivity.this, "", "Loading..", true);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	private void closeLoadingDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			closeSendError(e);
		}
	}

	private void successRedirect() {
		try {
			// A new listener receives the open-internet result. Both onOpenInternetSuccess and
			// onOpenInternetFailed re-query the tier, and the loading dialog covers the wait.
			WSWifiLoginListener wifiLoginListener = new WSWifiLoginListener(
					WifiLoginActivity.this
			);

			WSHelperWifiLogin wifiLoginHandler = new WSHelperWifiLogin("openinternet");
			wifiLoginHandler.openInternet(wifiLoginListener, "");

			showLoadingDialog();
		} catch (Exception e) {
			closeSendError(e);
		}
	}


	/**
	 * Listener for a single OTP generation request, holding how the resulting verification screen
	 * should be shown.
	 */
	private class WSWifiLoginGenOtpListener extends WSListener {

		private boolean showBack;
		private String showSteps;
		private boolean addToBackStack;

		public WSWifiLoginGenOtpListener(final Context context,
										 final boolean showBack, final String showSteps, final boolean addToBackStack) {
			super(context);

			this.showBack = showBack;
			this.showSteps = showSteps;
			this.addToBackStack = addToBackStack;
		}

		@Override
		public void onWSError(final String url, final String error) {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onWSError: " + url + " " + error);

			try {
				Helpers.showSimpleDialogAlert(getContext(),
						R.string.error_encountered_try_again,
						R.string.title_activity_wifi_login);
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onGenerateOTPReceived(final JSONArray jsonArray) {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onGenerateOTPReceived: " + jsonArray);

			try {
				// Only the first element of the array is read, so an empty array throws
				// JSONException and closes the activity. Lower-casing the result lets "OK -
				// Successful" match as well.
				JSONObject generateOTP = jsonArray.getJSONObject(0);
				String generateOTPresult = generateOTP.optString("result", "");
				generateOTPresult = generateOTPresult.toLowerCase();

				if (generateOTPresult.equals("ok-successful")
						|| generateOTPresult.equals("ok - successful")) {

					// The session id from the response is stored, then the verification screen is
					// shown for the latest number with the options this listener carries.
					sessionId = generateOTP.optString("sessionid", "");

					showFragment(
							VerifyOTPFragment.newInstance(
									latestPrefix,
									latestMobileNumber,
									"",
									showBack,
									showSteps
							),
							addToBackStack
					);
				} else if (generateOTPresult.equals("bypass")) {
					//redirect to premium
					WSHelperWifiLogin helper = new WSHelperWifiLogin("provisionpremium");
					helper.provisionPremium(
							wsListener,
							ShopHelper.getMacIp2(WifiLoginActivity.this),
							Application.getInstance().getMacAddress(),
							Application.getInstance().getAppID(),
							latestPrefix,
							latestMobileNumber
					);
				} else if (generateOTPresult.equals("invalid mobile")) {
					// An invalid number shows an inline error on a revalidation screen. Any other
					// screen gets a modal alert whose OK button shows a blank revalidation screen.
					// With no current fragment, nothing is shown, and unrecognised results are
					// ignored without a message.
					if (currentFragment != null) {
						if (currentFragment instanceof RevalidateMobileFragment) {
							((RevalidateMobileFragment) currentFragment).showError(
									getString(R.string.error_invalid_mobile)
							);
						} else {
							AlertDialog.Builder builder
									= new AlertDialog.Builder(WifiLoginActivity.this);
							builder.setMessage(getString(R.string.error_mobile_verify))
									.setCancelable(false)
									.setTitle(R.string.error)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											showFragment(
													RevalidateMobileFragment.newInstance("steps_normal_otp", false, "", ""),
													false
											);
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

				closeSendError(e);
			} catch (Exception e) {
				closeSendError(e);
			}
		}
	}

	/**
	 * Shared listener for tier, provisioning, redirect, ping and open-internet answers; it updates
	 * the activity's tier state and screens.
	 */
	private class WSWifiLoginListener extends WSListener {

		public WSWifiLoginListener(Context context) {
			super(context);
		}


		@Override
		public void onWSError(final String url, final String error) {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onWSError: " + url + " " + error);

			try {
				// On a request error the activity stays open: the dialog is closed and a retry
				// alert is shown.
				closeLoadingDialog();

				Helpers.showSimpleDialogAlert(getContext(),
						R.string.error_encountered_try_again,
						R.string.title_activity_wifi_login);
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onCurrentTierReceived(final JSONArray jsonArray) {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onCurrentTierReceived: " + jsonArray);

			try {
				JSONObject tier = jsonArray.getJSONObject(0);

				// The result, tier and status are lower-cased before comparison; a missing tier
				// defaults to "noaccess" and the expiry is kept as sent.
				String tierResult = tier.optString("result", "");
				tierResult = tierResult.toLowerCase();

				String tierPrefix = tier.optString("tier", "noaccess");
				tierPrefix = tierPrefix.toLowerCase();

				String tierExpiry = tier.optString("expiry", "");
				String tierStatus = tier.optString("status", "");
				tierStatus = tierStatus.toLowerCase();

				if (tierResult.equals("ok-true")
						|| tierResult.equals("ok - true")) {
					// The screen is left unchanged and only the dialog is closed in three cases:
					// the same non-premium tier, the same premium tier with the same status, or
					// the server reporting premium revalidatemobile while the screen is at
					// noaccess. For example, a second "basic" answer returns here, so provisioning
					// is not requested again.
					if (currentTier != null && currentTier.equals(tierPrefix)) {
						//same tier, check status
						if (currentTier.equals("premium")) {
							if (currentStatus != null && currentStatus.equals(tierStatus)) {
								//No need to state update, need close loading dialog
								closeLoadingDialog();
								return;
							}
						} else {
							//No need to state update, need close loading dialog
							closeLoadingDialog();
							return;
						}
					} else {
						if (currentTier != null) {
							if (tier.optString("tier", "noaccess").toLowerCase().equals("premium")
									&& tier.optString("status", "").toLowerCase().equals("revalidatemobile")
									&& currentTier.equals("noaccess")) {
								//No need to state update, need close loading dialog
								closeLoadingDialog();
								return;
							}
						}
					}

					txtHeader.setText(getString(R.string.enjoy_wifi_changi));

					// Read again with an empty default, so a missing tier goes through the final
					// else branch and ends up as "noaccess".
					currentTier = tier.optString("tier", "").toLowerCase();

					if (currentTier.equals("premium")) {

						// Premium statuses other than revalidatemobile and ok only set the header
						// and close the dialog.
						currentStatus = tier.optString("status", "").toLowerCase();
						if (currentStatus.equals("revalidatemobile")) {
							//Start verify revalidate
							txtHeader.setText(getString(R.string.welcome_enjoy_wifi_changi));

							fragmentPremiumRevalidate
									= RevalidateMobileFragment.newInstance(
									"steps_without_otp",
									true,
									"",
									"");
							showFragment(fragmentPremiumRevalidate, false);
						} else if (currentStatus.equals("ok")) {
							//premium success page
							txtHeader.setVisibility(View.GONE);

							FlurryHelper.sendFlurryWIFISuccess(currentTier);

							WifiSuccessFragment wifiSuccessFragment = WifiSuccessFragment
									.newInstance(tierExpiry);

							showFragment(wifiSuccessFragment, false);

							btnClose.setVisibility(View.GONE);
						}
					} else if (currentTier.equals("basic")) {
						//basic tier, upgrade to premium
						WSHelperWifiLogin helper = new WSHelperWifiLogin("provisionpremium");
						// A basic tier is upgraded by provisioning premium with the latest prefix
						// and number.
						helper.provisionPremium(
								wsListener,
								ShopHelper.getMacIp2(WifiLoginActivity.this),
								Application.getInstance().getMacAddress(),
								Application.getInstance().getAppID(),
								latestPrefix,
								latestMobileNumber
						);
					} else {
						//tier not recognised, show mobile verify
						currentTier = "noaccess";
						showFragment(
								RevalidateMobileFragment.newInstance("steps_normal_otp", false, "", ""),
								false
						);
					}

					// Closed for every ok-true branch that gets here, including the basic branch
					// whose provisioning request is still pending.
					closeLoadingDialog();
				} else if (tierResult.equals("error-invalid user")
						|| tierResult.equals("error - invalid user")) {
					//screen update if status changes
					if (currentTier != null && currentTier.equals("noaccess")) {
						//No need to state update, need close loading dialog
						closeLoadingDialog();
						return;
					}

					currentTier = "noaccess";

					//show generate page
					showFragment(
							RevalidateMobileFragment.newInstance("steps_normal_otp", false, "", ""),
							false
					);

					closeLoadingDialog();
				} else if (tierResult.equals("error003")) {
					// Below the limit, a redirect request is sent and the dialog stays up.
					// onRedirectSuccess then pings, and a good ping re-queries the tier.
					if (error003Redirected >= MAX_ERROR003_REDIRECT) {
						//error003 redirect limit reached
						closeLoadingDialog();
					} else {
						WSHelperWifiLogin helper = new WSHelperWifiLogin("redirect");
						helper.redirectCp(wsListener);

						error003Redirected++;
					}
				} else {
					// Unrecognised results are silent when the screen is already at noaccess;
					// otherwise the dialog closes and a retry alert appears.
					if (currentTier != null && currentTier.equals("noaccess")) {
						//No need to state update, need close loading dialog
						closeLoadingDialog();
						return;
					}

					closeLoadingDialog();

					Helpers.showSimpleDialogAlert(getContext(),
							R.string.error_encountered_try_again,
							R.string.title_activity_wifi_login);
				}
			} catch (JSONException e) {
				// A malformed tier answer only closes the dialog, and the activity stays open.
				e.printStackTrace();

				closeLoadingDialog();
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onProvisionPremiumReceived(final JSONArray jsonArray) {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onProvisionPremiumReceived: " + jsonArray);

			try {
				JSONObject generateOTP = jsonArray.getJSONObject(0);
				String generateOTPresult = generateOTP.optString("result", "");
				generateOTPresult = generateOTPresult.toLowerCase();

				// A successful provision opens internet access. An unsuccessful one on the basic
				// tier shows revalidation without OTP, and any other outcome shows the retry
				// alert. This handler does not touch the loading dialog, and JSON errors are only
				// printed.
				if (generateOTPresult.equals("ok-successful")
						|| generateOTPresult.equals("ok - successful")) {
					successRedirect();
				} else if (generateOTPresult.equals("error-unsuccessful")
						|| generateOTPresult.equals("error - unsuccessful")) {
					if (currentTier.equals("basic")) {

						showFragment(
								RevalidateMobileFragment.newInstance("steps_without_otp", false, "", ""),
								false
						);
					} else {
						Helpers.showSimpleDialogAlert(getContext(),
								R.string.error_encountered_try_again,
								R.string.title_activity_wifi_login);
					}
				} else {
					Helpers.showSimpleDialogAlert(getContext(),
							R.string.error_encountered_try_again,
							R.string.title_activity_wifi_login);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onPingSuccess(final JSONArray jsonArray) {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onPingSuccess: " + jsonArray.toString());

			try {
				JSONObject response = jsonArray.getJSONObject(0);

				String result = response.optString("result", "");
				result = result.toLowerCase();

				if (result.equals("ok-successful")
						|| result.equals("ok - successful")) {
					// The MAC address from the ping is stored on the Application before the tier
					// query, so that query and later requests send it; a missing field stores "".
					String mac = response.optString("mac", "");

					Application.getInstance().setMacAddress(mac);

					checkCurrentTier();
				} else {
					closeLoadingDialog();
					Helpers.showSimpleDialogAlert(getContext(),
							R.string.error_encountered_try_again,
							R.string.title_activity_wifi_login);
				}
			} catch (JSONException e) {
				e.printStackTrace();

				closeLoadingDialog();
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onPingFailed() {
			String TAG = "WIFILOGIN";

			Log.d(TAG, "onPingFailed");

			try {
				closeLoadingDialog();
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onRedirectSuccess() {
			try {
				WSHelperWifiLogin wifiLoginHandler = new WSHelperWifiLogin("ping");
				// After a redirect, the IP/MAC value from ShopHelper is pinged, and the result
				// continues in onPingSuccess or onPingFailed.
				wifiLoginHandler.pingIpMac(wsListener, ShopHelper.getMacIp2(WifiLoginActivity.this));
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onRedirectFailed() {
			try {
				closeLoadingDialog();

				Helpers.showSimpleDialogAlert(getContext(),
						R.string.error_encountered_try_again,
						R.string.title_activity_wifi_login);
			} catch (Exception e) {
				closeSendError(e);
			}
		}

		@Override
		public void onOpenInternetSuccess() {
			// The tier is reported when it is one of the three known values. The revalidate report
			// can only run when currentTier is null or some other value.
			if (currentTier != null
					&& (currentTier.equals("premium")
					|| currentTier.equals("basic")
					|| currentTier.equals("noaccess"))) {
				FlurryHelper.sendFlurryWIFISuccess(currentTier);
			} else if (currentStatus != null && currentStatus.equals("revalidatemobile")) {
				FlurryHelper.sendFlurryWIFISuccess("revalidate");
			}

			// The tier is re-queried after success so that the screen moves to the new state. The
			// dialog closes as soon as the request is sent, before the answer arrives.
			checkCurrentTier();

			closeLoadingDialog();
		}

		@Override
		public void onOpenInternetFailed(int code, String status, Throwable e) {
			// A failure cause, when there is one, is reported with its message; the tier is
			// re-queried in either case.
			if (e != null) {
				try {
					FlurryHelper.sendFlurryWIFIFailOpenInternet(e.getLocalizedMessage());
				} catch (Exception ex) {
					closeSendError(ex);
				}
			}

			checkCurrentTier();

			closeLoadingDialog();
		}

	}
}
