/*
 * Click handler that toggles one reward radio and clears the one previously checked in the same
 * adapter, giving single choice across rows.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.RadioButton;

import widget.midalix.com.widget.utility.Tracer;

public final class RewardRadioListener implements View.OnClickListener {
    public final RewardAdapter adapter;
    public final RadioButton radioButton;

    public RewardRadioListener(RewardAdapter rewardAdapter, RadioButton radioButton) {
        adapter = rewardAdapter;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        try {
            // Tapping a checked radio unchecks it, so the selection can be cleared.
            if (radioButton.isChecked()) {
                radioButton.setChecked(false);
            } else {
                // The previous radio is unchecked only when it is still checked.
                if (adapter.selectedButton != null && adapter.selectedButton.isChecked()) {
                    adapter.selectedButton.setChecked(false);
                }
                radioButton.setChecked(true);
            }
            // The tapped radio is recorded even after being unchecked. A later tap elsewhere then
            // finds it unchecked and leaves it alone.
            adapter.selectedButton = radioButton;
        } finally {
            Tracer.exit();
        }
    }
}
