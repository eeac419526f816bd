package com.belnevo.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.belnevo.adapters.AccountDialogAdapter;
import com.belnevo.adapters.CalendarAdapter;
import com.belnevo.adapters.CalendarDialogAdapter;
import com.belnevo.model.FlightModel;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.everything.providers.android.calendar.Calendar;
import me.everything.providers.android.calendar.CalendarProvider;
import me.everything.providers.android.calendar.Event;

/**
 * Imports flights from the device calendar. A flight event has its flight number in brackets in its title
 * ("Flight to Tokyo (XX 123)"); a title naming Singapore is an arrival, any other a departure. The picked flights
 * are kept in Prefs (getSelectedFlightEvents: "XX123|…", getFlightEvent: a JSON array of flights) and shown in
 * the screen's calendar row.
 */
public class FlightEventHelper {

    public enum FlightType {FLIGHT_EVENT}

    private static final Pattern FLIGHT_NO = Pattern.compile("\\(\\s*([A-Z0-9]{2}\\s*\\d{1,4}[A-Z]?)\\s*\\)");

    private final Activity activity;
    private final Fragment fragment;
    private final FlightType type;
    private final RecyclerView calendarList;
    private final CalendarProvider provider;
    private final FlightHelper flightHelper;
    private List<Calendar> accounts = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private LinearLayout flightCalendarLayout;
    private LinearLayout calendarImportLayout;
    private AlertDialog accountDialog;

    public FlightEventHelper(Activity activity, Fragment fragment, FlightType type) {
        this(activity, fragment, type, null);
    }

    public FlightEventHelper(Activity activity, Fragment fragment, FlightType type, RecyclerView calendarList) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.calendarList = calendarList;
        this.provider = new CalendarProvider(activity);
        this.flightHelper = new FlightHelper(activity);
    }

    /** The flight number in an event's title without spaces ("XX123"), or "" when it has none. */
    public static String getEventFlightNoFromEvent(Event event) {
        if (event == null || event.title == null) {
            return "";
        }
        Matcher m = FLIGHT_NO.matcher(event.title);
        return m.find() ? m.group(1).replaceAll("\\s+", "") : "";
    }

    /** Whether flightNo is a whole entry of selected ("XX123|…"), not the end of a longer number. */
    public static boolean isFlightSelected(String selected, String flightNo) {
        return ("|" + selected).contains("|" + flightNo + "|");
    }

    /** selected ("XX123|…") without the whole entries equal to flightNo. */
    public static String removeSelectedFlight(String selected, String flightNo) {
        return ("|" + selected).replace("|" + flightNo + "|", "|").substring(1);
    }

    public void setFlightCalendarLayout(LinearLayout layout) {
        flightCalendarLayout = layout;
    }

    public void setCalendarImportLayout(LinearLayout layout) {
        calendarImportLayout = layout;
    }

    /** The device's calendars. */
    public List<Calendar> getAllAccounts() {
        accounts = provider.getCalendars().getList();
        return accounts;
    }

    /** The flight events of a calendar that have not yet ended. */
    public List<Event> getAllCalendarEvents(Calendar calendar) {
        events = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Event e : provider.getEvents(calendar.id).getList()) {
            if (!getEventFlightNoFromEvent(e).isEmpty() && Math.max(e.dTend, e.dTStart) >= now) {
                events.add(e);
            }
        }
        return events;
    }

    public void showAccountListDialog() {
        if (accounts.isEmpty()) {
            getAllAccounts();
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new AccountDialogAdapter(activity, accounts, this));
        accountDialog = new AlertDialog.Builder(activity)
                .setTitle(LocalizationHelper.getNameLocalized(activity, "Select your calendar"))
                .setView(list)
                .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                .show();
    }

    /** A calendar was picked in the account dialog (its screen then asks for the events). */
    public void onCLickAccountList(Calendar calendar) {
        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }
        getAllCalendarEvents(calendar);
    }

    /** Lets the user tick the flights to import among the events of the last picked calendar. */
    public void showEventListDialog() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final CalendarDialogAdapter adapter = new CalendarDialogAdapter(activity, events);
        list.setAdapter(adapter);
        new AlertDialog.Builder(activity)
                .setTitle(LocalizationHelper.getNameLocalized(activity, "Select your flights"))
                .setView(list)
                .setPositiveButton(LocalizationHelper.getNameLocalized(activity, "Import"), (d, w) -> {
                    Prefs.setSelectedFlightEvents(adapter.getFlightListEvent());
                    saveFlightEvents(adapter.getFlightListEvent());
                    initCalendarImport();
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> d.dismiss())
                .show();
    }

    /** Stores the ticked events (flight numbers "XX123|…") as flights: flow 1 arrives in Singapore, 2 leaves it. */
    private void saveFlightEvents(String selected) {
        JSONArray saved = new JSONArray();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat time = new SimpleDateFormat("HHmm", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        time.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (Event e : events) {
            String flightNo = getEventFlightNoFromEvent(e);
            if (flightNo.isEmpty() || !isFlightSelected(selected, flightNo)) {
                continue;
            }
            boolean arrival = e.title.contains("Singapore");
            long when = arrival ? e.dTend : e.dTStart;
            try {
                JSONObject o = new JSONObject();
                o.put("flightno", flightNo);
                o.put("event_flight_no", flightHelper.getFlightNo(e));
                o.put("flow", arrival ? "1" : "2");
                o.put("scheduled_date", date.format(new Date(when)));
                o.put("scheduled_time", time.format(new Date(when)));
                o.put("origin", arrival ? lastWord(e.eventLocation) : "SIN");
                o.put("destination", arrival ? "SIN" : lastWord(e.eventLocation));
                saved.put(o);
            } catch (JSONException ex) {
                // a value that JSON cannot hold is left out
            }
        }
        Prefs.setFlightEvent(saved.toString());
    }

    private static String lastWord(String s) {
        if (s == null || s.trim().isEmpty()) {
            return "";
        }
        String[] parts = s.trim().split("\\s+");
        return parts[parts.length - 1];
    }

    private ArrayList<FlightModel> savedFlights() {
        ArrayList<FlightModel> flights = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(Prefs.getFlightEvent());
            Gson gson = new Gson();
            for (int i = 0; i < saved.length(); i++) {
                flights.add(gson.fromJson(saved.getJSONObject(i).toString(), FlightModel.class));
            }
        } catch (JSONException e) {
            // nothing imported yet
        }
        return flights;
    }

    /** Shows the imported flights in the calendar row, or the import prompt when there are none. */
    public void initCalendarImport() {
        ArrayList<FlightModel> flights = savedFlights();
        boolean any = !flights.isEmpty();
        if (flightCalendarLayout != null) {
            flightCalendarLayout.setVisibility(any ? View.VISIBLE : View.GONE);
        }
        if (calendarImportLayout != null) {
            calendarImportLayout.setVisibility(any ? View.GONE : View.VISIBLE);
        }
        if (calendarList != null && fragment.getFragmentManager() != null) {
            calendarList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            calendarList.setAdapter(new CalendarAdapter(activity, events, fragment.getFragmentManager(), flights));
        }
    }

    /** Removes an imported flight (its number with or without spaces). */
    public void deleteFlightEvent(String flightNo) {
        String key = flightNo.replaceAll("\\s+", "");
        Prefs.setSelectedFlightEvents(removeSelectedFlight(Prefs.getSelectedFlightEvents(), key));
        JSONArray kept = new JSONArray();
        try {
            JSONArray saved = new JSONArray(Prefs.getFlightEvent());
            for (int i = 0; i < saved.length(); i++) {
                if (!key.equals(saved.getJSONObject(i).optString("flightno"))) {
                    kept.put(saved.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            // nothing imported
        }
        Prefs.setFlightEvent(kept.toString());
        initCalendarImport();
    }
}
