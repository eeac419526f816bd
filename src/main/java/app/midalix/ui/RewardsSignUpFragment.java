/*
 * Shows the rewards sign-up form and handles its two buttons itself: cancel finishes the activity,
 * and submit sets RESULT_OK and finishes. The date-of-birth field opens a date picker through
 * DateOfBirthClickListener.
 */
package app.midalix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;

public class RewardsSignUpFragment extends BaseFragment implements View.OnClickListener {
    public Button cancelButton;
    public EditText dateOfBirth;
    public Button submitButton;

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            // One handler serves both buttons by comparing view ids. Clicks from any other view
            // have no effect, and getActivity() must be non-null when a click arrives.
            if (view.getId() == ViewIds.button_cancel) {
                getActivity().finish();
            } else if (view.getId() == ViewIds.button_submit) {
                // Only submit reports success. Cancel finishes with
                // the default canceled result.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } finally {
            Tracer.onClickExit();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutResources.lp_fragment_rewards_signup, viewGroup, false);
        this.cancelButton = (Button) inflate.findViewById(ViewIds.button_cancel);
        this.submitButton = (Button) inflate.findViewById(ViewIds.button_submit);
        this.dateOfBirth = (EditText) inflate.findViewById(ViewIds.lp_date_of_birth);
        // The date field gets its own listener because it opens a picker instead of finishing.
        this.dateOfBirth.setOnClickListener(new DateOfBirthClickListener(this));
        this.cancelButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        return inflate;
    }
}
