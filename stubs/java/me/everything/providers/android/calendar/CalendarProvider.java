// Stand-in for providers-android (me.everything), not served by Maven Central: reads calendars and events from
// the device's CalendarContract provider.
package me.everything.providers.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class CalendarProvider {
    private final ContentResolver resolver;

    public CalendarProvider(Context context) {
        resolver = context.getContentResolver();
    }

    public Data<Calendar> getCalendars() {
        List<Calendar> list = new ArrayList<>();
        try (Cursor c = resolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                Calendar cal = new Calendar();
                cal.id = c.getLong(c.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
                cal.name = string(c, CalendarContract.Calendars.NAME);
                cal.displayName = string(c, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                cal.accountName = string(c, CalendarContract.Calendars.ACCOUNT_NAME);
                cal.accountType = string(c, CalendarContract.Calendars.ACCOUNT_TYPE);
                cal.ownerAccount = string(c, CalendarContract.Calendars.OWNER_ACCOUNT);
                list.add(cal);
            }
        }
        // Here all rows are copied out and the cursor is closed before returning; the library's
        // Data instead holds the query's cursor and builds its list from it when asked.
        return new Data<>(list);
    }

    public Data<Event> getEvents(long calendarId) {
        List<Event> list = new ArrayList<>();
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, null,
                CalendarContract.Events.CALENDAR_ID + "=?", new String[]{String.valueOf(calendarId)}, null)) {
            while (c != null && c.moveToNext()) {
                Event e = new Event();
                e.id = c.getLong(c.getColumnIndexOrThrow(CalendarContract.Events._ID));
                e.calendarId = calendarId;
                e.title = string(c, CalendarContract.Events.TITLE);
                e.description = string(c, CalendarContract.Events.DESCRIPTION);
                e.eventLocation = string(c, CalendarContract.Events.EVENT_LOCATION);
                int start = c.getColumnIndex(CalendarContract.Events.DTSTART);
                int end = c.getColumnIndex(CalendarContract.Events.DTEND);
                e.dTStart = start < 0 ? 0 : c.getLong(start);
                e.dTend = end < 0 ? 0 : c.getLong(end);
                list.add(e);
            }
        }
        return new Data<>(list);
    }

    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    /** The rows of one query. */
    public static class Data<T> {
        private final List<T> list;

        Data(List<T> list) {
            this.list = list;
        }

        public List<T> getList() {
            return list;
        }
    }
}
