/*
 * Marks a fixed set of calendar days in bold with a chosen color. The constructor copies the given
 * days into a hash set. The calendar asks shouldDecorate for each day, and decorate then adds the
 * two spans to each matching day.
 */
package com.evveria.decorator;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate several days with a span
 */
public class ChangeSelectedDatesColorDecorator implements DayViewDecorator {

    /**
     * Color resource id, not an ARGB value, because decorate resolves it through
     * ContextCompat.getColor.
     */
    private int color;
    private HashSet<CalendarDay> dates;
    private Activity activity;

    /**
     * Decorate a collection of days
     * @param dates Days to decorate, will make a copy of this collection
     */
    public ChangeSelectedDatesColorDecorator(Activity _activity, int color, Collection<CalendarDay> dates) {
        this.activity = _activity;
        this.color = color;
        // Later changes to the caller's collection do not affect which days are decorated; lookups
        // rely on CalendarDay equality and hashing.
        this.dates = new HashSet<>(dates);
    }

    @Override public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, color)));
    }

}
