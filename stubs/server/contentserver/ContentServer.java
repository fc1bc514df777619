// Stand-in for the content server, which can't be had here. It serves ServerInterface's paths on
// this machine and computes each answer from the request and the data file (stubs/server/content.json).
package contentserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContentServer {

    /**
     * The whole data file is parsed once, in the constructor. Every answer is read from this tree,
     * and nothing ever writes to it.
     */
    private final JsonObject data;
    private final HttpServer server;

    /**
     * The file is read before the socket is bound, so a missing or malformed file throws before
     * any port is taken. Port 0, as Start passes, binds a free port, which url() then reports. The
     * server starts here, so it answers as soon as the constructor returns.
     */
    public ContentServer(int port, String dataFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The leading slash is dropped, so "/calendar/next" becomes "calendar/next" and "/laws"
        // becomes "laws".
        String path = exchange.getRequestURI().getPath().substring(1);
        String answer;
        if (path.startsWith("rss/")) {
            // The text after "rss/" names an array under the data's "rss" object, and its items
            // keep their own pubDate.
            answer = rss(data.getAsJsonObject("rss").getAsJsonArray(path.substring(4)), null);
        } else if (path.startsWith("calendar/")) {
            // The text after "calendar/" is the month word that rss() turns into an offset.
            answer = rss(data.getAsJsonArray("calendar"), path.substring(9));
        } else {
            // Every other path reads its parameters from a form-encoded body, whatever the request
            // method.
            JsonElement json = json(path, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = json == null ? null : json.toString();
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        // A null answer becomes 404 and anything else 200. A length of -1 tells HttpServer there
        // is no body, which here happens only for the 404.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement json(String path, Map<String, String> parameters) {
        // The session check runs only when sessUserId is sent, so requests without it reach the
        // switch unchecked.
        String user = parameters.get("sessUserId");
        if (user != null) {
            JsonElement token = data.getAsJsonObject("users").get(user);
            String secret = data.get("secret").getAsString();
            // The expected token is md5(md5(stored token) + md5(secret)). An unknown user or a
            // mismatch gets the error object, and since that is not null it goes out with status
            // 200.
            if (token == null || !md5(md5(token.getAsString()) + md5(secret)).equals(parameters.get("sessUserToken"))) {
                JsonObject expired = new JsonObject();
                expired.addProperty("error", "Your session has expired, please log in again");
                return expired;
            }
        }
        switch (path) {
            case "latest_news":
                return data.get("latest");
            case "law_categories":
                return data.get("lawCategories");
            case "news_categories":
                return data.get("newsCategories");
            case "laws":
                // A catid with no entry gives null and so a 404.
                return data.getAsJsonObject("laws").get(parameters.get("catid"));
            case "law_titles":
                return data.getAsJsonObject("articles").get(parameters.get("lawid"));
            case "law_info":
                // The answer wraps one article as {"<articleid>": {"content": ...}}, keyed by the
                // id that was asked for.
                JsonObject article = data.getAsJsonObject("articles").getAsJsonObject(parameters.get("lawid"))
                        .getAsJsonObject(parameters.get("articleid"));
                JsonObject content = new JsonObject();
                content.add("content", article.get("content"));
                JsonObject info = new JsonObject();
                info.add(parameters.get("articleid"), content);
                return info;
            case "news":
                return data.getAsJsonObject("news").get(parameters.get("catid"));
            case "circulars":
                // Pages count from 1 in file order: page 2 with perpage 10 keeps entries 10 to 19.
                // A page past the end gives an empty object with status 200.
                int perPage = Integer.parseInt(parameters.get("perpage"));
                int first = (Integer.parseInt(parameters.get("page")) - 1) * perPage;
                JsonObject page = new JsonObject();
                int index = 0;
                for (Map.Entry<String, JsonElement> circular : data.getAsJsonObject("circulars").entrySet()) {
                    if (index >= first && index < first + perPage) {
                        page.add(circular.getKey(), circular.getValue());
                    }
                    index++;
                }
                return page;
            case "circular_info":
                return data.getAsJsonObject("circulars").get(parameters.get("circularid"));
            default:
                return null;
        }
    }

    /**
     * Writes items as RSS 2.0. For a calendar feed (previous, current or next) only the items of
     * that month, counted from today, are kept, dated on their day of it.
     */
    private String rss(Iterable<JsonElement> items, String month) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        // "previous" gives -1 and "next" gives 1. Anything else, "current" included, gives 0.
        int offset = month == null ? 0 : month.equals("previous") ? -1 : month.equals("next") ? 1 : 0;
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String date;
            if (month == null) {
                date = item.get("pubDate").getAsString();
            } else if (item.get("month").getAsInt() == offset) {
                Calendar day = Calendar.getInstance();
                // The date moves to the 1st, shifts by the offset, then takes the item's day, with
                // the time of day left at now. A lenient Calendar rolls day 31 of a 30-day month
                // to the 1st of the next.
                day.set(Calendar.DAY_OF_MONTH, 1);
                day.add(Calendar.MONTH, offset);
                day.set(Calendar.DAY_OF_MONTH, item.get("day").getAsInt());
                date = format.format(day.getTime());
            } else {
                continue;
            }
            // Title and description are escaped, while the date, built above or copied from
            // pubDate, goes in as it is.
            rss.append("<item><title>").append(escape(item.get("title").getAsString()))
                    .append("</title><description>").append(escape(item.get("description").getAsString()))
                    .append("</description><pubDate>").append(date).append("</pubDate></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            // Pairs with no "=" or an empty name are skipped, and a repeated name keeps its last
            // value. An empty body yields an empty map.
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    /**
     * MD5 as the app writes it: hexadecimal without leading zeros.
     */
    private static String md5(String text) {
        try {
            // Signum 1 keeps the digest positive, so a digest beginning with byte 0x0a prints as
            // "a…" and the result can be shorter than 32 characters.
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
