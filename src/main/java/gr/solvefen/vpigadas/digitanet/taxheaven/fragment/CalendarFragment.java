/*
 * Shows an agenda calendar of events from three server feeds: the previous, current and next
 * calendar. onViewCreated clears the state and starts the three requests on new threads, with
 * results delivered on the main thread. Each response body is parsed by XMLPullParserHandler into
 * RssGetterSetter items. addEvents turns those items into day events and re-initialises the view
 * with everything gathered so far. arrayData is kept in step with eventList so that
 * onEventSelected can find the parsed item behind a tapped event and open ShowAlert with it.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.ShowAlert;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerClient;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerInterface;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.RssGetterSetter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.XMLPullParserHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CalendarFragment extends Fragment implements CalendarPickerController{
    private AgendaCalendarView mAgendaCalendarView;
    /**
     * Holds the events from every response received since the view was created; each response
     * appends to it, and the view is re-initialised with the whole list.
     */
    private List<CalendarEvent> eventList = new ArrayList<>();
    /**
     * Parsed items, appended in the same order as their events in eventList; onEventSelected
     * searches it by name to recover the description.
     */
    private List<RssGetterSetter> arrayData = new ArrayList<>();
    /**
     * Holds the three request subscriptions; clear() unsubscribes them but leaves the composite
     * usable, so a later onViewCreated on the same instance can add new ones.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static CalendarFragment newInstance(){
        return new CalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        mAgendaCalendarView = view.findViewById(R.id.agenda_calendar_view);
        // Emptied first so that a view recreated on the same fragment instance does not show the
        // previous view's events twice.
        eventList.clear();
        arrayData.clear();

        ServerInterface serverRequest = ServerClient.observerService();
        // The three requests run independently and may finish in any order, so events pile up in
        // arrival order; each one gets its own subscriber.
        subscriptions.add(serverRequest.getPreviousCalendar()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodySubscriber()));
        subscriptions.add(serverRequest.getCurrentCalendar()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodySubscriber()));
        subscriptions.add(serverRequest.getNextCalendar()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodySubscriber()));

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops pending callbacks so a late response never calls init on a view that no longer
        // exists.
        subscriptions.clear();
    }

    /**
     * Builds a new subscriber on each call because an RxJava Subscriber is tied to the single
     * subscription it is given.
     */
    private Subscriber<ResponseBody> responseBodySubscriber(){
        return new Subscriber<ResponseBody>(){
            @Override
            public void onCompleted(){

            }

            @Override
            public void onError(Throwable e){
                // A failing feed only shows a toast; the other feeds still arrive and are added.
                Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(ResponseBody body){
                if (body != null) {
                    XMLPullParserHandler parser = new XMLPullParserHandler();
                    // The parser reads the XML stream directly; a null result is skipped, so that
                    // feed adds nothing.
                    List<RssGetterSetter> data = parser.parse(body.byteStream());
                    if (data != null) {
                        addEvents(data);
                    }
                }
            }
        };
    }

    /**
     * Each item becomes an event on its own date running from 8:00 to 22:00, keeping the current
     * minutes and seconds. Calendar.MONTH counts from 0, so getMonth() is used unchanged as that
     * index. Whatever the input, the view is always re-initialised with the full list.
     */
    private void addEvents(List<RssGetterSetter> dayList) {

        // A null or empty list skips the loop, but the view is still re-initialised below with the
        // events already held.
        if (dayList != null && dayList.size() > 0) {
            for(RssGetterSetter currDate : dayList){
                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.MONTH, currDate.getMonth());
                startTime.set(Calendar.DAY_OF_MONTH, currDate.getDay());
                startTime.set(Calendar.YEAR, currDate.getYear());
                startTime.set(Calendar.HOUR_OF_DAY, 8);

                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.MONTH, currDate.getMonth());
                endTime.set(Calendar.DAY_OF_MONTH, currDate.getDay());
                endTime.set(Calendar.YEAR, currDate.getYear());
                endTime.set(Calendar.HOUR_OF_DAY, 22);

                // The location is a single space, and the event colour comes from the accent
                // colour resource.
                BaseCalendarEvent event = new BaseCalendarEvent(currDate.getName(), currDate.getDescription(),  " ",
                        ContextCompat.getColor(getContext(), R.color.colorAccent),  startTime, endTime, true);
                eventList.add(event);
                arrayData.add(currDate);
            }
        }

        // Range worked from today: on the 15th of a month, minDate is the 1st of the previous
        // month and maxDate is the 15th of the same month a year later.
        final Calendar minDate = Calendar.getInstance();
        final Calendar maxDate = Calendar.getInstance();
        minDate.add(Calendar.MONTH, -1);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        maxDate.add(Calendar.YEAR, 1);

        // Called once per response with the whole list, so the view always reflects every feed
        // that has arrived so far.
        mAgendaCalendarView.init(eventList, minDate, maxDate, Locale.getDefault(), this);
    }

    @Override
    public void onDaySelected(DayItem dayItem){

    }

    @Override
    public void onEventSelected(CalendarEvent event){
        // open the details of the first entry whose name matches the event title
        if (arrayData != null) {
            for (RssGetterSetter data : arrayData) {
                // Events are matched only by title, so items that share a name all open the first
                // one's description.
                if (data.getName().equals(event.getTitle())) {
                    Intent i = new Intent(getContext(), ShowAlert.class);
                    i.putExtra("actionTitle", data.getName());
                    i.putExtra("actionSubtitle", data.getDescription());
                    // The screen label passed to ShowAlert is the calendar menu title.
                    i.putExtra("actionActivity", getString(R.string.menu_calendar));
                    startActivity(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onScrollToDate(Calendar calendar){

    }
}
