// Stand-in for the agenda calendar view library: the event that CalendarFragment builds; only the
// title and the start are read.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public class BaseCalendarEvent implements CalendarEvent {

    private String title;
    private Calendar startTime;

    /**
     * The description, location, color, end and all-day flag are dropped here, while the library's
     * event keeps them.
     */
    public BaseCalendarEvent(String title, String description, String location, int color,
                             Calendar startTime, Calendar endTime, boolean allDay) {
        this.title = title;
        this.startTime = startTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Calendar getStartTime() {
        return startTime;
    }
}
