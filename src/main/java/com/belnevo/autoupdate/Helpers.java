/*
 * Shared static helpers for the app's screens: fixed-pattern date formatters, one Jackson mapper,
 * a connectivity check that falls back to an alert, several alert dialogs, date-string
 * reformatting, and email and password checks. The email and password checks write their error
 * message straight onto the EditText. Most dialog helpers show nothing unless the context is an
 * Activity that is not finishing; showCustomErrorDialog has no such check. A password passes
 * through validPasswordField, then isValidPasswordFormat, then valid3Outof4Criteria, with the
 * length rules before the letter-and-digit rule. There is no instance state; every member is
 * static.
 */
package com.belnevo.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.helpers.LocalizationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Helpers {
    /**
     * Shared formatters in the English locale, so month and day names do not follow the device
     * language. None has its time zone set, so each formats and parses in the device's default
     * zone.
     */
    public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * The quoted Z is a literal letter, not a zone field: parsing expects the character but reads
     * no offset from it.
     */
    public static final SimpleDateFormat DATETIMEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    /**
     * Adds a fraction after the seconds, read by the S (milliseconds) field.
     */
    public static final SimpleDateFormat DATEFORMAT_WS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.ENGLISH);
    public static final SimpleDateFormat FULLDATEFORMAT = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat FULLDATETIMEFORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat SHORTDATEFORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat SHORTDATEFORMATWITHDAY = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
    /**
     * zzz writes the formatter's zone as a short zone name.
     */
    public static final SimpleDateFormat DATEFORMAT_HTTP = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

    /**
     * The one instance that every getJacksonMapper caller receives.
     */
    private static final ObjectMapper mapper = new ObjectMapper();


    /**
     * Returns true only when the active network reports connected or connecting. A missing
     * ConnectivityManager or no active network counts as offline. When offline it also raises the
     * no-connection alert, which shows only over a live Activity.
     */
    public static boolean checkConnectionAndShowAlert(Context context) {
        boolean isConnected = false;
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null && conMgr.getActiveNetworkInfo() != null) {
            isConnected = conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
        }

        if (isConnected) {
            return true;
        } else {
            showSimpleDialogAlert(context, R.string.alert_no_connection);
            return false;
        }
    }

    /**
     * Shows the privacy-update prompt only over a HomeActivity that is not finishing; any other
     * context returns silently. The positive button opens the policy page in R.id.frameLayout on
     * the back stack, so Back returns to the previous screen. The negative button only dismisses.
     */
    public static void showAlertDialogForPrivacyUpdateAlert(final Context ctx, String msg, String negativeButton, String PositiveButton) {
        if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {

            if (ctx instanceof HomeActivity) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(ctx.getString(R.string.app_name))
                        .setMessage(msg)
                        .setPositiveButton(PositiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                // Any failure while building or committing the transaction,
                                // including the cast of ctx, is printed and swallowed. The dialog
                                // then closes without opening the page.
                                try {
                                    TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", "Privacy Policy");
                                    // English picks policy.html; every other language gets
                                    // policy_zh.html.
                                    if (LocalizationHelper.isEnglish())
                                        bundle.putString("url", "policy.html");
                                    else
                                        bundle.putString("url", "policy_zh.html");
                                    fragment.setArguments(bundle);
                                    FragmentTransaction ft = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.frameLayout, fragment);
                                    ft.addToBackStack(fragment.getClass().getName());
                                    ft.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        }
    }

    /**
     * The title is the app name, and the single OK button only dismisses. A context that is not an
     * Activity, or an Activity already finishing, gets no dialog and no error.
     */
    public static void showSimpleDialogAlert(Context context, String msg) {
        if (context instanceof Activity && !((Activity) context).isFinishing())
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
    }

    /**
     * Resolves the string resource first, then follows the same Activity check as the String
     * overload.
     */
    public static void showSimpleDialogAlert(Context context, int resId) {
        showSimpleDialogAlert(context, context.getString(resId));
    }

    /**
     * Current time in a fixed GMT+8 offset, whatever the device zone; a fixed offset has no
     * daylight-saving shift.
     */
    public static Calendar getTodaySGT() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }

    public static ObjectMapper getJacksonMapper() {
        return mapper;
    }

    /**
     * There is no finishing check here, unlike showSimpleDialogAlert. The listener can stay empty
     * because an AlertDialog button dismisses the dialog after its click by default.
     */
    public static void showCustomErrorDialog(final Activity activity, String title, String msg, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Reparses a date string from one pattern into another, both in the US locale. Text that fails
     * to parse yields an empty string after the trace is printed. Only ParseException is caught,
     * so a null inputDate still throws. Trailing text after a valid prefix is ignored, since
     * DateFormat.parse reads from the start without needing the whole string.
     */
    public static String phyoFormateDateFromstring(String inputFormat, String outputFormat, String inputDate){
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.US);
        SimpleDateFormat output = new SimpleDateFormat(outputFormat, Locale.US);

        String outputDate="";
        try {
            outputDate=output.format(sdf.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Null or empty input is rejected before the matcher runs. Anything else must match Android's
     * EMAIL_ADDRESS pattern as a whole.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * An empty field shows the caller's message. Non-empty text that is not an email shows the
     * localized format message. In both cases the error is set on the field and false is returned.
     */
    public static boolean validEmailField(EditText etEmail, Context mContext,LocalizationHelper local,String strInputErrorMessage) {
        if (etEmail.getText().toString().equalsIgnoreCase("")) {
            etEmail.setError(strInputErrorMessage);
            return false;
        } else if (etEmail.getText().toString().length() > 0 && !isValidEmail(etEmail.getText().toString())) {
            etEmail.setError(local.getNameLocalized("Invalid email format"));
            return false;
        }

        return true;

    }


    public static boolean validPasswordField(Context mContext, LocalizationHelper local, EditText etPassword) {
        if (Helpers.isValidPasswordFormat(etPassword.getText().toString(),mContext,local,etPassword)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks in order: empty, under 8 characters, over 60, then the letter-and-digit rule. Every
     * false result leaves an error on etPasswordField. For example, 7 characters stops at the
     * length error, while 8 to 60 characters reach valid3Outof4Criteria.
     */
    public static boolean isValidPasswordFormat(String etPassword,Context ctx,LocalizationHelper local,EditText etPasswordField) {

        if (etPassword.length() > 0) {
            if (etPassword.length() < 8) {
                Timber.d("PasswordTest", "length >>> " + etPassword.length());
                etPasswordField.setError(local.getNameLocalized("Password must contain 8 or more alphanumeric characters"));
            } else if(etPassword.length() > 60) {
                etPasswordField.setError(local.getNameLocalized("A maximum of 60 characters is required."));
            } else {
                // The log line runs the criteria check once before the return runs it again, so a
                // failing password sets the same error twice.
                Timber.d("PasswordTest", "criteria >>> " + valid3Outof4Criteria(etPassword,local,etPasswordField));
                return valid3Outof4Criteria(etPassword,local,etPasswordField);
            }
        } else {
            etPasswordField.setError(ctx.getString(R.string.youcannotleavethisempty));
        }
        return false;
    }

    /**
     * The pattern must match the whole string. It accepts only text with no whitespace that holds
     * at least one ASCII letter and one digit, in either order. For example, abcdefg1 and 1abcdefg
     * pass, abcdefgh fails for lack of a digit, and abc def1 fails on the space.
     */
    private static boolean valid3Outof4Criteria(String etPassword,LocalizationHelper local,EditText etPasswordField){
        boolean isSpecialChar = false;
        Map<String, String> criteria = new HashMap<String, String>();
        String strError = local.getNameLocalized("Password must contain 8 or more alphanumeric characters");
        String digitcharRegex = "\\S*(\\S*([a-zA-Z]\\S*[0-9])|([0-9]\\S*[a-zA-Z]))\\S*";

        Pattern pdigitchar = Pattern.compile(digitcharRegex);
        Matcher mdigitchar = pdigitchar.matcher(etPassword);
        if (mdigitchar.matches()) {
            Timber.d("EvveRiaID", "password contains special character");
            criteria.remove("isSpecialChar");
            isSpecialChar = true;
        } else {
            // On failure the field shows the same localized message as the length rule.
            etPasswordField.setError(strError);
            criteria.put("isSpecialChar", "");
        }
        return isSpecialChar;
    }



}
