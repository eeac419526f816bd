package app.midalix.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

import widget.midalix.com.widget.utility.Tracer;

/** The date-of-birth field of the top-up sign-up: a date picker on today, whose date fills the field. */
public final class DatePickerClickListener implements View.OnClickListener {
    public final SvcSignupFragment fragment;

    public DatePickerClickListener(SvcSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            Calendar today = Calendar.getInstance();
            new DatePickerDialog(this.fragment.getContext(), new DatePickerListener2(this), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
        } finally {
            Tracer.onClickExit();
        }
    }
}
