// Stand-in for the agenda calendar view library, which no registry serves: written from
// CalendarFragment's calls alone, it lists the events in range by date and start time, and a
// tap selects one.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AgendaCalendarView extends LinearLayout {

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This stub only filters and formats a flat list. The library's view also draws a week
     * calendar between minDate and maxDate.
     */
    public void init(List<CalendarEvent> eventList, Calendar minDate, Calendar maxDate, Locale locale,
                     final CalendarPickerController controller) {
        removeAllViews();
        List<CalendarEvent> events = new ArrayList<>();
        for (CalendarEvent event : eventList) {
            if (!event.getStartTime().before(minDate) && !event.getStartTime().after(maxDate)) {
                events.add(event);
            }
        }
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                return a.getStartTime().compareTo(b.getStartTime());
            }
        });
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        for (final CalendarEvent event : events) {
            TextView row = new TextView(getContext());
            row.setText(format.format(event.getStartTime().getTime()) + "  " + event.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller.onEventSelected(event);
                }
            });
            addView(row);
        }
    }
}
