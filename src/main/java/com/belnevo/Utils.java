package com.belnevo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnevo.helpers.LocalizationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date formatting of flight times ("last updated" stamps are Singapore time) and the network check. */
public class Utils {
    private static final TimeZone SGT = TimeZone.getTimeZone("Asia/Singapore");

    /** null when the text does not parse. */
    public static Date convertDateStringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** "" for a null date. Patterns with Chinese marks are written in Chinese. */
    public static String convertDateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        Locale locale = pattern.matches(".*[\\u4e00-\\u9fff].*") ? Locale.CHINESE : Locale.ENGLISH;
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /** Now in Singapore, in the given pattern. */
    public static String getUpdateDate(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(SGT);
        return format.format(new Date());
    }

    /** Now in Singapore, in the given pattern and the user's language. */
    public static String getUpdateDateTime(String pattern, LocalizationHelper local) {
        Locale locale = "zh".equals(local.getLocal()) ? Locale.CHINESE : Locale.ENGLISH;
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(SGT);
        return format.format(new Date());
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
