/*
 * Shows a feedback form. When the connectivity check passes, the submit button sends the message
 * with device and locale details through the feedback web service and records an analytics action
 * that includes the message text. getParameter builds the request body from the form and from
 * platform sources. The nested listener clears the three inputs and shows a thank-you dialog once
 * the service reports the feedback as sent. The note under the form gets a clickable localized
 * phrase that opens the rating screen, and a touch on the scroll view hides the keyboard.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.NotificationsUtils;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the scroll view's touch listener, so a tap outside the inputs can dismiss the soft
 * keyboard.
 */
public class FeedbackFragment extends RootFragment implements View.OnTouchListener
{

    @BindView(R.id.txtName)
    EditText txtName;
    @BindView(R.id.txtEmail)
    EditText txtEmail;
    @BindView(R.id.txtMessage)
    EditText txtMessage;
    @BindView(R.id.txtNote)
    TextView txtNote;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.titleBar)
    View titleBar;
    /**
     * Set from the activity's application context in onCreateView, after the views are bound.
     */
    Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // ButterKnife.bind has to run before any bound field is used, because titleBar, btnSubmit
        // and txtNote are read right after it.
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.bind(this, view);
        // Top padding equal to the status bar height keeps the title bar's content from sitting
        // under the status bar.
        int height = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0,height,0,0);
        setCustomToolbar(view, local.getNameLocalized("FEEDBACK"), ContextCompat.getColor(getContext(), R.color.white));
        context = getActivity().getApplicationContext();

        View mainScrollView = view.findViewById(R.id.scrollView);
        mainScrollView.setOnTouchListener(this);

        boolean isengish = LocalizationHelper.isEnglish();

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // The request is sent and the action tracked only when this check returns true.
                if (Helpers.checkConnectionAndShowAlert(getActivity())) {
                    // The listener gets the activity rather than the stored application context;
                    // onFeedBackSent also builds its dialog from the activity.
                    WSListener wsListener = new WSListenerImplementation(getActivity());
                    WSHelper wsHelper = new WSHelper("SENDFEEDBACK");
                    wsHelper.sendFeedback(getParameter(), wsListener);

                    // Each value goes under two keys, s.ever3/s.prop3 and s.ever47/s.prop47, so
                    // the full message body is reported along with the Submit label.
                    HashMap<String, Object> contextData = new HashMap<String, Object>();
                    contextData.put("s.ever3", "Submit");
                    contextData.put("s.prop3", "Submit");
                    contextData.put("s.ever47", txtMessage.getText().toString());
                    contextData.put("s.prop47", txtMessage.getText().toString());

                    // This runs in onClick and not in onFeedBackSent, so the action is tracked
                    // whenever a send is started, whatever the service later answers.
                    Analytics.trackAction("s.event5", contextData);

                }

            }
        });
        // Replaces the note's layout text with the localized message that carries the link.
        setClickableText(txtNote);

        return view;
    }

    /**
     * Turns the localized subTxt phrase inside the localized message into a purple clickable link.
     * If the phrase is not found, the message is shown without a link.
     */
    private void setClickableText(TextView text)
    {

        final String message = local.getNameLocalized("For feedback on other areas, please rate your Changi Airport experience here.");

        final String subTxt = local.getNameLocalized("here.");// the clickable part of the message

        text.setText(Html.fromHtml(message));

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(message);

        // The link replaces this fragment with RateFragment and adds the transaction to the back
        // stack, so Back returns to the form.
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {

                RateFragment rateFragment = new RateFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, rateFragment );
                fragmentTransaction.addToBackStack(rateFragment.getClass().getName());
                fragmentTransaction.commit();

            }
        };
        // The span runs from subindex to index, so index is used as the end offset of the phrase
        // and the start is found by subtracting its length. For example, a 5-character phrase
        // ending at offset 80 gives the range 75 to 80.
        int index = Helpers.isInString(subTxt,message);
        int subindex =  index - subTxt.length();

        // When the result is -1, no span is set and the text stays unstyled, so the negative
        // subindex never reaches setSpan.
        if (index != -1)
        {

            UnderlineSpan noLines = new UnderlineSpan();
            spannableString.removeSpan(noLines);
            // EXCLUSIVE_EXCLUSIVE keeps the link from widening when text is inserted at its edges.
            // The color span covers the same range with flags 0.
            spannableString.setSpan(clickableSpan, subindex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_purple)), subindex, index, 0);
        }

        text.setText(spannableString);
        // LinkMovementMethod makes the TextView pass taps to the ClickableSpan. Without it the
        // link does nothing.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {



        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Helpers.hideKeyboard(getActivity(), v);


        }
        return false;
    }

    /**
     * Web-service callback bound to this fragment. It writes to the form fields, so the views must
     * still be bound when the response arrives.
     */
    private class WSListenerImplementation extends WSListener {

        public WSListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onFeedBackSent(String response) {
            // The base listener's handling runs before the fragment clears the form.
            super.onFeedBackSent(response);

            // Clears all three inputs, so a second tap does not resend the same text.
            txtName.setText("");
            txtEmail.setText("");
            txtMessage.setText("");

            // The dialog is built from the fragment's activity, because a dialog needs an activity
            // window and the application context cannot host one.
            AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackFragment.this.getActivity());
            builder.setTitle(R.string.app_name).setMessage(FeedbackFragment.this.getString(R.string.Thank_you_for_your_feedback)).setNegativeButton(FeedbackFragment.this.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK only dismisses the dialog; no navigation follows.
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Builds the request body: device model, OS release, network country, saved language, app
     * version, notification state, saved phone number and the message text.
     */
    private JSONObject getParameter() {
        JSONObject object = new JSONObject();
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String device_model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Falls back to "en" when no LOCAL preference has been saved.
        String language_code = Prefs.getPrefs().getString("LOCAL", "en");

        //for application version
        String applicationVersion = "";


        // The country comes from the registered mobile network. It is an empty string when the
        // device is not on a cellular network.
        final String countryCode = telephonyManager.getNetworkCountryIso();
        PackageManager pm = getActivity().getPackageManager();


        boolean isNotificationEnabled = NotificationsUtils.isNotificationEnabled(getActivity());

        String message = txtMessage.getText().toString();

        //for application version
        try {
            // Flags 0 asks only for basic package info, which already includes versionName.
            applicationVersion  = pm.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // On a JSONException the object keeps the keys added before the failure and is still
        // returned.
        try {

            object.put("device_model", device_model);
            object.put("system_version", version);
            object.put("country_code", countryCode);
            object.put("language_code", language_code);
            object.put("application_version", applicationVersion);
            object.put("push_enabled", isNotificationEnabled);
            object.put("phone_num", Prefs.getCommonUserPhoneNumber());
            object.put("feedback", message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
