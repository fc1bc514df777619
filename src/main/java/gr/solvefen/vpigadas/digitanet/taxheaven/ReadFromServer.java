/*
 * Loads one level of a law, news or decisions listing from the server and shows it as a list.
 * onCreate reads the intent extras, builds one query map of consumer key, optional session fields
 * and ids, and then lets the action extra choose both the endpoint and the mode handed to
 * JsonListRecAdapter. That mode is always one step deeper than the action, so selecting an item
 * can open this screen again at the next level. Each response is parsed by getDataFromJSON, and
 * only a top-level JSON object becomes the list; every error only shows a toast.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.JsonListRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerClient;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadFromServer extends AppCompatActivity {

    /**
     * Set in onCreate before any request starts, so the subscribers can attach their adapter to it
     * when a response arrives.
     */
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_from_server);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Makes the toolbar's up arrow act like the back button, which closes only this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.read_from_server_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The title extra goes straight to the screen title; a missing extra gives a null title.
        String title = getIntent().getStringExtra("actionActivity");
        setTitle(title);
        // Declared final because the anonymous subscribers capture it and pass it on to every
        // adapter they build.
        final String categoryId = getIntent().getStringExtra("actionCategory");
        String action = getIntent().getStringExtra("actionTitle");
        final String article = getIntent().getStringExtra("actionArticle");
        // The same parameter map is shared by every branch below; each branch sends exactly one
        // request.
        ServerInterface client = ServerClient.observerService();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("consumerKey", "YOUR_CONSUMER_KEY");
        // Session fields are added only for a signed-in user, and sessUserToken is the derived
        // hash from getUserProfile, not the stored token itself.
        if (TaxHeavenSharedPreferences.getInstance(this).isUserLogedIn()) {
            HashMap<String, String> userProfile = TaxHeavenSharedPreferences.getInstance(this).getUserProfile();
            parameters.put("sessUserId", userProfile.get("user_uuid"));
            parameters.put("sessUserToken", userProfile.get("user_token"));
        }
        // One category id is sent under all three keys whatever the action is.
        if (categoryId != null) {
            parameters.put("lawid", categoryId);
            parameters.put("catid", categoryId);
            parameters.put("cat2id", categoryId);
        }
        // This runs after the category block, so the article id replaces catid. For example,
        // category "5" and article "12" send lawid 5, cat2id 5 and catid 12.
        if (article != null) {
            parameters.put("articleid", article);
            parameters.put("catid", article);
        }
        // A null or unknown action matches no branch, so no request is made and the list stays
        // empty.
        if ("LAW_CATEGORY".equals(action)) {
            // subscribeOn runs the network call on a new thread, off the UI thread. observeOn
            // sends the callbacks back to the main thread, because they change views.
            client.getLaws(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {
                            // The only error handling is this toast; there is no retry and the
                            // list stays empty.
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Only a JSON object is shown, as its key and element pairs. A
                            // top-level array, a primitive or a body that fails to parse leaves
                            // the list without an adapter.
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    // Items of this law category response are shown in LAW_LAWS
                                    // mode, which is the next level down.
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "LAW_LAWS", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        } else if ("LAW_LAWS".equals(action)) {
            // A list of laws is fetched through getLawTitles, and its entries are shown in
            // LAW_ARTICLE mode.
            client.getLawTitles(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "LAW_ARTICLE", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        } else if ("LAW_ARTICLE".equals(action)) {
            // LAW_ARTICLE and LAW_DETAILS send the same getLawInfo request with the same
            // parameters. They differ only in the adapter mode, LAW_DETAILS here.
            client.getLawInfo(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "LAW_DETAILS", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        } else if ("LAW_DETAILS".equals(action)) {
            // This is the same request as the LAW_ARTICLE branch, but the entries are shown in
            // LAW_INFO mode, the last law level.
            client.getLawInfo(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "LAW_INFO", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        } else if ("NEWS_CATEGORY".equals(action)) {
            // NEWS_CATEGORY and NEWS_ARTICLE both call getNews with the same parameters; this
            // branch shows its items in NEWS_ARTICLE mode.
            client.getNews(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "NEWS_ARTICLE", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        } else if ("NEWS_ARTICLE".equals(action)) {
            // Same getNews request as the branch above, but the items are shown in NEWS_INFO mode.
            client.getNews(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {}
                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "NEWS_INFO", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        } else if ("APOFASEIS_CATEGORY".equals(action)) {
            // This is the only branch that pages its results. It always asks for the first page of
            // 20, and this screen never asks for a later page.
            parameters.put("perpage", String.valueOf(20));
            parameters.put("page", String.valueOf(1));
            client.getCirculars(parameters)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(ReadFromServer.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            if (responseBody != null) {
                                Object object = getDataFromJSON(responseBody);
                                if (object instanceof JsonObject) {
                                    Set<Map.Entry<String, JsonElement>> array = ((JsonObject) object).entrySet();
                                    // The circulars are shown in APOFASEIS_ARTICLE mode.
                                    JsonListRecAdapter adapter = new JsonListRecAdapter(ReadFromServer.this, "APOFASEIS_ARTICLE", array);
                                    adapter.setCategoryId(categoryId);
                                    adapter.setArticleId(article);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns a JsonObject, a JsonArray or null, so callers must check the type with instanceof.
     * It returns null for JSON null, for a bare primitive, and for any read or parse exception.
     */
    public static Object getDataFromJSON(ResponseBody responseBody) {
        JsonElement responseObject = null;
        try {
            // string() reads the whole body into memory and closes it, so this body cannot be read
            // a second time.
            String strResponse = responseBody.string();

            JsonParser parser = new JsonParser();
            JsonElement data = parser.parse(strResponse);
            // A primitive such as a bare number fails both type checks below and is returned as
            // null.
            if (!data.isJsonNull()) {
                if (data.isJsonObject()) {
                    responseObject = data.getAsJsonObject();
                } else if (data.isJsonArray()) {
                    responseObject = data.getAsJsonArray();
                }
            }
        } catch (Exception e) {
            // ignore exceptions
        }
        return responseObject;
    }
}
