/*
 * Runs the app against the local server. main starts ContentServer on a free port and puts its URL
 * in the taxheaven.server property before JUnit runs the home test. It then prints any failure
 * traces, stops the server and exits with 0 only if every test passed. The static helpers await()
 * and rows() let a test wait for server data by pumping the Robolectric main looper, then lay a
 * list out so that all its rows exist.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the content server's stand-in on this machine, points the app at it and launches
 * MainActivity under Robolectric, then prints the home screen's title and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(0, "stubs/server/content.json");
        // The property is set before the tests start, so it is already in place when the app code
        // runs.
        System.setProperty("taxheaven.server", server.url());
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The server stops only after every test has finished, so requests made during the test
        // are answered.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void home() throws InterruptedException {
        // setup() takes the activity through create, start and resume, but data from the server
        // may arrive only later.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle());
        for (TextView row : rows(activity.findViewById(R.id.odigos_logisti_list))) {
            System.out.println(row.getText());
        }
    }

    /**
     * Lets the main thread run, while the server answers, until done holds or five seconds pass.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the five seconds. A timeout just returns, so the caller may see
        // a list that is still empty.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs the tasks queued on the main looper, such as results posted back after a
            // request.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for the list's rows from the server, lays the list out in full and returns its rows.
     */
    public static List<TextView> rows(View list) throws InterruptedException {
        final ViewGroup group = (ViewGroup) list;
        // A RecyclerView counts as ready once it has an adapter, since its rows appear only at
        // layout. Any other group counts as ready once it has a child.
        await(() -> group instanceof RecyclerView ? ((RecyclerView) group).getAdapter() != null : group.getChildCount() > 0);
        // An exact 1000 by 100000 size lets a RecyclerView bind as many rows as fit, not just one
        // screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is cast to TextView, so a child of any other type throws
            // ClassCastException.
            rows.add((TextView) group.getChildAt(i));
        }
        return rows;
    }
}
