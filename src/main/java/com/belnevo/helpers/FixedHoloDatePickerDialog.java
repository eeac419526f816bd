package com.belnevo.helpers;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog used on Android 7.0 with a holo spinner theme: the caller passes the themed context,
 * and the dialog shows the spinner calendar of that theme.
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {
    public FixedHoloDatePickerDialog(Context themedContext, OnDateSetListener listener, int year, int month, int day) {
        super(themedContext, listener, year, month, day);
    }
}
