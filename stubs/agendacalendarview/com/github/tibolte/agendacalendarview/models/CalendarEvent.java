// Stand-in for the agenda calendar view library: an event as AgendaCalendarView reads it.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

/**
 * Only two getters are declared here; the library's interface has many more, such as the end time
 * and setters.
 */
public interface CalendarEvent {

    String getTitle();

    Calendar getStartTime();
}
