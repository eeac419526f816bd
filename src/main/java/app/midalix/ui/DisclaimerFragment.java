/*
 * Screen built from the activate-card disclaimer layout. The continue button opens the next
 * fragment through OpenNewFragmentClickListener. The phrases "Terms of Use" and "Privacy Policy"
 * in the lp_text2 text become clickable spans, each with its own handler.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import resources.R;

import widget.midalix.com.widget.utility.TextSpanHelper;

public class DisclaimerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lp_fragment_activate_card_disclaimer, container, false);

        TextView disclaimerText = (TextView) view.findViewById(R.id.lp_text2);
        Button continueButton = (Button) view.findViewById(R.id.button_continue);

        continueButton.setOnClickListener(new OpenNewFragmentClickListener(this));
        ClickableSpan clickableSpan  =  new TermsOfUseSpan(this);
        ClickableSpan privacyClickableSpan  =  new PrivacyPolicySpan(this);
        // Phrases and spans pair up by array index, so element 0 of each array goes together, and
        // both arrays must keep the same order and length.
        TextSpanHelper.applySpans(disclaimerText, new String[]{"Terms of Use", "Privacy Policy"}, new ClickableSpan[]{clickableSpan, privacyClickableSpan});

        return view;
    }
}
