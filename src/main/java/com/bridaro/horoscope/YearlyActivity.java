/*
 * Loads the yearly horoscope feed for the sign saved in the "PREFS" store and shows the first
 * entry's title and description. The flow matches WeeklyActivity: onCreate builds the address from
 * the stored sign and starts a load, and each swipe starts another. refreshFeed resets menuItems
 * and runs GetItems, which fetches and parses in the background, fills the list, and shows the
 * result or "No data!" on the UI thread. Unlike the weekly screen, the downloaded text is altered
 * before parsing. Window inset handling on Android 10 and later is the same as in SignsActivity.
 */
package com.bridaro.horoscope;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YearlyActivity extends AppCompatActivity {

    /**
     * Holds the bare sign first and the full yearly feed address once onCreate builds it. GetItems
     * reads only the final form.
     */
    String URL = "";
    int bottomPadding;
    static final String URL1 = "https://www.findyourfate.com/rss/yearly-horoscope.php?sign=";
    static final String URL2 = "&id=45";
    /**
     * Tag names used on the parsed feed: every item element, plus its title and description
     * children.
     */
    static final String KEY_ITEM = "item";
    static final String KEY_TITLE = "title";
    static final String KEY_DESC = "description";
    /**
     * Replaced by refreshFeed before every load, written by GetItems on the background thread and
     * read by onPostExecute on the UI thread.
     */
    ArrayList<Item> menuItems;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_title, tv_desc;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yearly);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO)
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    LinearLayout content_frame = findViewById(R.id.content_frame);
                    content_frame.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    // The saved base keeps repeated inset dispatches from stacking. For example, a
                    // base of 16 px and a 48 px bar always give 64 px.
                    scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), insets.getSystemWindowInsetBottom() + bottomPadding);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content_frame.getLayoutParams();
                    params.setMargins(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
                    content_frame.setLayoutParams(params);
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        scrollView = findViewById(R.id.scrollView);
        // Captured before any insets dispatch, so the listener adds bar height to the layout's own
        // bottom padding.
        bottomPadding = scrollView.getPaddingBottom();

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        // With no saved sign this is an empty string, so the title is blank and the address is
        // URL1 directly followed by URL2.
        URL = prefs.getString("sign", "");

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = toolbar.findViewById(R.id.my_toolbar_title);
        // The title must be set before the next step turns URL into the full address.
        toolbar_title.setText(URL);
        getSupportActionBar().setTitle(null);

        // A stored sign S gives the address URL1 + S + URL2.
        URL = URL1 + URL + URL2;

        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }
        });

        // The first load starts right away; later loads come only from swipes.
        refreshFeed();

    }

    private void refreshFeed() {
        // A new list per load keeps a refresh from adding to the entries of the previous one.
        menuItems = new ArrayList<>();
        new GetItems().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private class GetItems extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner also appears for the load started from onCreate.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            XMLParser parser = new XMLParser();
            // XMLParser fetches the raw feed text for the built address.
            String xml = parser.getXmlFromUrl(URL);
            // A bare "&" is not well-formed XML, so every "&" is replaced by "and" before parsing.
            // Entity references such as "&amp;" therefore reach the screen as the literal text
            // "andamp;".
            Document doc = parser.getDomElement(xml.replace("&", "and"));
            // A null document leaves the list empty, and onPostExecute then shows "No data!" in
            // both views.
            if (doc != null) {
                NodeList itemNodes = doc.getElementsByTagName(KEY_ITEM);
                for (int i = 0; i < itemNodes.getLength(); i++) {
                    // Each item element becomes one Item of title and description text, kept in
                    // feed order.
                    Element elem = (Element) itemNodes.item(i);
                    menuItems.add(new Item(
                            parser.getValue(elem, KEY_TITLE),
                            parser.getValue(elem, KEY_DESC)
                    ));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            // Only the first entry is displayed: its title trimmed and upper-cased, its
            // description trimmed.
            if (menuItems.size() != 0) {
                tv_title.setText(menuItems.get(0).getTitle().trim().toUpperCase());
                tv_desc.setText(menuItems.get(0).getDescription().trim());
            } else {
                tv_title.setText("No data!");
                tv_desc.setText("No data!");
            }
        }

    }

}
