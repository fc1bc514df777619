/*
 * Builds RecyclerView rows from a set of JSON entries, keeping only entries worth showing and
 * passing each one to JsonListVewHolder, which renders and routes it by the action string. The
 * action, and the category and article ids set later, are copied into each holder when it is
 * created. Ids set after rows have been laid out reach only holders created afterwards, so
 * setCategoryId and setArticleId belong before the list first shows.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gr.solvefen.vpigadas.digitanet.taxheaven.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class JsonListRecAdapter extends RecyclerView.Adapter<JsonListVewHolder> {

    private ArrayList<Map.Entry<String, JsonElement>> array = new ArrayList<>();

    private String action;
    private String categoryId;
    private String articleId;

    private Context context;

    /**
     * Null entries and JSON null values are dropped. An object is kept only if at least one of
     * title, heading, body or content is present and non-empty; any other value, such as a plain
     * string, is kept as is. For example {"title":""} is dropped but {"title":"","body":"x"} is
     * kept. Kept entries follow the set's iteration order.
     */
    public JsonListRecAdapter(Context context, String action, Set<Map.Entry<String, JsonElement>> array) {
        this.context = context;
        this.action = action;

        for (Map.Entry<String, JsonElement> entry : array) {
            if (entry != null) {
                JsonElement jsonElement = entry.getValue();
                if (jsonElement != null && !jsonElement.isJsonNull()) {
                    if (jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        if (jsonObject.has("title") && !TextUtils.isEmpty(jsonObject.get("title").getAsString()) ||
                                jsonObject.has("heading") && !TextUtils.isEmpty(jsonObject.get("heading").getAsString()) ||
                                jsonObject.has("body") && !TextUtils.isEmpty(jsonObject.get("body").getAsString()) ||
                                jsonObject.has("content") && !TextUtils.isEmpty(jsonObject.get("content").getAsString())) {
                            this.array.add(entry);
                        }
                    } else {
                        this.array.add(entry);
                    }
                }
            }
        }
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public JsonListVewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_list, parent, false);
        // categoryId and articleId are still null here if their setters were not called first.
        return new JsonListVewHolder(context, action, categoryId, articleId, view);
    }

    @Override
    public void onBindViewHolder(JsonListVewHolder holder, int position) {
        holder.setValues(array.get(position));
    }

    @Override
    public int getItemCount() {
        return array.size();
    }
}
