/*
 * Checks the pieces that the JobsTest flows rely on. These are which JSON entries
 * JsonListRecAdapter keeps and how it words and reuses rows, and what XMLPullParserHandler returns
 * for good and broken feeds. They also cover how RssRecAdapter caps long descriptions, and how
 * TaxHeavenSharedPreferences stores users and decides when a login is needed. Each test gets a
 * fresh activity and preferences object, and the stored user is cleared afterwards.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.JsonListRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.RssRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.RssGetterSetter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.XMLPullParserHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static gr.solvefen.vpigadas.digitanet.taxheaven.JobsTest.list;
import static gr.solvefen.vpigadas.digitanet.taxheaven.JobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * These are per-test values, because JUnit creates a new instance for every test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TaxHeavenSharedPreferences preferences = new TaxHeavenSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void logOut() {
        preferences.clearPreference();
    }

    private static Set<Map.Entry<String, JsonElement>> entries(String json) {
        // Gson keeps an object's members in source order, so the entries' order matches the JSON
        // text.
        return JsonParser.parseString(json).getAsJsonObject().entrySet();
    }

    @Test
    public void jsonAdapterKeepsLabelsAndObjectsWithText() {
        // Of seven entries plus a null one, four remain: label, heading, body and content. Dropped
        // are the null entry, the JSON null, the object whose only title is empty, and the object
        // with only a subtitle.
        Set<Map.Entry<String, JsonElement>> entries = new LinkedHashSet<>(entries("{\"null\":null,\"label\":\"Tax\","
                + "\"empty\":{\"title\":\"\"},\"subtitleOnly\":{\"subtitle\":\"S\"},\"heading\":{\"heading\":\"H\"},"
                + "\"body\":{\"title\":\"\",\"body\":\"B\"},\"content\":{\"content\":\"C\"}}"));
        // The entries are copied into a LinkedHashSet so a null entry can be added without losing
        // their order.
        entries.add(null);
        assertEquals(4, new JsonListRecAdapter(activity, "LAW_DETAILS", entries).getItemCount());
    }

    @Test
    public void rowsJoinTitleAndSubtitle() throws Exception {
        List<String> rows = texts(list(activity, new JsonListRecAdapter(activity, "LAW_LAWS", entries(
                "{\"1\":{\"title\":\"A\",\"subtitle\":\"B\"},\"2\":{\"title\":\"\",\"subtitle\":\"B\",\"body\":\"x\"},\"3\":{\"title\":\"A\"}}"))));
        // Title and subtitle are joined with " - ". An empty title drops the separator, and a
        // title with no subtitle stands alone. The body is never shown in LAW_LAWS rows.
        assertEquals(Arrays.asList("A - B", "B", "A"), rows);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void reusedRowShowsAndOpensOnlyItsOwnItem() {
        RecyclerView.Adapter adapter = new JsonListRecAdapter(activity, "LATEST_NEWS_CATEGORY",
                entries("{\"1\":{\"title\":\"A\",\"body\":\"B\"},\"2\":{\"title\":\"\",\"body\":\"C\"},\"3\":{\"title\":\"D\"}}"));
        // One holder is bound three times, the way RecyclerView reuses a scrolled-out row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        TextView row = (TextView) holder.itemView;
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // Entry 2 has an empty title, so rebinding clears the row instead of leaving "A" behind.
        assertEquals("", row.getText().toString());
        adapter.bindViewHolder(holder, 2);
        // After the last bind, the click has to open entry 3. That gives title D and no subtitle,
        // since that entry has no body.
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("D", intent.getStringExtra("actionTitle"));
        assertNull(intent.getStringExtra("actionSubtitle"));
    }

    @Test
    public void rssGivesDayZeroBasedMonthAndYear() {
        String rss = "<rss version=\"2.0\"><channel><item><title>Payroll</title><description>&lt;p&gt;Due&lt;/p&gt;</description>"
                + "<pubDate>Tue, 03 Feb 2026 12:00:00 +0000</pubDate></item><item><title>VAT</title></item></channel></rss>";
        List<RssGetterSetter> items = new XMLPullParserHandler().parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, items.size());
        RssGetterSetter item = items.get(0);
        assertEquals("Payroll", item.getName());
        // The escaped description comes back unescaped, as HTML text.
        assertEquals("<p>Due</p>", item.getDescription());
        // Worked example: the date gives day 3, month 1 (February, zero-based) and the year. Noon
        // UTC keeps the same calendar day in any default zone within twelve hours of UTC.
        assertEquals(3, item.getDay());
        assertEquals(1, item.getMonth());
        assertEquals(2026, item.getYear());
        // An item with neither a description nor a pubDate is still returned, in document order.
        assertEquals("VAT", items.get(1).getName());

        // The title element is never closed, so the parser throws and the whole result is null.
        assertNull(new XMLPullParserHandler().parse(new ByteArrayInputStream("<rss><channel><item><title>x</item></rss>".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void rssDescriptionIsCutAtFiftyThousandCharacters() throws Exception {
        RssGetterSetter item = new RssGetterSetter();
        item.setName("Long");
        // 50001 NUL characters replaced by x give a string one character over the cap.
        item.setDescription(new String(new char[50001]).replace('\0', 'x'));
        list(activity, new RssRecAdapter(activity, "Almanac", Arrays.asList(item))).get(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The description handed to the alert is cut to exactly 50000 characters.
        assertEquals(50000, intent.getStringExtra("actionSubtitle").length());
    }

    @Test
    public void sessionTokenHashesTokenWithServerSecret() {
        // hashPassword turns a string into 32 hex digits, and the expected digest for a fixed
        // input is pinned here.
        assertEquals("9098b617171e5464c43a69093fed6963", preferences.hashPassword("abc"));
        preferences.saveUser("u-1001", "access-token-1001", "user@example.com");
        // The stored user_token is a digest derived from the saved token, not the raw token.
        assertEquals("c86ddc2a1274da7ba2fa1ef211f79717", preferences.getUserProfile().get("user_token"));
        // Saving with a null user id leaves no profile and no logged-in user.
        preferences.saveUser(null, "access-token-1001", "user@example.com");
        assertNull(preferences.getUserProfile());
        assertFalse(preferences.isUserLogedIn());
    }

    @Test
    public void loginIsNeededAfterTwoHoursUnlessTheUserHasAToken() {
        // Nothing is stored yet, so a login is needed. Saving a guest removes that need.
        assertTrue(preferences.needLogin());
        preferences.saveGuestUser();
        assertFalse(preferences.needLogin());
        // Worked example: 3 * 60 * 60 * 1000 = 10,800,000 ms, which is past the two-hour limit.
        long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000;
        // Opens the preferences file named after the application package plus ".preference", so
        // the login time can be back-dated directly.
        SharedPreferences stored = activity.getSharedPreferences(TaxHeavenApplication.class.getPackage().getName() + ".preference", 0);
        stored.edit().putLong("user_login_timestamp", threeHoursAgo).commit();
        assertTrue(preferences.needLogin());
        preferences.saveUser("u-1001", "access-token-1001", "user@example.com");
        // Set again after saveUser, so the check sees the old time whatever saveUser stored.
        stored.edit().putLong("user_login_timestamp", threeHoursAgo).commit();
        // With a saved token, the same old timestamp no longer forces a login.
        assertFalse(preferences.needLogin());
    }
}
