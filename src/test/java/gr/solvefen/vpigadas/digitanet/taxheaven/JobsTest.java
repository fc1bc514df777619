/*
 * Drives whole user flows through Robolectric against a local ContentServer that runs for the
 * whole class and serves stubs/server/content.json. The server's URL reaches the app through the
 * taxheaven.server property that ServerClient reads. Tests that need a different server set that
 * property and restore it in a finally block. Shared helpers turn a RecyclerView into its row
 * TextViews and check the next started activity before building it from its intent. After every
 * test the stored user is cleared so that a saved session cannot leak into the next one.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import contentserver.ContentServer;

import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.ArrayListRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.JsonListRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.ListRecAdapter;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static gr.solvefen.vpigadas.digitanet.taxheaven.Start.await;
import static gr.solvefen.vpigadas.digitanet.taxheaven.Start.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of ../shared/JOBS.md, each against the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Static because a single server lives from startServer to stopServer and is shared by every
     * test.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(0, "stubs/server/content.json");
        // This has to happen before any activity builds a client, because the property is read
        // each time ServerClient creates one.
        System.setProperty("taxheaven.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void logOut() {
        // A login saved by one test would otherwise change the requests made by the next test.
        TaxHeavenSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).clearPreference();
    }

    static List<String> texts(List<TextView> rows) {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows) {
            // Trimmed so that assertions compare only the visible text.
            texts.add(row.getText().toString().trim());
        }
        return texts;
    }

    /**
     * getNextStartedActivity consumes the oldest started intent not yet checked. That intent's
     * target is asserted, then the activity is built with the same intent and run through setup so
     * it sees the extras.
     */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void assertAlert(String screen, String title, String body) {
        ShowAlert alert = next(ShowAlert.class);
        assertEquals(screen, alert.getTitle());
        assertEquals(title, ((TextView) alert.findViewById(R.id.show_article_title)).getText().toString());
        // The body is read back from the last loadDataWithBaseURL call, not from rendered text.
        assertEquals(body, shadowOf((WebView) alert.findViewById(R.id.show_article_content)).getLastLoadDataWithBaseURL().data);
    }

    /**
     * After the tap, idling the main looper lets the asynchronous fragment commit run before the
     * activity is returned.
     */
    private static MainActivity menu(int label) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(label);
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /**
     * Attaches the adapter to a detached list with a linear layout so Start.rows can lay out and
     * return its rows. This is used for adapters tested outside their own screens.
     */
    static List<TextView> list(Activity activity, RecyclerView.Adapter<?> adapter) throws InterruptedException {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return rows(list);
    }

    @Test
    public void latestAlertsOpenWithTheirBody() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Latest alerts", main.getTitle());
        List<TextView> rows = rows(main.findViewById(R.id.odigos_logisti_list));
        // Rows join the heading and the subtitle with " - ", while the alert opened from a row
        // shows only the heading and the HTML body.
        assertEquals(Arrays.asList("VAT returns - deadline moved", "Payroll - new contribution rates",
                "Property tax notices sent"), texts(rows));
        rows.get(0).performClick();
        assertAlert("Latest alerts", "VAT returns", "<p>The VAT return deadline moves to the <b>30th</b>.</p>");

        // Writes a copy of the content with latest entries 502 and 503 removed, so a server
        // holding a single alert can be checked.
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/content.json")).getAsJsonObject();
        data.getAsJsonObject("latest").remove("502");
        data.getAsJsonObject("latest").remove("503");
        File file = File.createTempFile("content", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        ContentServer oneAlert = new ContentServer(0, file.getPath());
        System.setProperty("taxheaven.server", oneAlert.url());
        try {
            // A new MainActivity builds a new client, so it picks up the swapped property.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(Arrays.asList("VAT returns - deadline moved"), texts(rows(main.findViewById(R.id.odigos_logisti_list))));
        } finally {
            oneAlert.stop();
            // Restored in finally so that a failing assertion cannot leave later tests pointed at
            // the second server.
            System.setProperty("taxheaven.server", server.url());
        }
    }

    @Test
    public void failedRequestsSaySo() throws Exception {
        // Starting and then stopping a server gives a URL at which every request fails.
        ContentServer stopped = new ContentServer(0, "stubs/server/content.json");
        stopped.stop();
        System.setProperty("taxheaven.server", stopped.url());
        try {
            menu(R.string.menu_apofaseis);
            // Building the opened screen is what starts its own request, which also fails.
            next(ReadFromServer.class);
            menu(R.string.menu_almanak);
            next(RssReader.class);
            // both home screens, the circulars and the almanac
            await(() -> ShadowToast.shownToastCount() == 4);
            // Toasts arrive asynchronously, so the count is awaited first and then asserted to be
            // exactly four, with no extra toasts.
            assertEquals(4, ShadowToast.shownToastCount());
            assertEquals("Could not load from the server.", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("taxheaven.server", server.url());
        }
    }

    @Test
    public void refusedSessionLogsOutAndRestarts() throws Exception {
        TaxHeavenSharedPreferences preferences = TaxHeavenSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Saves a user whose token the server refuses, so the home screen's first request triggers
        // the logout.
        preferences.saveUser("u-1001", "stolen-token", "user@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The logout happens only after the request returns, so the test waits for it.
        await(() -> !preferences.isUserLogedIn());
        assertFalse(preferences.isUserLogedIn());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only these two flags are masked and compared. Together they start a new task and clear
        // the old one, so back cannot return to the logged-out screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void legislationLeadsFromCategoryToArticleText() throws Exception {
        MainActivity main = menu(R.string.menu_nomothesia);
        assertEquals("Legislation", main.getTitle());
        List<TextView> categories = rows(main.findViewById(R.id.odigos_logisti_list));
        assertEquals(Arrays.asList("Income tax", "Value added tax"), texts(categories));
        // Each level of the drill-down opens another ReadFromServer: the category leads to its
        // laws, and a law leads to its articles.
        categories.get(1).performClick();
        List<TextView> laws = rows(next(ReadFromServer.class).findViewById(R.id.read_from_server_list));
        assertEquals(Arrays.asList("Law 2859/2000 - VAT code", "Law 4389/2016 - VAT rates"), texts(laws));
        laws.get(1).performClick();
        List<TextView> articles = rows(next(ReadFromServer.class).findViewById(R.id.read_from_server_list));
        assertEquals(Arrays.asList("Article 1 - Standard rate", "Article 2 - Reduced rate"), texts(articles));
        articles.get(1).performClick();
        ReadFromServer article = next(ReadFromServer.class);
        // The final screen keeps the Legislation title, and the chosen article's text arrives as
        // one list row.
        assertEquals("Legislation", article.getTitle());
        assertEquals(Arrays.asList("The reduced rate is 13%."), texts(rows(article.findViewById(R.id.read_from_server_list))));
    }

    @Test
    public void newsLeadFromCategoryToTheItem() throws Exception {
        MainActivity main = menu(R.string.menu_news);
        List<TextView> categories = rows(main.findViewById(R.id.odigos_logisti_list));
        assertEquals(Arrays.asList("Tax news", "Labour news"), texts(categories));
        // The second category lists its news items, and opening one shows its heading and HTML
        // body under the News title.
        categories.get(1).performClick();
        List<TextView> news = rows(next(ReadFromServer.class).findViewById(R.id.read_from_server_list));
        assertEquals(Arrays.asList("Minimum wage - raised", "Work card - more sectors"), texts(news));
        news.get(1).performClick();
        assertAlert("News", "Work card", "<p>The work card reaches retail.</p>");
    }

    @Test
    public void circularsShowTheFirstPageOfTwenty() throws Exception {
        menu(R.string.menu_apofaseis);
        ReadFromServer circulars = next(ReadFromServer.class);
        assertEquals("Circulars", circulars.getTitle());
        List<TextView> rows = rows(circulars.findViewById(R.id.read_from_server_list));
        // Exactly twenty rows, so index 19 is the last circular on the first page.
        assertEquals(20, rows.size());
        assertEquals("Circular E.2020/2026 - Guidance 20", rows.get(19).getText().toString());
        // Row 2 is the third circular, so its alert heading carries number 3 without the subtitle.
        rows.get(2).performClick();
        assertAlert("Circulars", "Circular E.2003/2026", "<p>Guidance number 3.</p>");
    }

    @Test
    public void oneCircularShowsItsTitleAndContent() throws Exception {
        // ShowArticle loads one circular by the id in actionCategory, which here yields guidance
        // 21.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowArticle.class).putExtra("actionCategory", "921");
        ShowArticle article = Robolectric.buildActivity(ShowArticle.class, intent).setup().get();
        TextView title = article.findViewById(R.id.show_article_title);
        // The title fills in only after the request returns, so the test waits for non-empty text.
        await(() -> title.length() > 0);
        assertEquals("Circular E.2021/2026 - Guidance 21", title.getText().toString());
        assertEquals("<p>Guidance number 21.</p>",
                shadowOf((WebView) article.findViewById(R.id.show_article_content)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void rssFeedsOpenFromTheMenuAndFromListRows() throws Exception {
        menu(R.string.menu_almanak);
        RssReader almanac = next(RssReader.class);
        assertEquals("Almanac", almanac.getTitle());
        List<TextView> rows = rows(almanac.findViewById(R.id.rss_reader_list));
        assertEquals(Arrays.asList("Tax almanac: March", "Tax almanac: April"), texts(rows));
        // Opening a feed row shows its title and HTML description under the feed's screen title.
        rows.get(1).performClick();
        assertAlert("Almanac", "Tax almanac: April", "<p>Payments due in April.</p>");

        // A ListRecAdapter row labelled with a feed name opens RssReader for that feed, titled
        // with the label.
        list(almanac, new ListRecAdapter(almanac, new ArrayList<>(Arrays.asList("Current topics")))).get(0).performClick();
        RssReader topics = next(RssReader.class);
        assertEquals("Current topics", topics.getTitle());
        assertEquals(Arrays.asList("Digital books", "Tax residence"), texts(rows(topics.findViewById(R.id.rss_reader_list))));
    }

    @Test
    public void calendarListsThreeMonthsByDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 14:xx, when the 12-hour field would put the start at 20:xx
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d:00", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        try {
            MainActivity main = menu(R.string.menu_calendar);
            ViewGroup agenda = main.findViewById(R.id.agenda_calendar_view);
            await(() -> agenda.getChildCount() == 6);
            List<String> rows = texts(rows(agenda));
            String[] titles = {"VAT return", "Payroll return", "Stamp duty", "Withholding tax", "Property tax", "Income tax"};
            for (int i = 0; i < titles.length; i++) {
                // Each row has to show an 8:xx time, a single non-word character (any separator,
                // such as a no-break space), AM, two spaces and then the title, with rows in date
                // order.
                assertTrue(rows.get(i), rows.get(i).matches(".* 8:\\d\\d\\WAM  " + titles[i]));
            }
            // The fourth row opens its event in ShowAlert under the Calendar title.
            agenda.getChildAt(3).performClick();
            assertAlert("Calendar", "Withholding tax", "<p>Withholding tax payment.</p>");

            Fragment calendar = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            // Detaching and re-attaching rebuilds the fragment's view. The exact count of six
            // afterwards shows that reloading does not add the events a second time.
            main.getSupportFragmentManager().beginTransaction().detach(calendar).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(calendar).commitNow();
            ViewGroup again = main.findViewById(R.id.agenda_calendar_view);
            await(() -> again.getChildCount() >= 6);
            assertEquals(6, again.getChildCount());
        } finally {
            // The default zone is JVM-wide, so it is put back even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void linksOpenTheirPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> link = new HashMap<>();
        link.put("title", "Forms");
        link.put("url", "http://localhost/forms");
        // Rows of ArrayListRecAdapter are title and url maps, and clicking a row opens
        // WebViewActivity with that page.
        list(activity, new ArrayListRecAdapter(activity, new ArrayList<>(Arrays.asList(link)))).get(0).performClick();
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("Forms", page.getTitle());
        assertEquals("http://localhost/forms", shadowOf((WebView) page.findViewById(R.id.show_article_content)).getLastLoadedUrl());

        JsonObject alerts = JsonParser.parseString(
                "{\"1\":{\"heading\":\"Deadline\",\"contents\":\"Tomorrow\",\"url\":\"http://localhost/deadline\"}}").getAsJsonObject();
        // In NEWS_ALERTS mode a row shows the heading, a colon, a blank line and the contents.
        // Clicking the row opens its url.
        TextView alert = list(activity, new JsonListRecAdapter(activity, "NEWS_ALERTS", alerts.entrySet())).get(0);
        assertEquals("Deadline:\n\nTomorrow", alert.getText().toString());
        alert.performClick();
        page = next(WebViewActivity.class);
        assertEquals("Deadline", page.getTitle());
        assertEquals("http://localhost/deadline", shadowOf((WebView) page.findViewById(R.id.show_article_content)).getLastLoadedUrl());
    }

    @Test
    public void loggedInUserIsServedWithTheSessionToken() throws Exception {
        TaxHeavenSharedPreferences preferences = TaxHeavenSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Storing the user succeeds, and a fresh login removes the need to log in.
        assertTrue(preferences.saveUser("u-1001", "access-token-1001", "user@example.com"));
        assertFalse(preferences.needLogin());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rows show the home request succeeded while logged in, and the user stays logged in
        // afterwards.
        assertEquals(3, rows(main.findViewById(R.id.odigos_logisti_list)).size());
        assertTrue(preferences.isUserLogedIn());
    }
}
