/*
 * Shows a login form for a shop account and links that account to the user's app account. The flow
 * is a chain of web-service callbacks. Submit logs in. A login response whose "results" is "-1"
 * triggers a link request. The link callback runs a check-link request. A non-null check-link
 * response saves the email and fetches the transaction history. That history is stored and shown
 * in a logged-in fragment that replaces this one. The register button either registers directly
 * from stored account details and then runs the same check-link step, or opens a registration
 * form. All request errors pass through showErrorDialog, which picks its message mapping by
 * request name.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.model.Account;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create through newInstance, which sets the two private fragment references; a plain constructor
 * leaves them null.
 */
public class IShopChangiFragment extends RootFragment {
	
	/*
	 * Private Members
	 */
	private IShopChangiFragment selfFragment;
	/**
	 * Handed on to ISCRegisterFragment.newInstance when the user has no common login.
	 */
	private MyChangiFragment myChangiFragment;

	/*
	 * Views
	 */
	TextView title;
	EditText txtEmail;
	EditText txtPassword;
	TextView txtForgetPassword;
	TextView btnSubmit;
	LinearLayout btnRegisterISC;
	ImageView imgArrow;
	Button btnTouchFinger;
	
	/**
	 * Listener shared across the chain: replaced on each submit or direct register, then reused in
	 * onCheckLinkSite so the transaction result reaches this instance.
	 */
	WSListenerImpl impl;
	/**
	 * Set in onCreateView to "en" or "zh-cn" and sent only with the check-link request; register
	 * and transaction calls use "en-US"/"zh-CN" instead.
	 */
	private String LANGUAGE = "en";
	/**
	 * Used both as the WSHelper name of the check-link request and as the key showErrorDialog
	 * compares against requestName.
	 */
	private String CHECK_LINK = "CheckLinkSite";
	private String REGISTER_ISC = "RegisterISC";
	
	/*
	 * Controls click Listeners
	 */
	private class OnSubmitClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			// When the connectivity check returns false, nothing else happens on this click.
			if(!Helpers.checkConnectionAndShowAlert(getActivity()))
				return;
			// An empty email or password shows the login-failed dialog and sends no request.
			if(txtEmail.getText().toString().equals("") || txtPassword.getText().toString().equals("")){
				showUnauthorizeDialog();
			}else{
		   	    // A fresh listener per submit is stored in impl so later callbacks in the chain
		   	    // can hand results back to it.
		   	    impl = new WSListenerImpl(getActivity());
				// The passed view is ignored; hideKeyboard works from whatever view currently has
				// focus.
				hideKeyboard(v);
				WSHelper wsHelper = new WSHelper("LOGINISHOPCHANGI");
				wsHelper.loginIShopChangi(impl,txtEmail.getText().toString(),txtPassword.getText().toString());
			}
		}
	}

	private class OnForgetPasswordClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				FlurryHelper.sendFlurryEvent("iShopChangi Link Forgot Password click", null);
				Intent browserIntent = null;
				
				if(LocalizationHelper.isEnglish()){
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.shop.example/Forget.aspx"));
				}
				else{
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://zh.shop.example/Forget.aspx"));
				}
				// The flag is cleared before leaving for the browser and set back to true if no
				// activity can handle the intent.
				Main.SHOW_BLACK_SCREEN = false;
				startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				Main.SHOW_BLACK_SCREEN = true;
				Toast.makeText(getActivity(),"No application can handle this request."
						+ " Please install a webbrowser",  Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			
		}
	}

	private class OnRegisterCardClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A value of 1 registers directly with the stored account details; any other value
			// opens the registration form instead.
			if(MyChangiFragment.isCommonLogined() == 1){
				JSONObject jData = new JSONObject();
				// If any put throws, the exception is only logged and the partly filled jData is
				// still sent below.
				try {
					final Account userDeatilsJSON = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
				    jData.put("email", userDeatilsJSON.getEmail());
				    jData.put("title", "");
				    jData.put("first_name", userDeatilsJSON.getFirstName());
				    jData.put("last_name", userDeatilsJSON.getLastName());
				    jData.put("newsletter", "0");
				    jData.put("language", (LocalizationHelper.isEnglish()) ? "en-US" : "zh-CN");
				    jData.put("dob", Helpers.phyoFormateDateFromstring("yyyy-mm-dd", "mm/dd/yyyy", userDeatilsJSON.getDOB()));
				    jData.put("country", userDeatilsJSON.getResidentialCountry());
				    jData.put("one_changi_id", userDeatilsJSON.getId());
				    jData.put("one_changi_username", userDeatilsJSON.getName());
				    Log.d("EvveRiaID", "ISC register json obj : "+jData.toString());
				} catch (JSONException e) {
					Log.w(WSHelper.class.getName(), e);
				}
				
				// The stored failed-register JSON is emptied before each new register request.
				Prefs.setISCRegisterPostFailJSON("");
				
				impl = new WSListenerImpl(getActivity());
				WSHelper wsHelper = new WSHelper(REGISTER_ISC);
				wsHelper.registerIShopChangi(impl, jData);
			}
			else{
				FlurryHelper.sendFlurryEvent("iShopChangi Link Sign Up click", null);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment newFrag = ISCRegisterFragment.newInstance(myChangiFragment);
				ft.replace(R.id.detailiShop, newFrag);
				// Added to the back stack so Back returns to this login form.
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}
	
	private class OnGoShoppingClicked implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				Intent browserIntent;
				if(LocalizationHelper.isEnglish())
					browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.shop.example/"));
				else browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://zh.shop.example/"));

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("page name", "main");
				FlurryHelper.sendFlurryEvent("iShopChangi Go Shopping click",
						params);
				// Same flag handling as in the forgot-password link.
				Main.SHOW_BLACK_SCREEN = false;
				startActivity(browserIntent);
			} catch (ActivityNotFoundException e) {
				Main.SHOW_BLACK_SCREEN = true;
				Toast.makeText(getActivity(),"No application can handle this request."
						+ " Please install a webbrowser",  Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	public static IShopChangiFragment newInstance(MyChangiFragment myChangiFragment) {
		IShopChangiFragment frg = new IShopChangiFragment();
		frg.selfFragment = frg;
		frg.myChangiFragment = myChangiFragment;
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragement_ishopchangi, container, false);
		// onCreateView also fixes LANGUAGE for the life of the view, so a language change takes
		// effect only when the view is created again.
		if(LocalizationHelper.isEnglish())
			LANGUAGE = "en";
		else LANGUAGE = "zh-cn";
		/*
		 * Finding the Views
		 */
		title = (TextView) v.findViewById(R.id.lblTopbar);
		title.setText(R.string.iShopChangi);
		txtEmail = (EditText) v.findViewById(R.id.txtEmail);
		txtEmail.clearFocus();
		txtPassword = (EditText) v.findViewById(R.id.txtPassword);
		txtPassword.clearFocus();
		// The keyboard's Done action on the password field reuses the submit button's handler;
		// returning true consumes the action.
		txtPassword.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					btnSubmit.performClick();
					return true;
				}
				return false;
			}
		});
		btnRegisterISC = (LinearLayout) v.findViewById(R.id.btnRegisterISC);
		imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
		// Tints the register arrow white.
		imgArrow.setColorFilter(getResources().getColor(R.color.white));
		txtForgetPassword = (TextView) v.findViewById(R.id.txtForgetPwd);
		btnSubmit = (TextView) v.findViewById(R.id.btnSubmit);
		
		txtForgetPassword.setText(local.getNameLocalized("Forgot password?"));
		btnSubmit.setText(getResources().getString(R.string.Submit));

		/*
		 * Setting Listeners
		 */
		btnRegisterISC.setOnClickListener(new OnRegisterCardClicked());

		txtForgetPassword.setOnClickListener(new OnForgetPasswordClicked());

		btnSubmit.setOnClickListener(new OnSubmitClicked());
		
		// Tapping the form background hides the keyboard. Returning true for ACTION_DOWN makes the
		// rest of that gesture come to this listener, which returns false for it.
		v.findViewById(R.id.layoutISC).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if(event.getAction()==MotionEvent.ACTION_DOWN)
			    {
			    	Helpers.hideKeyboard(getActivity(),v);
		            return true;
			    }
			    else
			        return false;
			}
		});
		
		return v;
	}

	private void showCannotDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(com.fenrelio.sdk.R.string.app_name)
				.setMessage("Field cannot be blank")
				.setNegativeButton(getString(R.string.ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showUnauthorizeDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.LoginFailed)
				.setMessage(getString(R.string.InvalidEmailorPassword))
				.setNegativeButton(getString(R.string.ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}



	/**
	 * Does nothing when no view has focus. Otherwise it hides the soft keyboard from the focused
	 * view's window.
	 */
	private void hideKeyboard(View view){
		if(getActivity().getCurrentFocus() != null)
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	}
	
	
	/**
	 * Each instance carries the email it is linking, so the check-link and purchase callbacks know
	 * which address to save.
	 */
	private class WSListenerImpl extends WSListener {
		private String emailToLink = "";
		public WSListenerImpl(Context context) {
			super(context);
		}
		public WSListenerImpl(Context context, String emailToLink) {
			super(context);
			this.emailToLink = emailToLink;
		}
		@Override
		public void onLoginIShopChangi(String respose) {
			super.onLoginIShopChangi(respose);
			try {
				JSONObject jsonResponse = new JSONObject(respose);
				Log.d("EvveRiaID", "iShopChangi >>"+respose);
				// Only a "results" value of "-1" continues to linking. The typed email is linked
				// with the stored account id and name, and "no" is passed as the last argument.
				// Any other value ends the flow with no dialog.
				if(jsonResponse.getString("results").equalsIgnoreCase("-1")){
					// Link the iShopChangi account to the logged-in EvveRia account
					final String _email = txtEmail.getText().toString();
					Log.d("EvveRiaID", "email : " + _email);
					final WSHelper wsHelper = new WSHelper("ishopchangi-link-account/");
					final Account _userDetails = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
					// Passing this makes the link result arrive in onLinkIShopChangiAcc below.
					wsHelper.linkIShopChangiAcc(this, _email, _userDetails.getId(), _userDetails.getName(), "no");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		@Override
		public void onLinkIShopChangiAcc(String isSuccessfull, int statusCode) {
			super.onLinkIShopChangiAcc(isSuccessfull, statusCode);
			final String _email = txtEmail.getText().toString();
			Log.d("evveRiaID", "check email : " + _email);
			linkedCRAcc(_email);
		}
		
		@Override
		public void onCheckLinkSite(String response, int statusCode) {
			super.onCheckLinkSite(response, statusCode);
			// Any non-null response counts as a successful link; a null one ends the chain
			// silently.
			if(response!=null){
				Log.d("EvveRiaID", "Account is successfully linked to email - " + emailToLink);
				Prefs.setPrefsIshopAccount(emailToLink);
				// The transaction result is delivered to impl rather than this instance, so the
				// email is copied there for onGetPurchasedData to store.
				impl.emailToLink = emailToLink;
				/*Calling IShopchangi details - history transaction offline service*/
				WSHelper wsHelper = new WSHelper("ishopchangi-transaction-api/?");
				
				String language = (LocalizationHelper.isEnglish()) ? "en-US" : "zh-CN";
				// The history response comes back through impl.onGetPurchasedData.
				wsHelper.getISCTransaction(impl, true, language, 1);
			}
		}
		
		@Override
		public void onRegisterIShopChangi(String respose, int statusCode){
			super.onRegisterIShopChangi(respose, statusCode);
			// After registering, check-link uses the stored account's email, not the text field,
			// because the form may be empty on this path.
			sendFlurryEvent(true);
			Account _userDetails = MyChangiFragment.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
			final String _email = _userDetails.getEmail();
			Log.d("evveRiaID", "check email : " + _email);
			linkedCRAcc(_email);
		}

		@Override
		public void onWSError(String error, String requestName) {
			super.onWSError(error, requestName);
			sendFlurryEvent(false);
			showErrorDialog(error,requestName);
		}

		@Override
		public void onWSError(String error, String message2, String WS_URL,
				String requestName) {
			super.onWSError(error, message2, WS_URL, requestName);
			sendFlurryEvent(false);
			showErrorDialog(error,requestName);
		}

		@Override
		public void onGetPurchasedData(String response) {
			super.onGetPurchasedData(response);
			Log.d("EvveRiaID", "----> "+response.toString());
			Prefs.setPrefIshopLastlogin(emailToLink);
			Prefs.setiShopOfflineData(response);
			Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
			sendFlurryEvent(true);
			Fragment fragment = null;
			// Stays 0 when "total_count" is missing or the response cannot be parsed.
			int totalCount = 0;
			try {
				JSONObject jObject = new JSONObject(response);
				if(jObject.has("total_count")){
					totalCount = jObject.getInt("total_count");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fragment = new IShopChangiLogginedFragemnt();
			Bundle bundle = new Bundle();
			bundle.putString("DATA", response);
			bundle.putBoolean("isISCOldFlow", false);
			bundle.putInt("TotalCount", totalCount);
			fragment.setArguments(bundle);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// There is no addToBackStack, so Back does not return to the login form after a
			// successful link.
			transaction.replace(R.id.detailiShop, fragment);
			transaction.commit();
		}
	}
	
	/**
	 * Each check-link call gets its own listener holding the email. onCheckLinkSite saves that
	 * email, not the form text.
	 */
	private void linkedCRAcc(String _userdetailsEmail){
		final WSHelper wsHelperCheckLink = new WSHelper(CHECK_LINK);
		wsHelperCheckLink.callCheckLinedSite(new WSListenerImpl(getActivity(), _userdetailsEmail),_userdetailsEmail, "email", LANGUAGE);
	}
	
	private void showErrorDialog(String response, String requestName) 
	{
		// Stays empty when the response is null, is not JSON or lacks "detail", because getString
		// throws and the exception is caught.
		String error = "";
		if(response!=null)
		{
		try {
			JSONObject jsonObj = new JSONObject(response);
			String results = jsonObj.getString("detail");
			if(results !=null && results.length()>0) {
				error=results;
				// "detail" may hold an array of messages; the last one is shown
				if(results.trim().startsWith("[") && results.trim().endsWith("]")){
					// getString returns an array's JSON text, which is why the bracket test works.
					// For detail ["Bad email","Try later"] the loop leaves error as "Try later"; a
					// plain string detail is kept as it is.
					JSONArray jArray = jsonObj.getJSONArray("detail");
					for (int i = 0; i < jArray.length(); i++) {
						error = jArray.get(i).toString();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		// Matching is exact and case-sensitive, so a server message differing only in punctuation
		// falls to default. That is why both the period and no-period forms of the "already
		// linked" text appear. error is never null here, as a String switch requires.
		if(CHECK_LINK.equalsIgnoreCase(requestName)){
			switch(error) {
			case "Email not found.":
			  error="Unable to login. Invalid e-mail or password.";
			  Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Unable to login. Invalid e-mail or password."), getResources().getString(R.string.ok_button)); 
			 
			  break;
			case "iShopChangi account has already been linked.":
			  Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."), getResources().getString(R.string.ok_button)); 
			  break;
			case "iShopChangi account has already been linked":
			  Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("This iShopChangi account has already been linked to an existing EvveRia ID."), getResources().getString(R.string.ok_button)); 
			  break;
			case "EvveRiaID has already been linked to iShopChangi account":
			  error="EvveRia ID has already been linked to iShopChangi account.";
			  Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("EvveRia ID has already been linked to iShopChangi account."), getResources().getString(R.string.ok_button)); 
			  break;
			// Unknown check-link messages are shown as received in the standard error dialog.
			default: {
				Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), error, null, getFragmentManager());	
			  break;
			  }
			}
		}
		
			else if(requestName.equalsIgnoreCase(REGISTER_ISC))
			{
				
				// Each register error ends in the custom dialog below with a localized message.
				// Unknown text is replaced by a generic retry message.
				switch(error) {
				case "MEMBER ALREADY EXISTS":
				  error="This account already exists. Please log in to continue.";
				  break;
				case "The email address you have entered is already in use.":
				  error="The email address you have entered has already been used. Please use an alternative email address.";
				  break;
				case "The email address you have entered is already in use":
					  error="The email address you have entered has already been used. Please use an alternative email address.";
					  break;
				case "unexpected error":
				  error="Unable to register.";
				  break;
				default: {
					error="An error has occured. Please try again.";
				  break;
				}
				}
					Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(error), getResources().getString(R.string.ok_button));
			}
			else
			{
			// Any other request, such as the login itself, shows the raw server detail, or an
			// empty string when none was parsed.
			Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), error, null, getFragmentManager());
			}
		
		// The same analytics action is tracked after every error dialog, whichever branch ran.
		HashMap<String, Object> params = new HashMap<String, Object>();		
		params.put("s.evar46", "Ok Pop Up Button");
		params.put("s.prop46", "Ok Pop Up Button");
		Analytics.trackAction("s.event61", params);
	}
	
	private void sendFlurryEvent(boolean isSuccess) {		
		HashMap<String, String> params = new HashMap<String, String>();
		// Always sends the typed email field, even on the register path where linking uses the
		// stored account email.
		params.put("email", txtEmail.getText().toString());
		params.put("success", (isSuccess)?"1":"0");
		FlurryHelper
		.sendFlurryEvent("iShopChangi Link Login click", params);		
	}
}
