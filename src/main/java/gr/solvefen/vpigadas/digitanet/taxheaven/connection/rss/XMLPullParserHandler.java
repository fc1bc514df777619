/*
 * Walks the pull parser's events once. A new RssGetterSetter is created when an item starts and is
 * added to the result when that item ends. The text of the latest TEXT event is held in one
 * variable and assigned on the matching end tag, so only title, description and pubDate that close
 * inside an item are read. Any XML, IO or date-format error throws away everything read so far.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reads the items of an RSS 2.0 stream in order. A broken stream gives null.
 */
public class XMLPullParserHandler {

    public List<RssGetterSetter> parse(InputStream inputStream) {
        List<RssGetterSetter> items = new ArrayList<>();
        RssGetterSetter item = null;
        // Reset at every start tag, so an empty element such as an empty title yields "" instead
        // of the previous element's text.
        String text = "";
        // Locale.US makes English day and month names parse whatever the device locale is.
        SimpleDateFormat pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With a null encoding, the parser determines it from the stream itself.
            parser.setInput(inputStream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName is null for TEXT events, which is why every comparison puts the literal
                // first.
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                    if ("item".equals(tag)) {
                        item = new RssGetterSetter();
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG && item != null) {
                    if ("item".equals(tag)) {
                        items.add(item);
                        item = null;
                    } else if ("title".equals(tag)) {
                        item.setName(text);
                    } else if ("description".equals(tag)) {
                        item.setDescription(text);
                    } else if ("pubDate".equals(tag)) {
                        Calendar date = Calendar.getInstance();
                        // The calendar uses the default time zone, so the stored day, month and
                        // year are those of the device's zone rather than the feed's offset.
                        date.setTime(pubDate.parse(text));
                        item.setDate(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
                    }
                }
            }
        } catch (XmlPullParserException | IOException | ParseException e) {
            // Callers get null, never a partial list, and have to tell a failure apart from an
            // empty feed.
            return null;
        }
        return items;
    }
}
