/*
 * Shows a two-tab pager screen whose header displays the signed-in account or a sign-in prompt,
 * and keeps both in step with login details stored in Prefs. When the view is created it loads the
 * stored account and fills the header. For an active, linked account it also requests transaction
 * data, and the response is saved to Prefs before the screen is refreshed. notifyPagerAdapter is
 * the common refresh path: it runs on resume, after a login result and after data arrives, and it
 * reloads the account, asks the adapter to recheck membership and rebuilds the tab labels. A
 * stored status JSON can lock the pager on its first tab and turn taps on the second tab into a
 * message dialog.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.LoginActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.adapters.ISCMainPagerAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.views.CircleImageView;
import com.belnevo.views.NonSwipeableViewPager;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ISCMainFragment extends RootFragment {

    /**
     * Static, so setCurrentPage can switch pages without a fragment reference; onDestroyView
     * clears it only when it still belongs to this fragment's view.
     */
    static NonSwipeableViewPager pagerISC;

    @BindView(R.id.tabLayoutISC)
    TabLayout tabLayoutISC;

    @BindView(R.id.imgDefProfile)
    ImageButton imgDefProfile;

    @BindView(R.id.imgProfile)
    CircleImageView imgProfile;

    @BindView(R.id.tvWelcomeName)
    TextView tvWelcomeName;

    @BindView(R.id.tvSignIn)
    TextView tvSignIn;

    @BindView(R.id.titleBar)
    View titleBar;

    private View rootView;

    private ISCMainPagerAdapter adapter;

    /**
     * Passed to the adapter and to fragments opened from here; only newInstance sets it, so an
     * instance recreated by the system keeps the empty string.
     */
    private String TAG = "";

    private Dialog dialog;

    private ImageLoader imageLoader;

    private ISCMainFragment instance;

    /**
     * Read from the stored status JSON by initISC2Status; a value of 1 locks the pager on page 0
     * and makes setCustomFont intercept tab touches, and ISC2_MSG is the text shown in that case.
     */
    private int ISC2_STATUS = 0;
    private String ISC2_MSG = "";

    /**
     * Null when no login details are stored; OnClickSignIn uses it to choose between opening the
     * profile and starting login.
     */
    private Account account;

    /**
     * The page goes into the arguments Bundle so it survives recreation, but TAG is a plain field
     * and is not restored.
     */
    public static ISCMainFragment newInstance(String TAG, int currentPage) {
        ISCMainFragment newISCFragment = new ISCMainFragment();
        Bundle args = new Bundle();

        args.putInt("CurrentPage", currentPage);
        newISCFragment.setArguments(args);
        newISCFragment.instance = newISCFragment;
        newISCFragment.TAG = TAG;
        return newISCFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.isc_main_layout, null, false);
        ButterKnife.bind(this, view);

        // Looked up by hand because the pager is a static field and is not bound by ButterKnife.
        pagerISC = view.findViewById(R.id.pagerISC);
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("ISHOPCHANGI"), ContextCompat.getColor(getContext(), R.color.transparent));
        // The title bar is pushed down by the status bar height, given as a top margin; these
        // params replace any layout params set in XML.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(params);
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).showMainMenu();
        if (getActivity() instanceof MyProfileActivity)
            ((MyProfileActivity) getActivity()).showMainMenu();

        Bundle bundle = getArguments();
        // An empty string from Prefs means nobody is signed in, and the account stays null.
        if (!Prefs.getCommonLoginDetails().equals("")) {
            account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
        }

        // A signed-out user keeps the layout's default header until notifyPagerAdapter runs in
        // onResume.
        if (account != null) {
            setOCIDDetails(account);
            CheckForISC(account);
        }

        // The child fragment manager makes the pages nested children of this fragment.
        adapter = new ISCMainPagerAdapter(this, getActivity(), this.getChildFragmentManager(), TAG);
        pagerISC.setAdapter(adapter);
        tabLayoutISC.setupWithViewPager(pagerISC);
        pagerISC.setSwipeable(true);

        if (bundle != null) {
            if (bundle.containsKey("CurrentPage"))
                pagerISC.setCurrentItem(bundle.getInt("CurrentPage"));
        }

        // Runs after the adapter is attached, so its setCurrentItem(0) acts on a populated pager
        // and overrides the page chosen just above.
        initISC2Status();

        return view;
    }

    /**
     * Parses the stored JSON, where "status" is required and "msg" is optional. For
     * {"status":1,"msg":"x"} the pager goes to page 0 and stops swiping; any other status
     * re-enables swiping and reselects the page from the arguments. Invalid JSON or a missing
     * "status" is caught, which leaves ISC2_STATUS unchanged (0 on first run).
     */
    private void initISC2Status() {
        try {
            String statusMsg = Prefs.getISC2StatusMessage();
            JSONObject object = new JSONObject(statusMsg);
            ISC2_STATUS = object.getInt("status");
            ISC2_MSG = object.optString("msg");
            if (ISC2_STATUS == 1){
                pagerISC.setCurrentItem(0);
                pagerISC.setSwipeable(false);
            }else{
                pagerISC.setSwipeable(true);
                Bundle bundle = getArguments();
                if (bundle != null) {
                    if (bundle.containsKey("CurrentPage"))
                        pagerISC.setCurrentItem(bundle.getInt("CurrentPage"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tabs are removed and re-synced with the pager so that fresh tabs get the custom TextViews.
     * Each label is Lato at 12sp in gray_88, and the second tab is then darkened to gray_11. The
     * code needs at least two tabs because getTabAt(1) is dereferenced.
     */
    public void setCustomFont() {
        tabLayoutISC.removeAllTabs();
        tabLayoutISC.setupWithViewPager(pagerISC);
        int tabCount = tabLayoutISC.getTabCount();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        if (ISC2_STATUS == 1) {
            // Child 0 of the TabLayout is the strip holding one view per tab. Because each
            // listener returns true, touches never reach the tabs. onTouch fires for every
            // MotionEvent with no check on its action, so touching tab 1 calls showISC2Prompt for
            // each event, and that method closes the previous dialog first.
            LinearLayout vg = (LinearLayout) tabLayoutISC.getChildAt(0);
            for (int j = 0; j < vg.getChildCount(); j++) {
                final int item = j;
                View vgTab = vg.getChildAt(j);
                vgTab.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        Timber.d("Kira : ISC tab click item : "+item);
                        if (item == 1){
                            showISC2Prompt(ISC2_MSG);
                        }
                        return true;
                    }
                });
            }
        }

        // Only indices 0 and 1 get text; any further tab would keep the inflated view without
        // text.
        for (int j = 0; j < tabCount; j++) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray_88));
            textView.setSingleLine(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                textView.setLetterSpacing(Float.parseFloat("0.15"));
            switch (j) {
                case 0:
                    textView.setText(getResources().getString(R.string.ISC_Tab1).toUpperCase());
                    break;
                case 1:
                    textView.setText(getResources().getString(R.string.ISC_Tab3).toUpperCase());
                    break;
            }
            tabLayoutISC.getTabAt(j).setCustomView(textView);

        }
        // After every rebuild the second label is drawn in the darker gray, whatever page is
        // current.
        TextView textView = (TextView) tabLayoutISC.getTabAt(1).getCustomView();
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_11));
    }

    /**
     * Any dialog still showing from this field is dismissed first, so the field refers to at most
     * one visible prompt. Touches outside do not close the dialog; only the OK button does.
     */
    private void showISC2Prompt(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View dialog_view = layoutInflater.inflate(R.layout.custom_alert_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialog_view);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(getString(R.string.EvveRia));
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(msg);
        ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both labels are reset to gray_88, then the label for CurrentPage is darkened. Any page other
     * than 0 or 1 leaves both light. The null checks cover tabs that have no custom view yet.
     */
    private void TabClickListener(int CurrentPage) {
        TextView tvTab1 = (TextView) tabLayoutISC.getTabAt(0).getCustomView();
        TextView tvTab3 = (TextView) tabLayoutISC.getTabAt(1).getCustomView();

        if (tvTab1 != null)
            tvTab1.setTextColor(ContextCompat.getColor(context, R.color.gray_88));
        if (tvTab3 != null)
            tvTab3.setTextColor(ContextCompat.getColor(context, R.color.gray_88));

        if (CurrentPage == 0 && tvTab1 != null)
            tvTab1.setTextColor(ContextCompat.getColor(context, R.color.gray_11));
        if (CurrentPage == 1 && tvTab3 != null)
            tvTab3.setTextColor(ContextCompat.getColor(context, R.color.gray_11));

    }

    /**
     * When the static reference has been cleared, this falls back to a lookup in rootView.
     */
    public ViewPager getViewPager() {
        if (pagerISC == null) {
            pagerISC = rootView.findViewById(R.id.pagerISC);
        }
        return pagerISC;
    }

    /**
     * Does nothing when no pager view is alive.
     */
    public static void setCurrentPage(int page) {
        if (pagerISC != null)
            pagerISC.setCurrentItem(page);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("Kira ISC Main Frag onResume ... ");
        // Refreshing on resume lets the header and tabs pick up a login or logout completed on
        // another screen.
        notifyPagerAdapter();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The identity check avoids clearing a pager that a newer instance has already stored in
        // the shared static field.
        if (view != null && pagerISC == view.findViewById(R.id.pagerISC))
            pagerISC = null;
        super.onDestroyView();
    }

    /**
     * A signed-in user gets the profile fragment in frameLayoutISC, added to the back stack.
     * Otherwise LoginActivity starts for a result with from=ISC, that result is handled in
     * onActivityResult, and a tracking event is sent.
     */
    @OnClick(R.id.tvSignIn)
    void OnClickSignIn() {
        if(account != null) {
            AccountProfileFragment fragment = AccountProfileFragment.newInstance(TAG, account);
            FragmentTransaction fragmentTransaction1 = getFragmentManager().beginTransaction();
            fragmentTransaction1.replace(R.id.frameLayoutISC, fragment);
            fragmentTransaction1.addToBackStack(fragment.getClass().getName());
            fragmentTransaction1.commit();
        }
        else {
            Intent mIntent = new Intent(getActivity(),
                    LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "ISC");
            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, MyProfileActivity.SIGNUP_REQUEST_CODE);
            AdobeHelper.AddStateActionAA("Login", "login", "ISC:Login", "ISC");
        }
    }

    /**
     * Uses the frameLayout container, not the frameLayoutISC container that OnClickSignIn uses.
     */
    public void GotoISCLoginPage() {
        ISCLoginFragment fragment = ISCLoginFragment.newInstance(TAG);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
        AdobeHelper.AddStateActionAA("Login", "Login", "ISC:Login", "ISC");
    }

    /**
     * A non-empty image URL is loaded into the circle view and the default avatar button is
     * hidden; otherwise the default button is shown. The null branch puts back the welcome and
     * sign-in texts.
     */
    private void setOCIDDetails(Account account) {
        if (account != null) {
            if (account.getImg() != null && account.getImg().length() > 0) {
                imageLoader.displayImage(account.getImg(), imgProfile);
                imgDefProfile.setVisibility(View.GONE);
            } else {
                imgDefProfile.setVisibility(View.VISIBLE);
            }
            tvWelcomeName.setText(account.getFirstName());
            tvSignIn.setText(local.getNameLocalized("View my account"));
        } else {
            imgDefProfile.setVisibility(View.VISIBLE);
            tvWelcomeName.setText(getActivity().getString(R.string.Welcome));
            tvSignIn.setText(local.getNameLocalized("Sign In"));
        }
    }

    /**
     * Both branches call checkIsISCMember(""); each first resets the account and header, to the
     * signed-in user or to signed out. setCustomFont runs even when the adapter is still null.
     */
    public void notifyPagerAdapter() {
        Timber.d("Kira ISC Main Frag notify ... "+adapter);
        if (adapter != null) {
            Timber.d("Kira ISC Main Frag OCID Detail present ... "+!Prefs.getCommonLoginDetails().equalsIgnoreCase(""));
            //check evveRia detail
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
                // The account is re-read from Prefs each time rather than reused, so changes made
                // elsewhere are picked up.
                account = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                setOCIDDetails(account);
                adapter.checkIsISCMember("");
            } else {
                account = null;
                setOCIDDetails(null);
                adapter.checkIsISCMember("");
            }
        }
        setCustomFont();
    }

    /**
     * Only an active account goes on to the transaction request; an inactive one is only logged.
     */
    private void CheckForISC(Account account) {
        if (account != null) {
            if (account.isActive()) {
                Timber.d("Kira account is activated. ");
                ISCForActiveUser();
            } else {
                Timber.d("Kira account is NOT activated. ");
            }
        }
    }

    /**
     * When Helpers reports a connection and Prefs marks the account as linked, the stored
     * registration-failure JSON is cleared and page 1 of the transactions is requested. The
     * language is en-US when English is set and zh-CN otherwise, and results come back through
     * WSListenerImpl.
     */
    private void ISCForActiveUser() {
        if (Helpers.checkConnectionAndShowAlert(getActivity())) {
            if (Prefs.isLinkedEvveRiaIDWithISC()) {
                Timber.d("Kira account linked to ISC. ");
                Prefs.setISCRegisterPostFailJSON("");
                WSHelper wsHelper = new WSHelper("ishopchangi-transaction-reskin-api/");
                String language = LocalizationHelper.isEnglish() ? "en-US" : "zh-CN";
                wsHelper.getISCTransaction(new WSListenerImpl(getActivity()), true, language, 1);
            } else {
                // Not yet linked
                Timber.d("Kira account NOT linked to ISC. ");
                Timber.d("Kira str ISC Reg FailJson >> " + Prefs.getISCRegisterPostFailJSON());
            }
        } else {
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("") && !Prefs.getiShopOfflinedata().equalsIgnoreCase("")) {
                Prefs.isLinkedEvveRiaIDWithISC();
            } else {
                Helpers.checkConnectionAndShowAlert(getActivity());
            }
        }
    }

    /**
     * Takes "detail" from the error JSON. When the detail looks like an array, the loop leaves its
     * last element, so ["a","b"] becomes "b". A null strData, or a missing "detail" (which throws
     * before error_code is read), ends with an empty message and code passed to the alert.
     */
    private void showErrorDialog(String strData, String customMsg) {
        String strMessage = "";
        String strErrorCode = "";
        try {
            if (strData != null) {
                JSONObject object = new JSONObject(strData);
                String detail = object.getString("detail");
                if (detail != null && detail.length() > 0) {
                    // keep the plain detail if it cannot be read as an array
                    strMessage = detail;
                    if (detail.trim().startsWith("[") && detail.trim().endsWith("]")) {
                        JSONArray jArrayLinks = object.getJSONArray("detail");
                        for (int i = 0; i < jArrayLinks.length(); i++) {
                            detail = jArrayLinks.get(i).toString();
                        }
                    }
                    strMessage = detail;
                }
                if (object.has("error_code")) {
                    strErrorCode = object.optString("error_code");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), strMessage, strErrorCode, local);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("Kira isc main fragment " + requestCode);
        if (requestCode == MyProfileActivity.SIGNUP_REQUEST_CODE) {
            String str = "";
            try {
                str = data.getExtras().get("Status").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Timber.d("Kira isc main status " + str);
            switch (str) {
                case "YES":
                    notifyPagerAdapter();
                    break;
                case "NO":
                    Helpers.showCustomErrorDialog(getActivity(), "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), getActivity().getString(R.string.ok_button));
                    getFragmentManager().popBackStack();
                    break;
                case "Register":
                    Helpers.showCustomErrorDialog(getActivity(), "", local.getNameLocalized("Your account has not been activated. Please activate your account by clicking on the verification link that we have sent to your email address."), getActivity().getString(R.string.ok_button));
                    getFragmentManager().popBackStack();
                    break;
                case "LINKED":
                    notifyPagerAdapter();
                    break;
            }
        }
    }

    /**
     * An inner class, so callbacks can reach the fragment's Prefs refresh and dialogs.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onGetPurchasedData(String status) {
            super.onGetPurchasedData(status);
            Timber.d("Kira isc results str ----> " + status.toString());
            // The raw response and the current time in milliseconds are stored before the refresh,
            // so notifyPagerAdapter and the adapter can read the new data.
            Prefs.setiShopOfflineData(status);
            Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
            notifyPagerAdapter();
        }

        @Override
        public void onWSError(String data, String customMsg) {
            super.onWSError(data, customMsg);
            showErrorDialog(data, customMsg);
        }

        @Override
        public void onWSError(String strCode, String strMsg, String strJSONObject, String customMsg) {
            super.onWSError(strCode, strMsg, strJSONObject, customMsg);
            // In this overload strCode is the string parsed as the error JSON, and strMsg goes to
            // the unused customMsg slot.
            showErrorDialog(strCode, strMsg);
        }
    }
}
