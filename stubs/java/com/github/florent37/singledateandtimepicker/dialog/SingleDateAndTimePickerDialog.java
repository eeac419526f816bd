// Stand-in for singledateandtimepicker (com.github.florent37), not served by Maven Central: the date and time are
// picked with the platform's DatePickerDialog then TimePickerDialog, kept within minDateRange.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public interface DisplayListener {
        void onDisplayed(SingleDateAndTimePicker picker);
    }

    public static class Builder {
        private final Context context;
        private Date defaultDate = new Date();
        private Date minDate;
        private int minutesStep = 1;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These display options are ignored here and only return the builder; in the library they
         * choose a bottom sheet, which wheels are shown and the main colour.
         */
        public Builder bottomSheet() { return this; }
        public Builder displayMinutes(boolean b) { return this; }
        public Builder displayHours(boolean b) { return this; }
        public Builder displayDays(boolean b) { return this; }
        public Builder displayAmPm(boolean b) { return this; }
        public Builder mainColor(int color) { return this; }

        public Builder defaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        public Builder minDateRange(Date date) {
            minDate = date;
            return this;
        }

        public Builder minutesStep(int step) {
            minutesStep = Math.max(1, step);
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayListener(DisplayListener displayListener) {
            this.displayListener = displayListener;
            return this;
        }

        public void display() {
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            picker.setDefaultDate(defaultDate);
            if (displayListener != null) {
                displayListener.onDisplayed(picker);
            }
            final Calendar cal = Calendar.getInstance();
            cal.setTime(picker.getDate());
            DatePickerDialog dates = new DatePickerDialog(context, (view, y, m, d) -> {
                cal.set(y, m, d);
                new TimePickerDialog(context, (v, h, min) -> {
                    cal.set(Calendar.HOUR_OF_DAY, h);
                    // The library's minute wheel offers only multiples of the step; here any
                    // minute can be picked and is rounded down, so 37 with a step of 15 becomes
                    // 30.
                    cal.set(Calendar.MINUTE, min - min % minutesStep);
                    Date picked = cal.getTime();
                    if (minDate != null && picked.before(minDate)) {
                        picked = minDate;
                    }
                    if (listener != null) {
                        listener.onDateSelected(picked);
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            if (minDate != null) {
                dates.getDatePicker().setMinDate(minDate.getTime());
            }
            dates.show();
        }
    }
}
