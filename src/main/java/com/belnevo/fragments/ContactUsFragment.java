/*
 * Shows the contact options. Each tap either replaces R.id.frameLayout with a rate, feedback, info
 * web page or chatbot fragment and adds it to the back stack, or opens an email app. Each
 * navigation that goes through is logged as an Adobe state action. onCreateView binds the views,
 * moves the title bar below the status bar, sets the rate and feedback listeners, and hides or
 * greys out the chatbot button based on two static RootActivity flags. Those flags are read only
 * when the view is created.
 */
package com.belnevo.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.R;
import com.belnevo.activities.RootActivity;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Helpers;

import java.util.Locale;

public class ContactUsFragment extends RootFragment {

    @BindView(R.id.layoutRate)
    LinearLayout layoutRate;
    @BindView(R.id.layoutFeedback)
    LinearLayout layoutFeedback;
    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.btnChatbot)
    LinearLayout btnChatbot;

    @BindView(R.id.iconChatbot)
    ImageView iconChatbot;

    @BindView(R.id.textChatbot)
    TextView textChatbot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        ButterKnife.bind(this, view);

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());

        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The top margin equal to the status bar height keeps the title bar below the status bar.
        rlp.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(rlp);


        // The localized title is uppercased with the device's default locale.
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("Contact Us").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.transparent));

        layoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RateFragment fragment = new RateFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The replace goes into R.id.frameLayout of the manager that holds this fragment.
                // The back stack entry is named after the class, so Back returns to this screen.
                ft.replace(R.id.frameLayout, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();

                AdobeHelper.AddStateActionAA("Rate Your Experience", "rate_your_experience", "Home:Hamburg Menu:Contact Us:Rate Your Experience", "Contact Us");

            }
        });

        layoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackFragment fragment = new FeedbackFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.frameLayout, fragment);
                ft.addToBackStack(fragment.getClass().getName());
                ft.commit();

                AdobeHelper.AddStateActionAA("Feedback", "feedback", "Home:Hamburg Menu:Contact Us:Feedback", "Contact Us");

            }
        });

        // Only the exact string "1" counts. "Hide" is checked first and wins over "grey out". Any
        // other value leaves the button visible and enabled.
        if (RootActivity.chatbotStatusHide.equals("1")){
            //hide
            btnChatbot.setVisibility(View.GONE);
        }else{
            //show
            if (RootActivity.chatbotStatusGreyOut.equals("1")) {
                //disable
                textChatbot.setTextColor(context.getResources().getColor(R.color.gray_BB));
                iconChatbot.setColorFilter(context.getResources().getColor(R.color.gray_BB));
                // A disabled view receives no clicks, so onClickedChatbot cannot run while the
                // button is greyed out.
                btnChatbot.setEnabled(false);
            }
        }


        return view;
    }

    @OnClick(R.id.btnRPM)
    void onClickedAirport() {
        // Opens a web page fragment chosen by this title string and puts it on the back stack, the
        // same way the rate screen is opened.
        Fragment fragment = WebviewFragment.getInstance("Assistance for Persons with Reduced Mobility");
        getFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
        AdobeHelper.AddStateActionAA("Assistance for Persons with Restricted Mobility", "Assistance for Persons with Restricted Mobility", "Home|Hamburg Menu|Contact Us|Assistance for Persons with Restricted Mobility", "Contact Us");
    }

    @OnClick(R.id.btnChildren)
    void onClickedChildren() {
        Fragment fragment = WebviewFragment.getInstance("Travelling with Children");
        getFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
        AdobeHelper.AddStateActionAA("Travelling with Children", "travelling with children", "Home:Hamburg Menu:Contact Us:Travelling with Children", "Contact Us");
    }

    @OnClick(R.id.btnAssistance)
    void onClickedAssistance() {
        Fragment fragment = WebviewFragment.getInstance("Other Assistance");
        getFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();

        AdobeHelper.AddStateActionAA("Other Assistance", "other_assistance", "Home:Hamburg Menu:Contact Us:Other Assistance", "Contact Us");

    }

    @OnClick(R.id.btnEmail)
    void onClickedEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI asks only apps that handle mailto to open a message
        // addressed to this mailbox.
        emailIntent.setData(Uri.parse("mailto:help@mail.example"));
        // If no app handles mailto, the ActivityNotFoundException is caught and the analytics
        // call below is not reached.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            return;
        }

        AdobeHelper.AddStateActionAA("Email", "email", "Home:Hamburg Menu:Contact Us:Email", "Contact Us");

    }

    @OnClick(R.id.btnChatbot)
    void onClickedChatbot() {
        ChatBotFragment fragment = ChatBotFragment.getInstance();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameLayout, fragment);
        // This back stack entry uses a fixed name rather than the class name the other screens
        // use.
        ft.addToBackStack("ChatBotFragment");
        ft.commit();

        AdobeHelper.AddStateActionAA("Ask Max", "ask_max", "Home:Hamburg Menu:Contact Us:Ask Max", "Contact Us");
    }
}
