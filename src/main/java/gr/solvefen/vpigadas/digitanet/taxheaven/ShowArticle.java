/*
 * Fetches one circular by id and shows it as a heading plus HTML body. The request carries the
 * consumer key, optional session fields and the id as circularid, runs off the main thread, and
 * returns to the main thread to fill the views. The response goes through the local
 * getDataFromJSON, and only a JSON object is used. Its title and subtitle are joined into the
 * heading, and its content field is loaded into the WebView.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerClient;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerInterface;

import java.util.HashMap;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShowArticle extends AppCompatActivity {

    /**
     * Heading view. The title local inside onNext shadows it, so this field is reached through
     * ShowArticle.this.
     */
    private TextView title;
    /**
     * WebView for the HTML body, also shadowed by a local of the same name in onNext.
     */
    private WebView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_article);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title = findViewById(R.id.show_article_title);
        content = findViewById(R.id.show_article_content);
        ServerInterface client = ServerClient.observerService();
        // The category extra is used here as the circular id; if it is absent, circularid is not
        // sent.
        String categoryId = getIntent().getStringExtra("actionCategory");
        HashMap<String, String> parameters = new HashMap<>();
        // The session fields are only present when isUserLogedIn is true, as in the other list
        // screens.
        parameters.put("consumerKey", "YOUR_CONSUMER_KEY");
        if (TaxHeavenSharedPreferences.getInstance(this).isUserLogedIn()) {
            HashMap<String, String> userProfile = TaxHeavenSharedPreferences.getInstance(this).getUserProfile();
            parameters.put("sessUserId", userProfile.get("user_uuid"));
            parameters.put("sessUserToken", userProfile.get("user_token"));
        }
        if (categoryId != null) {
            parameters.put("circularid", categoryId);
        }
        // subscribeOn puts the request on a new thread, and observeOn returns the result to the
        // main thread, where the views are changed.
        client.getCirculaInfo(parameters)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() { }
                    @Override
                    public void onError(Throwable e) {
                        // The error only shows a toast; the heading and body keep whatever the
                        // layout shows.
                        Toast.makeText(ShowArticle.this, R.string.error_loading, Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (responseBody != null) {
                            Object object = getDataFromJSON(responseBody);
                            if (object instanceof JsonObject) {
                                JsonObject jsonObject = (JsonObject) object;
                                if (!jsonObject.isJsonNull()) {
                                    if (jsonObject.isJsonObject()) {
                                        // Title and subtitle both given: "A" and "B" become "A -
                                        // B". Only one given: that one is used alone. Neither
                                        // given: the heading is left unchanged.
                                        String title = null;
                                        if (jsonObject.has("title")) {
                                            title = jsonObject.get("title").getAsString();
                                        }
                                        if (jsonObject.has("subtitle")) {
                                            if (title == null) {
                                                title = jsonObject.get("subtitle").getAsString();
                                            } else {
                                                title = String.format("%s - %s", title, jsonObject.get("subtitle").getAsString());
                                            }
                                        }
                                        if (title != null) {
                                            ShowArticle.this.title.setText(title);
                                        }
                                        // Defaults to a single space, so a response with no
                                        // content field still loads a blank page.
                                        String content = " ";
                                        if (jsonObject.has("content")) {
                                            content = jsonObject.get("content").getAsString();
                                        }
                                        // With a null base URL, relative links and images in the
                                        // HTML have no base to resolve against.
                                        ShowArticle.this.content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same helper as in ReadFromServer: it returns a JsonObject, a JsonArray, or null for JSON
     * null, a primitive, or any exception.
     */
    public static Object getDataFromJSON(ResponseBody responseBody) {
        JsonElement responseObject = null;
        try {
            String strResponse = responseBody.string();

            JsonParser parser = new JsonParser();
            JsonElement data = parser.parse(strResponse);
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
