/*
 * Shows a single full-size TextView reading "Rewards" with centred text, built in code rather than
 * inflated from a layout. The public no-argument constructor lets the system recreate the
 * fragment.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class RewardsFragment extends Fragment {
    public RewardsFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        text.setText("Rewards");
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(lp);
        return text;
    }
}
