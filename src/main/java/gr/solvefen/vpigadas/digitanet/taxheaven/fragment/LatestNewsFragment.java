/*
 * Loads the latest news as JSON and lists its entries in a RecyclerView through JsonListRecAdapter
 * under the LATEST_NEWS_CATEGORY key. The request always carries the consumer key, plus the stored
 * session id and token when a user is logged in. A response that is one entry whose string value
 * contains "expired" clears the stored preferences and restarts MainActivity as a fresh task. The
 * single subscription is created in onViewCreated and unsubscribed in onDestroyView.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.solvefen.vpigadas.digitanet.taxheaven.MainActivity;
import gr.solvefen.vpigadas.digitanet.taxheaven.R;
import gr.solvefen.vpigadas.digitanet.taxheaven.TaxHeavenSharedPreferences;
import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.JsonListRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerClient;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LatestNewsFragment extends Fragment{
    private RecyclerView recyclerView;
    /**
     * Assigned in onViewCreated and unsubscribed in onDestroyView, so onDestroyView relies on
     * onViewCreated having run first.
     */
    private Subscription subscription;

    public static LatestNewsFragment newInstance(){
        return new LatestNewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_odigos_logisti, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.odigos_logisti_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ServerInterface request = ServerClient.observerService();

        // consumerKey is always sent; sessUserId and sessUserToken are added only for a logged-in
        // user, copied from the profile's user_uuid and user_token.
        HashMap<String, String> request_parameters = new HashMap<>();
        request_parameters.put("consumerKey", "CONSUMER_KEY_PLACEHOLDER");
        if (TaxHeavenSharedPreferences.getInstance(getContext()).isUserLogedIn()) {
            HashMap<String, String> user_details = TaxHeavenSharedPreferences.getInstance(getContext()).getUserProfile();
            request_parameters.put("sessUserId", user_details.get("user_uuid"));
            request_parameters.put("sessUserToken", user_details.get("user_token"));
        }

        // The network call runs on a new thread, and results are observed on the main thread
        // because onNext touches the RecyclerView.
        subscription = request.getLatestNews(request_parameters)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodySubscriber());

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Prevents onNext from setting an adapter on a view that has been destroyed.
        subscription.unsubscribe();
    }

    private Subscriber<ResponseBody> responseBodySubscriber(){
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted(){

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(ResponseBody responseBody){
                if (responseBody != null) {
                    // A null result, as after a parse failure, or a top-level JSON array fails the
                    // instanceof test below, so nothing is shown.
                    Object result = getDataFromJSON(responseBody);
                    if (result instanceof JsonObject) {
                        Set<Map.Entry<String, JsonElement>> array = ((JsonObject) result).entrySet();
                        // The expiry check applies only to a one-entry object. For example,
                        // {"error":"session expired"} triggers it, while any object with two or
                        // more entries is simply listed.
                        if (array.size() == 1) {
                            for (Map.Entry<String, JsonElement> item : array) {
                                if (item != null) {
                                    JsonElement element = item.getValue();
                                    if (element != null && !element.isJsonNull()) {
                                        // Only a primitive value is tested, and contains() is
                                        // case-sensitive, so "Expired" would not match.
                                        if (element.isJsonPrimitive() && element.getAsString().contains("expired")) {
                                            // reset the login setting
                                            TaxHeavenSharedPreferences.getInstance(getContext()).clearPreference();
                                            // restart the main activity in a fresh task
                                            Intent i = new Intent(getContext(), MainActivity.class);
                                            // Together with NEW_TASK and CLEAR_TASK, this makes
                                            // MainActivity the root of a new task and removes the
                                            // activities already open.
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // Execution continues after startActivity, so the
                                            // adapter below is still set with that single entry.
                                            startActivity(i);
                                        }
                                    }
                                }
                            }
                        }
                        // show the list of latest news
                        recyclerView.setAdapter(new JsonListRecAdapter(getContext(), "LATEST_NEWS_CATEGORY", array));

                    }
                }
            }
        };
    }

    /**
     * Reads the whole body and returns the parsed top-level JSON object or array. Returns null on
     * any read or parse failure, or a top level that is neither.
     */
    public static Object getDataFromJSON(ResponseBody response) {
        // Stays null unless the parsed top level is an object or an array.
        Object result = null;
        try {
            // string() reads the whole body into memory, and OkHttp then closes it, so the body
            // can be read only once.
            String responseBody = response.string();
            JsonParser parser = new JsonParser();
            // Malformed JSON throws here and ends up in the empty catch, which returns null.
            JsonElement data = parser.parse(responseBody);
            if (!data.isJsonNull()) {
                if (data.isJsonObject()) {
                    result = data.getAsJsonObject();
                } else if (data.isJsonArray()) {
                    result = data.getAsJsonArray();
                }
            }
        } catch (Exception e) {
        }
        // Any exception during reading or parsing leaves result as null.
        return result;
    }
}
