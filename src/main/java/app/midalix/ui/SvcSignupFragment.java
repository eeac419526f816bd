/*
 * Inflates the signup form and wires its controls: the submit button, the two gender buttons and
 * the date of birth field each get a listener constructed with this fragment. The gender buttons
 * and date field are kept in public fields, while the submit button is held only locally.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.resources.LayoutResources;
import app.resources.ViewIds;

public class SvcSignupFragment extends BaseFragment {
    public Button btnFemale, btnMale;
    public EditText dobInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_svc_signup, container, false);
        btnFemale = view.findViewById(ViewIds.lp_gender_female);
        btnMale = view.findViewById(ViewIds.lp_gender_male);
        dobInput = view.findViewById(ViewIds.lp_date_of_birth);

        Button btnCreate = view.findViewById(ViewIds.button_submit);

        btnCreate.setOnClickListener(new OpenFragmentClickListener3(this));

        btnMale.setOnClickListener(new TabSwitchListener(this));
        btnFemale.setOnClickListener(new TabSelectClickListener(this));
        dobInput.setOnClickListener(new DatePickerClickListener(this));

        return view;
    }
}
