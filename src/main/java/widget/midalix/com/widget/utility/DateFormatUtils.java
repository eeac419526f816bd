package widget.midalix.com.widget.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates of the wallet API ("2026-01-05T10:00:00+0800", also with "Z", "+08:00", milliseconds or
 * only "2026-01-05") parsed and shown in the widget's formats. An unreadable date shows as given.
 */
public final class DateFormatUtils {
    private static final String DISPLAY = "dd MMM yyyy";
    private static final String[] API_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateFormatUtils() {
    }

    /** The date of an API string, or null when it can't be read. */
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1) + "+0000";
        }
        for (String pattern : API_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException | IllegalArgumentException ignored) {
                // next pattern
            }
        }
        return null;
    }

    public static Date parseDateTime(String value) {
        return parseDate(value);
    }

    public static String formatWithPattern(String value, String pattern) {
        Date date = parseDate(value);
        return date == null ? (value == null ? "" : value) : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String format(String value) {
        return formatWithPattern(value, DISPLAY);
    }

    public static String format(String value, String pattern) {
        return formatWithPattern(value, pattern);
    }

    public static String formatDate(String value) {
        return formatWithPattern(value, DISPLAY);
    }

    public static String formatDate(String value, String pattern) {
        return formatWithPattern(value, pattern);
    }

    public static String formatExpiryDate(String value) {
        return formatWithPattern(value, DISPLAY);
    }

    public static String formatActionTime(String value) {
        return formatWithPattern(value, "dd MMM yyyy, hh:mm a");
    }

    /** The display date of a voucher expiry. */
    public static String getDate(String value) {
        return formatWithPattern(value, DISPLAY);
    }

    /** Whole days from now until the date; negative once past, 0 when unreadable. */
    public static int daysUntil(String value) {
        Date date = parseDate(value);
        if (date == null) {
            return 0;
        }
        long millis = date.getTime() - System.currentTimeMillis();
        return (int) TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
