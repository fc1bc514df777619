/*
 * Displays one item under a toolbar whose navigation arrow acts as the back button. onCreate sets
 * up the layout and the toolbar, then passes the heading TextView and the content WebView to show.
 * Subclasses override show to fill those views from other intent extras.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows one item: actionActivity as the screen title, actionTitle as the heading and
 * actionSubtitle as HTML.
 */
public class ShowAlert extends AppCompatActivity {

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
                // The arrow returns to whichever screen started this one, not to a fixed parent
                // screen.
                onBackPressed();
            }
        });
        show(findViewById(R.id.show_article_title), findViewById(R.id.show_article_content));
    }

    protected void show(TextView heading, WebView content) {
        setTitle(getIntent().getStringExtra("actionActivity"));
        heading.setText(getIntent().getStringExtra("actionTitle"));
        // Both the base URL and the history URL are null, so relative links in the HTML have
        // nothing to resolve against.
        content.loadDataWithBaseURL(null, getIntent().getStringExtra("actionSubtitle"), "text/html", "UTF-8", null);
    }
}
