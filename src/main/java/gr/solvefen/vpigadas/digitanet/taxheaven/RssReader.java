/*
 * Shows one of three fixed RSS feeds as a list. The actionUrl extra is a menu label: it is
 * compared with three string resources to pick the request, used as the screen title, and passed
 * to the adapter. Every request gets a fresh subscriber from responseBodySubscriber, which parses
 * the XML response into RssGetterSetter items off the adapter and attaches a RssRecAdapter.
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

import gr.solvefen.vpigadas.digitanet.taxheaven.adapters.RssRecAdapter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerClient;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.ServerInterface;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.RssGetterSetter;
import gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss.XMLPullParserHandler;

import java.util.List;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RssReader extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_reader);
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
        recyclerView = findViewById(R.id.rss_reader_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This label picks the feed, and it is also reused below as the screen title.
        String action = getIntent().getStringExtra("actionUrl");
        ServerInterface client = ServerClient.observerService();
        // The extra is compared with localized menu strings. If it matches none of them, no
        // request is made, though the title is still set.
        if (getString(R.string.menu_almanak).equals(action)) {
            client.getAlmanak()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBodySubscriber());
        } else if (getString(R.string.menu_seminaria).equals(action)) {
            client.getSeminaria()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBodySubscriber());
        } else if (getString(R.string.menu_epikaia).equals(action)) {
            client.getEpikairaThemata()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBodySubscriber());
        }
        setTitle(action);
    }

    /**
     * Builds a new subscriber for each request. Errors show a toast, and a successful response
     * replaces the list adapter.
     */
    private Subscriber<ResponseBody> responseBodySubscriber() {
        return new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(RssReader.this, R.string.error_loading, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The extra is read again here rather than captured, which gives the same value as
                // onCreate because both come from this activity's intent.
                String action = RssReader.this.getIntent().getStringExtra("actionUrl");
                // Parses straight from the body's byte stream; no null check is made on
                // responseBody here.
                List<RssGetterSetter> arrayList = new XMLPullParserHandler().parse(responseBody.byteStream());
                // If the parser returns null, no adapter is set and the list stays empty.
                if (arrayList != null) {
                    RssRecAdapter adapter = new RssRecAdapter(RssReader.this, action, arrayList);
                    recyclerView.setAdapter(adapter);
                }
            }
        };
    }
}
