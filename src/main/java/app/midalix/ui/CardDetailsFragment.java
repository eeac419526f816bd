/*
 * Inflates the card-activation details layout and wires two buttons: continue goes to an
 * OpenFragmentClickListener and cancel to a CloseScreenListener, both given this fragment. The
 * fragment keeps no state of its own.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.resources.LayoutResources;
import app.resources.ViewIds;

public class CardDetailsFragment extends BaseFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_activate_card_details, container, false);

        Button button = view.findViewById(ViewIds.button_continue);
        Button cancelButton = view.findViewById(ViewIds.button_cancel);

        button.setOnClickListener(new OpenFragmentClickListener(this));
        cancelButton.setOnClickListener(new CloseScreenListener(this));

        return view;
    }
}
