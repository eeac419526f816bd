/*
 * Click handler that replaces the host SvcSignupFragment's content with a new TopupStatusFragment,
 * between Tracer click enter and exit calls that the finally block keeps paired.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;

public final class OpenFragmentClickListener3 implements View.OnClickListener {
    public final SvcSignupFragment host;

    public OpenFragmentClickListener3(SvcSignupFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            // The bundle is empty but non-null, so getArguments() on the new fragment returns a
            // bundle rather than null.
            final Bundle bundle = new Bundle();
            final Fragment fragment = new TopupStatusFragment();
            fragment.setArguments(bundle);
            host.replaceFragment(fragment, true);
        } finally {
            Tracer.onClickExit();
        }
    }
}
