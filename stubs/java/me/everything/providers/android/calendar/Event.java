// Stand-in for providers-android (me.everything), not served by Maven Central: a row of CalendarContract.Events.
package me.everything.providers.android.calendar;

public class Event {
    public long id;
    public long calendarId;
    public String title;
    public String description;
    public String eventLocation;
    public long dTStart;
    public long dTend;
}
