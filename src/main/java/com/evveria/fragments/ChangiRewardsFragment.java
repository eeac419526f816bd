/*
 * Drives a rewards-account login form that, once the service accepts the credentials, links the
 * account, stores profile and card data and moves on to the next screen. The view listeners
 * collect the login type and the credentials. OnSubmitClicked starts a chain of web calls whose
 * replies arrive in WSListenerImpl, and each reply issues the next request with a fresh listener:
 * login, link check, two profile calls, rewards detail and, on the home path, the e-card. Which
 * factory built the fragment decides where the chain ends: a HomeFragment parent leads to the card
 * or reauthentication screen, and a MyChangiFragment parent leads to CRMainFragment. Errors from
 * any step go through the shared error dialog and an analytics event.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangiRewardsFragment extends RootFragment {
	/**
	 * Set only by the newInstance factories; a fragment built any other way has it null.
	 */
	ChangiRewardsFragment self;
	
	//element view
	TextView txtLoginType;
	TextView txtUserid;
	TextView txtPassword;
	TextView crForgetPassword;
	LinearLayout tvJoinNow;
	TextView btnSubmit;
	
	/**
	 * Declare for TopBar 
	 */
	TextView title;
	
	//Value
	String loginType = "NRIC";
	/**
	 * Each factory sets exactly one of this and myChangiFragment. The non-null one picks the
	 * screen the login chain ends on and is handed on to the register and result fragments.
	 */
	private HomeFragment homeFragment;
	private MyChangiFragment myChangiFragment;
	
	/**
	 * Request name given to the login WSHelper.
	 */
	private String LoginCR ="loginchangireward";
	/**
	 * Kept on the fragment rather than the listener, so it survives the new WSListenerImpl made
	 * for each request. It makes the first profile reply trigger a second profile call and the
	 * second reply move on to the detail fetch.
	 */
	private boolean isNeedUpdate = true;
	/**
	 * Sent with the link check. onCreateView overwrites it from the app locale, so "en" only holds
	 * until the view is built.
	 */
	private String LANGUAGE = "en";
	
	/**
	 * Name of the link-check request, also compared with the failing request's name in
	 * showErrorDialog to pick link-specific messages.
	 */
	private String CHECK_LINK ="CheckLinkSite";
	/**
	 * Cached device token, filled on the first e-card call and reused while non-empty.
	 */
	private String device_id = "";

	/**
	 * Builds the variant whose login ends on CRMainFragment.
	 */
	public static ChangiRewardsFragment newInstance(MyChangiFragment fragment) {
		ChangiRewardsFragment myFrag = new ChangiRewardsFragment();
		myFrag.self = myFrag;
		myFrag.myChangiFragment = fragment;
		return myFrag;
	}
	
	/**
	 * Builds the variant whose login ends on the e-card or reauthentication screen.
	 */
	public static ChangiRewardsFragment newInstance(HomeFragment fragment) {
		ChangiRewardsFragment myFrag = new ChangiRewardsFragment();
		myFrag.self = myFrag;
		myFrag.homeFragment = fragment;
		return myFrag;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent, the layout root's own layout attributes are not turned into
		// LayoutParams; the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_changi_rewards, null, false);

		// Any non-English locale falls back to the simplified Chinese code for the link-check
		// request.
		if (LocalizationHelper.isEnglish())
			LANGUAGE = "en";
		else
			LANGUAGE = "zh-cn";

		title = (TextView) rootView.findViewById(R.id.lblTopbar);

		title.setText(getString(R.string.ChangiRewards));
		txtLoginType = (TextView)rootView.findViewById(R.id.txtLoginType);
		// Starts as NRIC to match the initial loginType value.
		txtLoginType.setText(local.getNameLocalized("NRIC/Passport No."));
		txtLoginType.setOnClickListener(new LoginTypeChoose());
		
	    crForgetPassword = (TextView)rootView.findViewById(R.id.crForgetPassword);
	    crForgetPassword.setOnClickListener(new OnForgetPasswordClicked());
		
	    tvJoinNow = (LinearLayout) rootView.findViewById(R.id.tvJoinNow);
	    tvJoinNow.setOnClickListener(new OnRegisterCardClicked());
		
		txtUserid = (TextView)rootView.findViewById(R.id.txtUserid);
		txtUserid.setHint(local.getNameLocalized("NRIC/Passport No."));
		txtUserid.clearFocus();
		
		txtPassword = (TextView)rootView.findViewById(R.id.txtPassword);
		txtPassword.clearFocus();
		
		btnSubmit = (TextView)rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new OnSubmitClicked());

		// Touch for hidden Keyboard
		rootView.findViewById(R.id.layoutChangiRewards).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Only ACTION_DOWN is consumed, so a tap anywhere on the background layout hides
				// the keyboard and claims that gesture; other actions fall through.
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					Helpers.hideKeyboard(getActivity(), view);
					return true;
				}
				return false;
			}
		});

		return rootView;
	}

	/**
	 * Works on whatever view holds focus in the activity, not on the view passed in, and does
	 * nothing when no view is focused.
	 */
	private void hideKeyboard(View v){
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	private class LoginTypeChoose implements View.OnClickListener{
		/**
		 * Read when the listener is created in onCreateView, while the fragment is attached; the
		 * item order must line up with the which indexes below.
		 */
		String[] loginTypeNames = getResources().getStringArray(R.array.arrLoginType);
		@Override
		public void onClick(View view) {
			hideKeyboard(view);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(local.getNameLocalized("Login by"))
					.setItems(loginTypeNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each choice clears both fields, so a value typed for one identifier
							// type is not submitted as another. It then sets loginType, the value
							// sent to the service and reported in analytics.
							switch (which) {
								case 0:
									loginType = "NRIC";
									txtUserid.setText("");
									txtPassword.setText("");
									txtUserid.setHint(local.getNameLocalized("NRIC/Passport No."));
									break;
								case 1:
									txtUserid.setText("");
									txtPassword.setText("");
									loginType = "card_number";
									txtUserid.setHint(local.getNameLocalized("Card Number"));
									break;
								case 2:
									txtUserid.setText("");
									txtPassword.setText("");
									loginType = "password";
									// Options 2 and 3 use fixed hint text, and that text also
									// feeds the invalid-credentials message.
									txtUserid.setHint("passport");
									break;
								case 3:
									txtUserid.setText("");
									txtPassword.setText("");
									loginType = "email";
									txtUserid.setHint("email");
									break;
							}
							// The label shown is the array entry itself, for whichever index was
							// chosen.
							txtLoginType.setText(loginTypeNames[which]);
						}
					}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	private class OnSubmitClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			hideKeyboard(view);
			HashMap<String, Object> eventVars = new HashMap<String, Object>();
			// Tracked before the connectivity and empty checks, so every tap counts. The details
			// event below fires only for a request that is actually sent.
			eventVars.put("s.evar3", "Submit");
			eventVars.put("s.prop3", "Submit");
			Analytics.trackAction("s.event1", eventVars);

			if (!Helpers.checkConnectionAndShowAlert(getActivity())) {
				return;
			}
			// Only empty strings are rejected; whitespace-only input goes to the service.
			if(txtUserid.getText().toString().equals("") || txtPassword.getText().toString().equals("")){
				showErrorDialog();
				return;
			}

			HashMap<String, Object> eventVars2 = new HashMap<String, Object>();
			eventVars2.put("s.evar25", "Submit Details");
			eventVars2.put("s.prop25", "Submit Details");
			Analytics.trackAction("s.event5", eventVars2);

			// The reply arrives in onChangiRewardLoginReceived, or in onWSError on failure.
			new WSHelper(LoginCR).getChangiRewardLogin(new WSListenerImpl(getActivity()), loginType, txtUserid.getText().toString(), txtPassword.getText().toString(), true);

		}
	}
	
	private class OnForgetPasswordClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
            try {
                String url = "https://rewards.example/forgotpassword.aspx";
                
                FlurryHelper.sendFlurryEvent("Changi Rewards Link Forgot Password click", null);
            	HashMap<String, Object> eventVars = new HashMap<String, Object>();
            	
                eventVars.put("s.evar3", "Forget Password");
                eventVars.put("s.prop3", "Forget Password");
                Analytics.trackAction("s.event26", eventVars);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
				
				// Set to false before starting the browser and set back to true when no activity
				// can take the intent.
				Main.SHOW_BLACK_SCREEN = false;
                startActivity(intent);
                
            } catch (ActivityNotFoundException e) {
				Main.SHOW_BLACK_SCREEN = true;
                Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
		}
	}

	private class OnRegisterCardClicked implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			FlurryHelper.sendFlurryEvent("Changi Rewards Link Sign Up click", null);
        	HashMap<String, Object> eventVars = new HashMap<String, Object>();
            eventVars.put("s.evar3", "Sign up NOW");
            eventVars.put("s.prop3", "Sign up NOW");
            Analytics.trackAction("s.event2", eventVars);
			CRRegisterTypeFragment register;
			// Passes on whichever parent this fragment was built with.
			if (homeFragment != null) {
				register = CRRegisterTypeFragment.newInstance(homeFragment);
			} else {
				register = CRRegisterTypeFragment.newInstance(myChangiFragment);
			}
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			// Added to the back stack so Back returns to the login form.
			trans.replace(R.id.detailCR, register);
			trans.addToBackStack(null);
			trans.commit();
		}
	}
	
	private class WSListenerImpl extends WSListener {
		public WSListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onChangiRewardLoginReceived(String response) {
			super.onChangiRewardLoginReceived(response);
			try {
				Log.e("evveRiaID","CR old login success : "+response);
				// A response without a results object throws here, and the chain stops with only
				// the stack trace printed.
				JSONObject json = new JSONObject(response);
				JSONObject result = json.getJSONObject("results");
				if(result.has("member_id")){
					String memberID = result.getString("member_id");
					Log.e("evveRiaID", "member_id : "+ memberID);
					// Checks the link by member id; the reply lands in onCheckLinkSite of this
					// same listener.
					new WSHelper(CHECK_LINK).callCheckLinedSite (this,
							memberID, "member_id", LANGUAGE);
				}else {
					Toast.makeText(getActivity(), "Result not include member_id", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCheckLinkSite(String result, int status_code){
			super.onCheckLinkSite(result, status_code);
			// A null result ends the chain without feedback. Any non-null result is taken as a
			// successful link, and the profile is then fetched with no body.
			if(result!=null) {
				Log.d("EvveRiaID","Account is successfully linked.");
				getUserInfo(null);
			}
		}

		@Override
		public void onCRMyInformation(String response){
			super.onCRMyInformation(response);
			if(response!=null) {
				Prefs.setCRMyInformation(response);

				try {
					// Parses the value just stored rather than the response itself, so what is
					// read is what Prefs kept.
					JSONObject json = new JSONObject(Prefs.getCRMyInformation());
					JSONObject results = json.getJSONObject("results");

					//set user id & name
					if (isNeedUpdate) {
						// On the first pass it adds the local user id and name to the profile and
						// sends it back. The reply to that call re-enters here with isNeedUpdate
						// false and moves on to the rewards detail.
						Log.d("EvveRiaID","myInfo before update json >>> "+results.toString());
						results.put("one_changi_id", Prefs.getUserID());
						results.put("one_changi_username", MyChangiFragment.getDeviceUserDetailsJSON (getActivity (), Prefs.getCommonLoginDetails ()).getName());
						isNeedUpdate = false;
						getUserInfo(results);
					} else {
						Log.d("EvveRiaID","myInfo after update json >>> "+results.toString());
						getChangiRewardsDetail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onChangiRewardsDetailReceived(String response) {
			super.onChangiRewardsDetailReceived(response);
			// Stored before branching, so both paths keep the latest detail.
			Prefs.setCrOfflineData(response);

			// With a HomeFragment parent it fetches the e-card. Otherwise it passes the detail to
			// gointoDetail with mode 2, which gointoDetail stores as the login mode.
			if (homeFragment != null) {
				getCRECard();
			}else {
				//going to MainFragment
				gointoDetail(response , CRMainFragment.newInstance( myChangiFragment ), 2);
			}
		}

		private void getCRECard(){
			// The token is looked up only while the cached value is empty; once it is non-empty,
			// later calls reuse it.
			if(device_id.equalsIgnoreCase("")){
				device_id = MyFirebaseInstanceIdService.getRegisteredToken ();
			}

			WSHelper wsHelper = new WSHelper("changi-rewards-ecard/");

			String ANDROID_ID = MyChangiFragment.ANDROID_ID;
			// Uses the shared value on MyChangiFragment when set; otherwise it reads the device's
			// Settings.Secure ANDROID_ID.
			if(ANDROID_ID.equals ("")) {
				ANDROID_ID = Settings.Secure.getString( getActivity().getContentResolver() , android.provider.Settings.Secure.ANDROID_ID);
			}

			// The reply arrives in onCRECard of a new listener.
			wsHelper.getCRECard(new WSListenerImpl(getActivity()) , true, device_id, Prefs.getUserID() ,"", "" , ANDROID_ID );
		}

		@Override
		public void onCRECard(String response) {
			super.onCRECard(response);
			Log.d("onCRECard","result >> " + response);
			JSONObject json = null;
			JSONObject result = null;
			try {
				json = new JSONObject(response);
				// Falls back to the whole response when it has no "results" object
				result = json;

				try {
					result = json.getJSONObject("results");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A false value or a missing key goes straight to the card view.
				if (result.has("login_needed") && result.getBoolean("login_needed")) {
					// The e-card request is sent only from getCRECard, which runs only when
					// homeFragment is set.
					GoToReauthenticationPage("CRMainFragment");
				} else {
					gotoViewCard(CRMainFragment.GetCRMainDetailDataBundle());
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void GoToReauthenticationPage(String fragmentString) {
			// The count is read once and one pop is queued per entry. The pops are queued ahead of
			// the transaction committed below, so the stack is cleared before the new screen is
			// pushed.
			int count = getFragmentManager().getBackStackEntryCount();
			for( int i=0 ; i<count ; i++){
				getFragmentManager().popBackStack ();
			}

			CRReauthenticationFragment reauth = CRReauthenticationFragment.newInstance (homeFragment, fragmentString);
			FragmentManager fragmentManager = getFragmentManager();

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Replaces the whole tab content, not the detailCR container used for registration.
			transaction.replace(R.id.realtabcontent , reauth);
			transaction.addToBackStack(null);
			transaction.commit();
		}

		private void gotoViewCard(Bundle bundle){
			int count = getFragmentManager().getBackStackEntryCount();
			for( int i=0 ; i<count ; i++){
				getFragmentManager().popBackStack ();
			}

			CRViewCardFragment viewCardFragment = CRViewCardFragment.newInstance (homeFragment);
			viewCardFragment.setArguments (bundle);
			FragmentManager fragmentManager = getFragmentManager();

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The entry is named "CRMainFragment" so it can be popped by that name; the
			// reauthentication path passes the same string.
			transaction.addToBackStack("CRMainFragment");
			transaction.replace(R.id.realtabcontent , viewCardFragment);

			transaction.commit();
		}

		@Override
		public void onWSError (String result, String _requestName) {
			super.onWSError(result, _requestName);
			// Any failure counts as an unsuccessful login in analytics, whichever step of the
			// chain failed.
			sendFlurryEvent(false);
			Log.d("ChangiRewardsFragmetn","onWSError >> "+ result);
			showErrorDialog(result, _requestName);

		}

		@Override
		public void onWSError(String result, String requestName, String _sub_code, String _sub_msg) {
			super.onWSError(result, requestName, _sub_code, _sub_msg);
			sendFlurryEvent(false);
			Log.d("ChangiRewardsFragmetn", "onWSError >> " + result);
			showErrorDialog(result, requestName);
		}
	}
	
	/**
	 * Pops back to the entry named MyChangiFragment and keeps it, since flag 0 is not inclusive,
	 * then reads the detail. A results object missing name, card_number or rewards_tier throws
	 * before any preference is stored, so nothing is saved and no navigation happens.
	 */
	private void gointoDetail(String response , Fragment fragment, int mode){
		Log.e("ChangiRewards","Go To Detail > "+ response);
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack ("MyChangiFragment" , 0 );
		}
			
		try {
			JSONObject json = new JSONObject(response);
			JSONObject results = json.getJSONObject("results");
			String name = results.getString("name");
			String card_number = results.getString("card_number");
			String rewards_tier = results.getString("rewards_tier");
			Prefs.setCRCardNumber(card_number);
			Prefs.setCRLogin(mode);
			// Stores what the user typed, in the format of the chosen login type.
			Prefs.setPreferenceCrLastlogin(txtUserid.getText().toString());

			sendFlurryEvent(true);
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.addToBackStack(null);
			// Shown in the myflight container with a back-stack entry.
			trans.replace(R.id.myflight , fragment);
			trans.commit();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void getChangiRewardsDetail(){
		// The reply arrives in onChangiRewardsDetailReceived.
		new WSHelper("changi-rewards-detail/").getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
	}

	private void getUserInfo(JSONObject jsonObject){
		// The body is null on the first call after linking; onCRMyInformation later sends the
		// enriched profile back through here.
		new WSHelper("changi-rewards-profile/").getCRMyInformation (new WSListenerImpl(getActivity()), true, jsonObject);
	}

	private void showErrorDialog(String response, String requestName){
		// msg stays empty when the response is null or cannot be parsed, and the empty text goes
		// to the generic dialog.
		String msg = "";

		if(response!=null){
			try {
				JSONObject json = new JSONObject(response);
				msg = json.getString("detail");

				if(msg == null){
					//Nothing
				}else {

					if (msg.length() > 0) {
						//Check its wrong message while getting error.
						if (msg.trim().startsWith("[") && msg.trim().endsWith("]")) {
							JSONArray detailArray = json.getJSONArray("detail");

							for(int i=0;i<detailArray.length();i++){
								msg = detailArray.get(i).toString();
								Log.d("OnWSError", msg);
							}
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Known link-check messages, matched exactly and including the variant with a trailing
		// period, get localized dialogs. Any other message, and every other request, gets the
		// standard error dialog.
		if( CHECK_LINK.equalsIgnoreCase (requestName)) {
			switch (msg) {
				case "EvveRiaID has already been linked to Changi Rewards account":
					Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
							local.getNameLocalized("EvveRia ID has already been linked to Changi Rewards account."),
							getResources().getString(R.string.ok_button));
					break;
				case "Changi Rewards account has already been linked":
				case "Changi Rewards account has already been linked.":
					Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
							local.getNameLocalized("This Changi Rewards account has already been linked to an existing EvveRia ID."),
							getResources().getString(R.string.ok_button));
					break;
				case "Email not found."://login fail
					Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia),
							local.getNameLocalized("Unable to login. Invalid e-mail or password."),
							getResources().getString(R.string.ok_button));
					break;
				default:
					Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), msg, homeFragment, getFragmentManager());
			}
		}else {
			Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), msg, homeFragment, getFragmentManager());
		}
	}
	
	/**
	 * Builds the message from the identifier field's current hint, so it follows the chosen login
	 * type. In English, a hint of "Card Number" gives "Invalid Card Number or Password"; other
	 * locales append a fixed suffix to the hint.
	 */
	private void showErrorDialog(){
		try {
    		AlertDialog.Builder bBuilder = new AlertDialog.Builder(getActivity());
			String msg;
			if (LocalizationHelper.isEnglish()) {
				msg = "Invalid " + txtUserid.getHint().toString() + " or Password";
			} else {
				msg = txtUserid.getHint().toString() + "\u6216\u5bc6\u7801\u9519\u8bef";
			}
			bBuilder.setTitle(R.string.LoginFailed).setMessage(msg).setNegativeButton(R.string.TryAgain,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
    		AlertDialog bDialog = bBuilder.create();
    		bDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * success is "1" or "0", and login_type is the loginType at the time of the call.
	 */
	private void sendFlurryEvent(boolean isSuccess) {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("success", isSuccess ? "1" : "0");
		hashMap.put("login_type", loginType);
		FlurryHelper.sendFlurryEvent("Changi Rewards Link Login click", hashMap);
	}

}
