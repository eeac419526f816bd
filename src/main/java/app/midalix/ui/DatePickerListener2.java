/*
 * Takes the date picked in a date dialog and writes it into the date-of-birth field of the
 * fragment reached through the owning click listener.
 */
package app.midalix.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DatePickerListener2 implements DatePickerDialog.OnDateSetListener {
    public final DatePickerClickListener listener;

    public DatePickerListener2(DatePickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        // monthOfYear is zero-based in both the dialog and Calendar, so it passes straight
        // through; for example, 2 means March. The text comes out as dd/MM/yyyy.
        newDate.set(year, monthOfYear, dayOfMonth);
        listener.fragment.dobInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(newDate.getTime()));
    }
}
