/*
 * Loads the news categories as JSON and lists the entries of the top-level object in a
 * RecyclerView through JsonListRecAdapter under the NEWS_CATEGORY key. onViewCreated builds the
 * parameters, adding the stored session id and token for a logged-in user, and subscribes on a new
 * thread with main-thread delivery. onNext parses the body with getDataFromJSON and sets the
 * adapter. The subscription is unsubscribed in onDestroyView.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.fragment;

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

public class NewsFragment extends Fragment{
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated; onDestroyView unsubscribes it and assumes it is already set.
     */
    private Subscription subscription;

    public static NewsFragment newInstance(){
        return new NewsFragment();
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
        // Shares the same list layout and RecyclerView id as the laws and latest-news lists.
        recyclerView = view.findViewById(R.id.odigos_logisti_list) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ServerInterface request = ServerClient.observerService();

        // consumerKey is always included; sessUserId and sessUserToken come from the profile's
        // user_uuid and user_token only when a user is logged in.
        HashMap<String, String> request_parameters = new HashMap<>();
        request_parameters.put("consumerKey", "CONSUMER_KEY_PLACEHOLDER");
        if (TaxHeavenSharedPreferences.getInstance(getContext()).isUserLogedIn()) {
            HashMap<String, String> user_details = TaxHeavenSharedPreferences.getInstance(getContext()).getUserProfile();
            request_parameters.put("sessUserId", user_details.get("user_uuid"));
            request_parameters.put("sessUserToken", user_details.get("user_token"));
        }

        // The request runs on a new thread, with results switched to the main thread before onNext
        // touches the RecyclerView.
        subscription = request.getNewsCategories(request_parameters)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBodySubscriber());

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops delivery of a late response after the view is gone.
        subscription.unsubscribe();
    }

    private Subscriber<ResponseBody> responseBodySubscriber(){
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted(){

            }

            @Override
            public void onError(Throwable e) {
                // On failure the list stays empty and only a toast is shown.
                Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(ResponseBody responseBody){
                if (responseBody != null) {
                    Object result = getDataFromJSON(responseBody);
                    // A null result or a top-level array fails this test, so nothing is listed.
                    if (result instanceof JsonObject) {
                        Set<Map.Entry<String, JsonElement>> array = ((JsonObject) result).entrySet();
                        // One adapter row source per top-level key of the response object.
                        recyclerView.setAdapter(new JsonListRecAdapter(getContext(), "NEWS_CATEGORY", array));
                    }

                }
            }
        };
    }



    /**
     * Reads the whole body once and returns the top-level JSON object or array. Returns null when
     * reading or parsing fails, or when the top level is neither.
     */
    public static Object getDataFromJSON(ResponseBody response) {
        Object result = null;
        try {
            // string() consumes the whole body and closes it, so this is the only read of it.
            String responseBody = response.string();
            JsonParser parser = new JsonParser();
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
        // Remains null if reading or parsing threw, since the catch is empty.
        return result;
    }
}
