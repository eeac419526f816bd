// Stand-in for providers-android (me.everything), not served by Maven Central: a row of CalendarContract.Calendars.
package me.everything.providers.android.calendar;

public class Calendar {
    public long id;
    public String name;
    public String displayName;
    public String accountName;
    public String accountType;
    public String ownerAccount;
}
