/*
 * Writes the date picked in a DatePickerDialog into the date-of-birth field of the fragment held
 * by a DateOfBirthClickListener.
 */
package app.midalix.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final DateOfBirthClickListener dateFragment;

    public DatePickerListener(DateOfBirthClickListener fragment) {
        dateFragment = fragment;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // DatePicker months are zero-based, as Calendar's are, so they pass through unchanged. For
        // example, year 1990, month 0, day 5 formats as 05/01/1990.
        c.set(year, month, day);
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        dateFragment.fragment.dateOfBirth.setText(sdf.format(c.getTime()));
    }
}
