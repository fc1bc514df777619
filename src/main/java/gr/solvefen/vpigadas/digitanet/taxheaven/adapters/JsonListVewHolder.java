/*
 * Renders one JSON entry into a row and, for most actions, sets a tap that starts the next screen;
 * the action string fixed at construction picks both the text source and the target. Category
 * actions show the value itself and open ReadFromServer with the entry key as category. List
 * actions build a title from title and subtitle and open ShowAlert or ReadFromServer. LAW_DETAILS
 * and NEWS_INFO only show HTML. NEWS_ALERTS shows heading and contents and opens WebViewActivity.
 * An unknown action changes neither text nor listener, so a recycled row keeps its previous
 * content.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.ReadFromServer;
import gr.solvefen.vpigadas.digitanet.taxheaven.ShowAlert;
import gr.solvefen.vpigadas.digitanet.taxheaven.WebViewActivity;

import java.util.Map;

@SuppressWarnings("deprecation")
class JsonListVewHolder extends RecyclerView.ViewHolder {

    private Context context;

    private TextView textView;

    /**
     * Copied from the adapter when the holder is created; they do not follow later changes to the
     * adapter's ids.
     */
    private String action;
    private String categoryId;
    private String articleId;

    JsonListVewHolder(Context context, String action, String categoryId, String articleId, View itemView) {
        super(itemView);
        this.context = context;
        this.action = action;
        this.categoryId = categoryId;
        this.articleId = articleId;
        textView = itemView.findViewById(R.id.holder_list_text);
    }

    /**
     * A null entry or JSON null value returns without touching the view, leaving whatever a
     * recycled holder showed before.
     */
    void setValues(final Map.Entry<String, JsonElement> entry) {
        if (entry != null) {
            final JsonElement jsonElement = entry.getValue();
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                String string;
                // getAsString is called on the value itself, so category entries are expected to
                // hold a primitive such as a string. The entry key, not the shown text, is what is
                // passed on as the category.
                if ("LAW_CATEGORY".equals(action) ||
                        "NEWS_CATEGORY".equals(action) ||
                        "APOFASEIS_CATEGORY".equals(action)) {
                    string = jsonElement.getAsString();
                    textView.setText(string);

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReadFromServer.class);

                            // Only the screen label depends on the action. actionTitle carries the
                            // action string itself rather than a display title.
                            if ("LAW_CATEGORY".equals(action)) {
                                intent.putExtra("actionActivity", context.getString(R.string.menu_nomothesia));
                            } else if ("NEWS_CATEGORY".equals(action)) {
                                intent.putExtra("actionActivity", context.getString(R.string.menu_news));
                            } else if ("APOFASEIS_CATEGORY".equals(action)) {
                                intent.putExtra("actionActivity", context.getString(R.string.menu_apofaseis));
                            }

                            intent.putExtra("actionCategory", entry.getKey());
                            intent.putExtra("actionTitle", action);

                            context.startActivity(intent);
                        }
                    });
                } else if ("LAW_LAWS".equals(action) ||
                        "LAW_ARTICLE".equals(action) ||
                        "LATEST_NEWS_CATEGORY".equals(action) ||
                        "APOFASEIS_ARTICLE".equals(action) ||
                        "NEWS_ARTICLE".equals(action)) {
                    // A value that is not an object sets neither text nor listener in these list
                    // actions.
                    if (jsonElement.isJsonObject()) {
                        final JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // The title is built from title and subtitle: "A" and "B" give "A - B";
                        // only subtitle "B" gives "B"; neither leaves null, which clears the text.
                        String title = null;
                        if (jsonObject.has("title")) {
                            title = jsonObject.get("title").getAsString();
                        }
                        if (jsonObject.has("subtitle")) {
                            if (!TextUtils.isEmpty(title)) {
                                title = String.format("%s - %s", title, jsonObject.get("subtitle").getAsString());
                            } else {
                                title = jsonObject.get("subtitle").getAsString();
                            }
                        }
                        if (!TextUtils.isEmpty(title)) {
                            // FROM_HTML_MODE_COMPACT is available only from API 24 (N). Older
                            // devices use the single-argument fromHtml, which is deprecated; that
                            // is why the class suppresses deprecation warnings.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                textView.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                textView.setText(Html.fromHtml(title));
                            }
                        } else {
                            // Clears the text so a recycled row does not keep the previous item's
                            // title.
                            textView.setText(null);
                        }

                        // The listener captures this jsonObject and entry, so every rebinding
                        // swaps in one for the new item.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both actions open ShowAlert with title and body and differ only
                                // in the screen label.
                                if ("LATEST_NEWS_CATEGORY".equals(action) ||
                                        "NEWS_ARTICLE".equals(action)) {
                                    Intent intent = new Intent(context, ShowAlert.class);

                                    if ("LATEST_NEWS_CATEGORY".equals(action)) {
                                        intent.putExtra("actionActivity", context.getString(R.string.menu_latest_alerts));
                                    } else {
                                        intent.putExtra("actionActivity", context.getString(R.string.menu_news));
                                    }

                                    intent.putExtra("actionTitle", jsonObject.has("title") ? jsonObject.get("title").getAsString() : null);
                                    intent.putExtra("actionSubtitle", jsonObject.has("body") ? jsonObject.get("body").getAsString() : null);

                                    context.startActivity(intent);
                                } else if ("LAW_ARTICLE".equals(action)) {
                                    Intent intent = new Intent(context, ReadFromServer.class);

                                    intent.putExtra("actionActivity", context.getString(R.string.menu_nomothesia));
                                    intent.putExtra("actionCategory", categoryId);
                                    intent.putExtra("actionArticle", entry.getKey());
                                    intent.putExtra("actionTitle", action);

                                    context.startActivity(intent);
                                } else if ("LAW_LAWS".equals(action)) {
                                    Intent intent = new Intent(context, ReadFromServer.class);

                                    intent.putExtra("actionActivity", context.getString(R.string.menu_nomothesia));
                                    intent.putExtra("actionCategory", entry.getKey());
                                    intent.putExtra("actionTitle", action);

                                    context.startActivity(intent);
                                } else if ("APOFASEIS_ARTICLE".equals(action)) {
                                    Intent intent = new Intent(context, ShowAlert.class);
                                    intent.putExtra("actionActivity", context.getString(R.string.menu_apofaseis));
                                    intent.putExtra("actionTitle", jsonObject.has("title") ? jsonObject.get("title").getAsString() : null);
                                    intent.putExtra("actionSubtitle", jsonObject.has("content") ? jsonObject.get("content").getAsString() : null);
                                    context.startActivity(intent);
                                }
                            }
                        });
                    }
                } else if ("LAW_DETAILS".equals(action)) {
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        if (jsonObject.has("content")) {
                            string = jsonObject.get("content").getAsString();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                textView.setText(Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                textView.setText(Html.fromHtml(string));
                            }
                        }
                    }
                } else if ("NEWS_INFO".equals(action)) {
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        if (jsonObject.has("body")) {
                            string = jsonObject.get("body").getAsString();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                textView.setText(Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                textView.setText(Html.fromHtml(string));
                            }
                        }
                    }
                } else if ("NEWS_ALERTS".equals(action)) {
                    if (jsonElement.isJsonObject()) {
                        final JsonObject jsonObject = jsonElement.getAsJsonObject();
                        // An object with heading is expected to also carry contents and url,
                        // because both are read without a has check, url only when tapped.
                        if (jsonObject.has("heading")) {
                            string = jsonObject.get("heading").getAsString();
                            // Heading and contents are joined with a blank line between them: "A"
                            // and "B" give "A:<br><br>B", which shows as "A:\n\nB".
                            string = String.format("%s:<br><br>%s", string, jsonObject.get("contents").getAsString());

                            if (!TextUtils.isEmpty(string)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    textView.setText(Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    textView.setText(Html.fromHtml(string));
                                }
                            }

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, WebViewActivity.class);
                                    intent.putExtra("actionTitle", jsonObject.get("heading").getAsString());
                                    intent.putExtra("actionUrl", jsonObject.get("url").getAsString());
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
