/*
 * Builds the whole view in code, with no layout inflation: one TextView made from the fragment's
 * context is returned as the root.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows just a centred "Memberships" label that fills its container.
 */
public class MembershipsFragment extends androidx.fragment.app.Fragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView textView = new TextView(this.getContext());
        textView.setText("Memberships");
        // MATCH_PARENT in both directions lets the label take the whole container, so CENTER
        // gravity puts the text in its middle.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(layoutParams);
        return textView;
    }
}
