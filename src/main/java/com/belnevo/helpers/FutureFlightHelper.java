/*
 * Supplies dates for a flight search screen and opens a date picker for it. On construction it
 * derives yesterday, today and tomorrow as yyyy-MM-dd strings from the date stored in Prefs.
 * ShowPopupCalendarAndSetText opens a picker bounded from that stored date to 365 days later. A
 * picked date is normalised, stored as refdate and, when the owning fragment is a SearchFragment,
 * passed to its handleCalendarFlightResult. The year, month and day fields are shared between the
 * dialog setup and its listener.
 */
package com.belnevo.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.fragments.SearchFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class FutureFlightHelper {
    private Context mContext;
    private Fragment fragment;
    private Dialog dialog;
    private String yesterday, today, tomorrow;
    /**
     * Starts as the stored date read when the helper is created and is replaced by each date
     * picked in the dialog.
     */
    private String refdate = Prefs.getTodayDate();
    /**
     * Appended to today to form a midnight timestamp at the UTC+8 offset, as in
     * "yyyy-MM-ddT00:00:00+08:00".
     */
    private final String timeFormatURL = "T00:00:00+08:00";
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private DatePickerDialog datePickerDialog;
    private int year, month, day;

    public FutureFlightHelper(Fragment fragment) {
        this.fragment = fragment;
        // mContext is captured once here, and the date picker is later built from it, so the
        // fragment should already be attached to an activity when this helper is constructed.
        this.mContext = fragment.getActivity();
        new GsonBuilder();
        CalculateDate();
    }

    private void CalculateDate() {
        // Change to Singapore Timezone
        final TimeZone tz = TimeZone.getTimeZone("GMT+8");
        final DateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd");
        outputFmt.setTimeZone(tz);
        Calendar cal = Calendar.getInstance(tz);

        // today keeps the stored text unchanged, while tomorrow and yesterday are re-formatted. An
        // unparseable value falls back to the device's current time, but only for computing the
        // neighbouring days.
        today = Prefs.getTodayDate();
        Date todayDate = Helpers.stringToDate(today, "yyyy-MM-dd");
        if (todayDate == null) {
            todayDate = new Date();
        }
        cal.setTime(todayDate);
        cal.add(Calendar.DATE, 1);
        final Date tomorrowDate = cal.getTime();
        tomorrow = outputFmt.format(tomorrowDate);

        // cal now holds tomorrow, so it must be reset to today before subtracting, or yesterday
        // would come out equal to today. Calendar.add rolls across month ends, so the first of a
        // month yields the previous month's last day.
        Date todayDate2 = Helpers.stringToDate(today, "yyyy-MM-dd");
        if (todayDate2 == null) {
            todayDate2 = new Date();
        }
        cal.setTime(todayDate2);
        cal.add(Calendar.DATE, -1);
        final Date yesterdayDate = cal.getTime();
        yesterday = outputFmt.format(yesterdayDate);
    }

    public String getToday() {
        return today;
    }

    public String getTodayRefTime() {
        return today + timeFormatURL;
    }

    public String getTomorrow() {
        return tomorrow;
    }

    public String getYesterday() {
        return yesterday;
    }

    public void ShowPopupCalendarAndSetText(TextView pickDate, String mDate) {
        final Calendar c = new GregorianCalendar();
        // An empty mDate uses the current device date. Otherwise mDate must be yyyy-MM-dd; if
        // parsing fails, the fields keep their values from the previous call, which are zero
        // before any call.
        if (mDate.equalsIgnoreCase("")) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            Date date;
            try {
                date = sdf.parse(mDate);
                c.setTime(date);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;

                // DatePicker months are zero-based, hence the +1. The text is unpadded, so month
                // index 2 and day 5 give "YYYY-3-5", and the parse and format below turn that into
                // "YYYY-03-05". If parsing fails, formatDate stays "".
                String mDate = year + "-" + (month + 1) + "-" + day;

                String formatDate = "";
                Date date;
                try {
                    date = sdf.parse(mDate);
                    formatDate = sdf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // setRefDate must run first, because getCalendarSearchAllFlight reads getRefdate()
                // rather than its argument.
                setRefDate(formatDate);

                getCalendarSearchAllFlight(formatDate);
                datePickerDialog.updateDate(year, month, day);
            }
        };

        datePickerDialog = new DatePickerDialog(mContext, R.style.CustomDatePickerDialogTheme, datePickerListener, year, month, day);
        Calendar min = new GregorianCalendar();
        Date minDate;
        try {
            // The bounds come from the stored date, not the device clock. If parsing fails, min
            // and max stay at the device's current time, and max gets no 365-day extension.
            minDate = sdf.parse(Prefs.getTodayDate());
            min.setTime(minDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar max = new GregorianCalendar();
        Date maxDate;
        try {
            maxDate = sdf.parse(Prefs.getTodayDate());
            max.setTime(maxDate);
            max.add(Calendar.DATE, 365);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        datePickerDialog.getDatePicker().setMinDate(min.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        datePickerDialog.show();
    }

    public void setRefDate(String ref) {
        refdate = ref;
    }

    public String getRefdate() {
        return refdate;
    }

    private void getCalendarSearchAllFlight(String refdate) {
        // For any other fragment type, the picked date is only kept in refdate.
        if (this.fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).handleCalendarFlightResult(getRefdate());
        }
    }

}
