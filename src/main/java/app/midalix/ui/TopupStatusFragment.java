/*
 * Inflates the top-up status layout, puts the top-up title on it and gives the continue button a
 * FinishActivityOnClick bound to this fragment.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

/** The end of a stored-value top-up or sign-up: its status, and Done, which closes the top-up screen. */
public class TopupStatusFragment extends BaseFragment {
    public static final int DEFAULT_STATUS = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the view itself.
        View view = inflater.inflate(LayoutResources.lp_fragment_topup_svc_status, container, false);
        ((TextView) view.findViewById(ViewIds.lp_status_title)).setText(StringResourceIds.lp_nav_title_svc_topup);
        view.findViewById(ViewIds.button_continue).setOnClickListener(new FinishActivityOnClick(this));
        return view;
    }
}
