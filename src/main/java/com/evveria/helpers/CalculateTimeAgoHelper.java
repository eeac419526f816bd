/*
 * Converts a date string into the whole days or whole minutes that have passed up to now. Day
 * counts go through getDurationDayCount, and minute counts go through getTimeDistance(long). Both
 * floor the elapsed milliseconds and return 0 when the date lies in the future. Every parse
 * failure also ends as 0, so a result of 0 can mean a recent date, a future date or unreadable
 * input.
 */
package com.evveria.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CalculateTimeAgoHelper {
    /**
     * These patterns use the device's default locale, so "MMM" month names are parsed and
     * formatted in that locale.
     */
    private static SimpleDateFormat FULLDATEFORMATWITHTIME = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private static SimpleDateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * The date and time are joined with no separator between them, as in yyyy-MM-dd followed
     * directly by HH:mm.
     */
    private static SimpleDateFormat DATE_FORMAT_FORISHOP = new SimpleDateFormat("yyyy-MM-ddHH:mm");

    /**
     * @param date, DateFormat
     * @return 0 if there is an error, else the difference in days
     * @abstract return the difference day count from the stored today date
     */

    public static int CalculateDayCountFromSGToday(String date, DateFormat dateFormat) {
        // Both strings are parsed with the caller's format, and "today" comes from the date stored
        // in Prefs rather than the device clock. A null string makes parse throw
        // NullPointerException, which leaves the result at 0.
        int diffdays = 0;
        Date CurrentTime = null, pastDate = null;

        try {
            pastDate = dateFormat.parse(date);
            CurrentTime = dateFormat.parse(Prefs.getTodayDate());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
        }

        if (pastDate != null && CurrentTime != null) {
            long past = pastDate.getTime();
            long now = CurrentTime.getTime();
            diffdays = getDurationDayCount(now - past);

        }
        return diffdays;
    }

    /**
     * This counts days to the device clock, parsing the date in the device time zone because the
     * pattern has no zone.
     */
    public static int CalculateDayCount(String date) {
        int diffdays = 0;
        Date CurrentTime = null, pastDate = null;

        try {
            CurrentTime = new Date();
            pastDate = DATEFORMAT2.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException ne) {
        }

        if (pastDate != null) {
            long past = pastDate.getTime();
            long now = CurrentTime.getTime();
            diffdays = getDurationDayCount(now - past);

        }
        return diffdays;
    }

    /**
     * This returns the whole days in the span, cast to int. For example, 90,000,000 ms is 1 day
     * plus 3,600,000 ms, so it returns 1.
     */
    private static int getDurationDayCount(long millisec) {
        if (millisec < 0) {
            return 0;
        }
        long days = TimeUnit.MILLISECONDS.toDays(millisec);
        millisec -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millisec);
        millisec -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisec);
        millisec -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisec);
        StringBuilder sb = new StringBuilder(64);

        int totalday = (int) days;

        return totalday;
    }

    /**
     * The parsed value is formatted into "dd MMM yyyy HH:mm" and parsed back before use. If either
     * parse fails, newDate or pastDate stays null and the result is 0.
     */
    public static int getTimeDistance(String date) {

        int timeDistance = 0;
        String newDate = null;
        Date pastDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");

        try {
            Date past = DATE_FORMAT_FORISHOP.parse(date);
            newDate = FULLDATEFORMATWITHTIME.format(past);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {
            if (newDate != null) {
                pastDate = sdf.parse(newDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (pastDate != null) {
            long past = pastDate.getTime();
            long now = System.currentTimeMillis();
            timeDistance = getTimeDistance(now - past);
        }
        return timeDistance;
    }

    /**
     * This floors to whole minutes, so 150,000 ms gives 2. Negative spans give 0.
     */
    public static int getTimeDistance(long millisec) {
        if (millisec < 0) {
            return 0;
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisec);
        return (int) minutes;
    }

}
