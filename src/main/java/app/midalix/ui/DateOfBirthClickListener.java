/*
 * Opens a DatePickerDialog preset to today's date when the rewards sign-up date field is tapped;
 * DatePickerListener receives the chosen date.
 */
package app.midalix.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

import widget.midalix.com.widget.utility.Tracer;

public final class DateOfBirthClickListener implements View.OnClickListener {
    public final RewardsSignUpFragment fragment;

    public DateOfBirthClickListener(RewardsSignUpFragment rewardsSignUpFragment) {
        this.fragment = rewardsSignUpFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            Calendar instance = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based,
            // which is the form DatePickerDialog expects.
            new DatePickerDialog(this.fragment.getContext(), new DatePickerListener(this), instance.get(1), instance.get(2), instance.get(5)).show();
        } finally {
            Tracer.onClickExit();
        }
    }
}
