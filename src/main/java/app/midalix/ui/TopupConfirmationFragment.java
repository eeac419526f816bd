/*
 * Inflates the top-up confirmation layout and passes clicks on its confirm button to a
 * TopupConfirmListener built with this fragment.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.resources.LayoutResources;
import app.resources.ViewIds;

public class TopupConfirmationFragment extends BaseFragment {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_topup_svc_confirmation, container, false);

        Button button = view.findViewById(ViewIds.button_confirm);
        button.setOnClickListener(new TopupConfirmListener(this));
        return view;
    }
}
