/*
 * On click, replaces AmountConfirmFragment's content with a new TopupStatusFragment that carries
 * an empty argument bundle. Tracer calls wrap the work, and the exit runs in finally so it is
 * recorded even if the replacement throws.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;

public final class OpenFragmentClickListener2 implements View.OnClickListener {
    public final AmountConfirmFragment owner;

    public OpenFragmentClickListener2(AmountConfirmFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            Bundle args = new Bundle();
            Fragment fragment = new TopupStatusFragment();
            fragment.setArguments(args);
            owner.replaceFragment(fragment, false);
        } finally {
            Tracer.onClickExit();
        }
    }
}
