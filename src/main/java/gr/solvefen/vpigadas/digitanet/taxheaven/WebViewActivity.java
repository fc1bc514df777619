/*
 * Reuses ShowAlert's layout and back-arrow toolbar, but overrides show to load the page at
 * actionUrl into the WebView. The heading view is left untouched.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.webkit.WebView;
import android.widget.TextView;

/**
 * ShowAlert's screen for a link: loads actionUrl, titled with actionTitle.
 */
public class WebViewActivity extends ShowAlert {

    @Override
    protected void show(TextView heading, WebView content) {
        setTitle(getIntent().getStringExtra("actionTitle"));
        content.loadUrl(getIntent().getStringExtra("actionUrl"));
    }
}
