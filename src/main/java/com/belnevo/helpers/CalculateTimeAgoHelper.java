/*
 * Turns timestamp strings into elapsed-time values measured back from a reference "now": a
 * relative label such as "3 Hours ago", a whole-day count, or a whole-minute count. Each public
 * entry point parses its input with a fixed pattern and subtracts the parsed instant from the
 * system clock, a stored today date, or the current time in a given zone. It then hands the
 * millisecond difference to a private or overloaded converter. A parse failure is printed and
 * becomes an empty label or 0, and an instant later than now becomes "Now" or 0.
 */
package com.belnevo.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalculateTimeAgoHelper {
    private static SimpleDateFormat FULLDATEFORMATWITHTIME = new SimpleDateFormat("dd MMM yyyy HH:mm");
    private static SimpleDateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * There is no separator between the day and the hour, so input must put HH:mm directly after
     * the yyyy-MM-dd part.
     */
    private static SimpleDateFormat DATE_FORMAT_FORISHOP = new SimpleDateFormat("yyyy-MM-ddHH:mm");

    /**
     * Reads date in the DATEFORMAT2 pattern in the default time zone and returns an empty string
     * when parsing fails. A null date throws from parse, and that exception is not caught here.
     */
    public static String CalculateTime(String date) {
        String timeStr = "";
        String newDate = null;

        Date pastDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");

        try {
            Date past = DATEFORMAT2.parse(date);
            newDate = FULLDATEFORMATWITHTIME.format(past);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Formatting to a minute pattern and parsing back drops the seconds, so a time at :59
        // seconds is measured from :00 of its minute.
        try {
            if (newDate != null) {
                pastDate = sdf.parse(newDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (pastDate != null) {
            long past = pastDate.getTime();// MILISECONDE
            long now = System.currentTimeMillis();// MILISECONDE
            timeStr = getDurationBreakdown(now - past);
        }
        return timeStr;
    }

    /**
     * Reports only the largest non-zero unit, truncated, and uses the plural for counts above 1.
     * For example, 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, which gives "1 Day ago",
     * and 7,200,000 ms gives "2 Hours ago". A negative difference, meaning a future time, gives
     * "Now".
     */
    private static String getDurationBreakdown(long millisec) {
        if (millisec < 0) {
            return "Now";
        }

        long days = TimeUnit.MILLISECONDS.toDays(millisec);
        millisec -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millisec);
        millisec -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisec);
        millisec -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisec);
        StringBuilder sb = new StringBuilder(64);

        if (days != 0) {
            sb.append(days);
            if (days > 1)
                sb.append(" Days ");
            else
                sb.append(" Day ");
            sb.append("ago");
            return (sb.toString());
        } else if (hours != 0) {
            sb.append(hours);
            if (hours > 1)
                sb.append(" Hours ");
            else
                sb.append(" Hour ");
            sb.append("ago");
            return (sb.toString());
        } else if (minutes != 0) {
            sb.append(minutes);
            if (minutes > 1)
                sb.append(" Minutes ");
            else
                sb.append(" Minute ");
            sb.append("ago");
            return (sb.toString());
        }

        // Reached only when days, hours and minutes are all zero, that is under one minute, which
        // gives "Just Now".
        if (sb.length() == 0)
            sb.append("Just Now");

        else if (sb.length() > 0)
            sb.append("ago");

        return (sb.toString());
    }

    /**
     * @param date, DateFormat
     * @return 0 if there is an error, else the difference in days
     * @abstract return the difference day count from the stored today date
     */

    public static int CalculateDayCountFromSGToday(String date, DateFormat dateFormat) {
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
     * Counts whole days from a DATEFORMAT2 timestamp to the current clock time. It returns 0 on a
     * parse failure, a null date or a future timestamp.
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
     * Truncates toward zero: 47 hours (169,200,000 ms) gives 1, and a negative difference gives 0.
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
     * Returns the minutes elapsed since a DATE_FORMAT_FORISHOP timestamp, after the same
     * minute-truncating round trip as CalculateTime. It returns 0 when parsing fails or the time
     * is in the future.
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

    public static int getTimeDistance(long millisec) {
        if (millisec < 0) {
            return 0;
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisec);
        return (int) minutes;
    }

    /**
     * @param requiredTime      Time for which the time distance is required
     * @param singaporeTimeZone Timezone for Singapore
     * @return Time difference in minutes
     */
    public static int getTimeDistanceWithSGTime(String requiredTime, TimeZone singaporeTimeZone) {
        // Current time in the given time zone
        Calendar sgtCalendar = Calendar.getInstance(singaporeTimeZone);
        // The current time and requiredTime both go through this formatter in the given zone.
        // requiredTime is therefore read as wall-clock time in that zone, and now is cut to the
        // minute before the subtraction.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(singaporeTimeZone);
        Date deviceTimeDate = null, sgtTimeDate = null;
        int timeDistance = 0;
        try {
            String deviceTime = sdf.format(sgtCalendar.getTime());
            // If requiredTime fails to parse, the next parse is skipped and deviceTimeDate stays
            // null, so the method returns 0. The subtraction below reads sgtTimeDate without a
            // null check and relies on it being set whenever deviceTimeDate is.
            deviceTimeDate = sdf.parse(requiredTime);
            sgtTimeDate = sdf.parse(deviceTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (deviceTimeDate != null) {
            long past = deviceTimeDate.getTime();
            long now = sgtTimeDate.getTime();
            timeDistance = getTimeDistance(now - past);

        }
        return timeDistance;
    }
}
