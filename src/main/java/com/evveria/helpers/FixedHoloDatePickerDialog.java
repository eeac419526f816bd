package com.evveria.helpers;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The register forms' date-of-birth picker (a holo-themed context is handed in), reporting the
 * chosen date when the user confirms it.
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {
    public FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }
}
