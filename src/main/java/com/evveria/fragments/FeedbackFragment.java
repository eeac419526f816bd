/*
 * Collects free-text feedback and sends it, together with device details gathered by getParameter,
 * to a web service through WSHelper. The screen also shows a localized sentence in which one word
 * becomes a clickable, underlined, blue link that opens a feedback website in a browser. Touching
 * the scroll area hides the soft keyboard. When the listener's onFeedBackSent callback fires, the
 * text box is cleared and a thank-you dialog is shown.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.belnevo.helpers.NotificationsUtils;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends RootFragment implements View.OnTouchListener {

    TextView txtFeedBackOnline;
    TextView title;
    private EditText txtFeedback;
    private Button btnSubmit;
    Context context;

    /**
     * Returns false so the touch is not consumed and the scroll view still scrolls; only the first
     * finger-down of a gesture hides the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            hideKeyboard();
        }
        return false;
    }
    /**
     * Dereferences getActivity() without a check, so it must only be called while the fragment is
     * attached.
     */
    public void hideKeyboard() {
        // Only hide when some view currently has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Keeps the application context rather than the activity, so the field does not hold on to
        // the activity.
        context = getActivity().getApplicationContext();

        View loginView = view.findViewById(R.id.scrollLogin);
        loginView.setOnTouchListener(this);

         String text=null;
        String linkText = null;
        ForegroundColorSpan fctospan = null;
        int linkEnd = 0;
        int index1 = 0;

        title = (TextView) view.findViewById(R.id.lblTopbar);


        // The sentence and link word are chosen together; linkText must occur inside text,
        // otherwise no link spans are added.
        if (LocalizationHelper.isEnglish()) {


            text = "Your feedback on other areas is important to us. Please contact us here.";
            linkText = "here";


        } else {

            text = "若您对樟宜机场有其它方面的反馈，请 在此点击与我们联系。";
            linkText = "在此";

        }

        txtFeedBackOnline = (TextView) view.findViewById(R.id.feedBackOnline);
        txtFeedBackOnline.setText(Html.fromHtml(text));

        SpannableStringBuilder spanTxt = new SpannableStringBuilder();

        SpannableString spannableString = new SpannableString(text);

        // Logs a FlurryHelper event with no parameters and opens the feedback site, using the same
        // SHOW_BLACK_SCREEN and toast handling as the other external-link handlers.
        ClickableSpan myActivityLauncher = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("FeedbackFragment", "clicked !!! ");
                FlurryHelper.sendFlurryEvent("Feedback url click", null);

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://www.feedback-galterio.com"));
                    Main.SHOW_BLACK_SCREEN = false;
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Main.SHOW_BLACK_SCREEN = true;
                    Toast.makeText(getActivity(), "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        };

        // End position of the link text; the span starts linkText.length() before it
        linkEnd = Helpers.isInString(linkText, text);
        // Worked example in English: "here" occupies characters 67 to 70 of the sentence, so if
        // linkEnd is 71 then index1 is 71 - 4 = 67 and every span covers the range from 67 to 71.
        index1 = linkEnd - linkText.length();


        // When the link word is not found, linkEnd is -1 and the sentence is shown with no link.
        if (linkEnd != -1) {

            UnderlineSpan underline = new UnderlineSpan();

            spannableString.setSpan(underline, index1, linkEnd, 0);
            // Underline, click handling and blue colour all cover the same range; only the click
            // span is given SPAN_EXCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(myActivityLauncher, index1, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            fctospan = new ForegroundColorSpan(Color.BLUE);

            spannableString.setSpan(fctospan, index1, linkEnd, 0);

        }

        txtFeedBackOnline.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link would
        // show but not respond.
        txtFeedBackOnline.setMovementMethod(LinkMovementMethod.getInstance());


        title.setText(getString(R.string.FeedbackTitle));
        txtFeedback = (EditText) view.findViewById(R.id.txtFeedback);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the connection check fails, nothing is sent and no Analytics action is
                // tracked.
                if (Helpers.checkConnectionAndShowAlert(getActivity())) {
                    WSListenerImplementation wsListenerImplementation = new WSListenerImplementation(getActivity());
                    WSHelper wsHelper = new WSHelper("SENDFEEDBACK");
                    wsHelper.sendFeedback(getParameter(), wsListenerImplementation);

                    // Tracked in the same click as the request, independent of whether
                    // onFeedBackSent ever runs; the feedback text itself is sent in the 47 context
                    // fields.
                    HashMap<String, Object> hckfeedback = new HashMap<>();
                    hckfeedback.put("s.ever3", "Submit");
                    hckfeedback.put("s.prop3", "Submit");
                    hckfeedback.put("s.ever47", txtFeedback.getText().toString());
                    hckfeedback.put("s.prop47", txtFeedback.getText().toString());
                    Analytics.trackAction("s.event5", hckfeedback);
                }
            }
        });

        return view;
    }

    /**
     * Builds the request body from device model, OS release, network country ISO, stored language,
     * app version code, notification state, stored phone number and the typed feedback.
     */
    private JSONObject getParameter() {
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);


        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Language comes from the stored "LOCAL" preference and falls back to "en" when it is
        // unset.
        String language = Prefs.getPrefs().getString("LOCAL", "en");
        String countryCode = tm.getNetworkCountryIso();

        PackageInfo pInfo = null;
        int applicationVersion = 0;

        PackageManager manager = getActivity().getPackageManager();

        boolean notificationEnabled = NotificationsUtils.isNotificationEnabled(getActivity());
        // Read at submit time, so whatever is in the box, including an empty string, is what gets
        // sent.
        String feedBack = txtFeedback.getText().toString();

        try {
            pInfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // If the package lookup throws, applicationVersion stays 0, so a version of 0 in the
            // request marks a failed lookup.
            applicationVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();

        // A JSONException stops the remaining puts, leaving only the keys added before it; the
        // object is returned either way.
        try {
            object.put("device_model", model);
            object.put("system_version", version);
            object.put("country_code", countryCode);
            object.put("language_code", language);
            object.put("application_version", applicationVersion);
            object.put("push_enabled", notificationEnabled);
            object.put("phone_num", Prefs.getCommonUserPhoneNumber());
            object.put("feedback", feedBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    private class WSListenerImplementation extends WSListener {

        public WSListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onFeedBackSent(String message) {
            // The base listener handles the callback first, then this screen updates its own
            // views.
            super.onFeedBackSent(message);

            // Clearing the box keeps the same text from being submitted again by another tap.
            txtFeedback.setText("");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(com.fenrelio.sdk.R.string.app_name)
                    .setMessage(getString(R.string.Thank_you_for_your_feedback))
                    .setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }
}
