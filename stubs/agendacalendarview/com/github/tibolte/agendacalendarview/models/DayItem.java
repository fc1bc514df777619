// Stand-in for the agenda calendar view library: the day that onDaySelected takes; this view
// selects no days.
package com.github.tibolte.agendacalendarview.models;

public class DayItem {
}
