/*
 * Runs the home screen. onCreate installs the toolbar and, on first creation only, puts the
 * latest-alerts fragment in main_container. The options menu is built from the MENU string ids,
 * and each id serves as both the item id and its label. That lets onOptionsItemSelected map a
 * tapped id straight back to a fragment swap, or to starting ReadFromServer or RssReader with
 * extras. showFragment is the one place where the container's content and the screen title change
 * together.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import gr.solvefen.vpigadas.digitanet.taxheaven.fragment.CalendarFragment;
import gr.solvefen.vpigadas.digitanet.taxheaven.fragment.LatestNewsFragment;
import gr.solvefen.vpigadas.digitanet.taxheaven.fragment.LawsFragment;
import gr.solvefen.vpigadas.digitanet.taxheaven.fragment.NewsFragment;

/**
 * The home screen: the latest alerts first, and a menu that swaps the fragments or opens the
 * other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Array order is the menu's order. Each entry is a string resource id that is also used as the
     * menu item id, so the entries must stay distinct.
     */
    private static final int[] MENU = {R.string.menu_latest_alerts, R.string.menu_nomothesia,
            R.string.menu_news, R.string.menu_apofaseis, R.string.menu_calendar,
            R.string.menu_almanak, R.string.menu_seminaria, R.string.menu_epikaia};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the previous fragment itself. Skipping this
        // step keeps that fragment instead of replacing it with a fresh latest-alerts one.
        if (savedInstanceState == null) {
            showFragment(LatestNewsFragment.newInstance(), R.string.menu_latest_alerts);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int label : MENU) {
            // With no group and no order, items appear in insertion order, and each string id is
            // both the item id and its title.
            menu.add(Menu.NONE, label, Menu.NONE, label);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int label = item.getItemId();
        if (label == R.string.menu_latest_alerts) {
            showFragment(LatestNewsFragment.newInstance(), label);
        } else if (label == R.string.menu_nomothesia) {
            showFragment(LawsFragment.newInstance(), label);
        } else if (label == R.string.menu_news) {
            showFragment(NewsFragment.newInstance(), label);
        } else if (label == R.string.menu_calendar) {
            showFragment(CalendarFragment.newInstance(), label);
        } else if (label == R.string.menu_apofaseis) {
            // Circulars open ReadFromServer, which gets the localized label as its title and a
            // fixed category key.
            Intent intent = new Intent(this, ReadFromServer.class);
            intent.putExtra("actionActivity", getString(label));
            intent.putExtra("actionTitle", "APOFASEIS_CATEGORY");
            startActivity(intent);
        } else if (label == R.string.menu_almanak || label == R.string.menu_seminaria || label == R.string.menu_epikaia) {
            Intent intent = new Intent(this, RssReader.class);
            intent.putExtra("actionUrl", getString(label));
            startActivity(intent);
        } else {
            // Ids not added in onCreateOptionsMenu, such as the toolbar's home item, fall through
            // to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showFragment(Fragment fragment, int label) {
        // replace drops whatever fragment the container held. commit is asynchronous, so the new
        // fragment appears on a later pass of the main loop while the title changes at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        setTitle(label);
    }
}
