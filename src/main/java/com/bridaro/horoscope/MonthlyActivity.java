/*
 * Shows the monthly horoscope for the sign saved in the "PREFS" preferences. onCreate sets up
 * edge-to-edge insets, titles the toolbar with the sign, builds the feed URL from it and starts
 * GetItems; a pull to refresh runs GetItems again. GetItems downloads and parses the feed on a
 * worker thread into menuItems, then on the main thread shows the first item's title and text, or
 * "No data!" when the list is empty.
 */
package com.bridaro.horoscope;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class MonthlyActivity extends AppCompatActivity {
    ScrollView scrollView;
    /**
     * Layout bottom padding of the scroll view, kept so the navigation bar inset is added to the
     * original value each time.
     */
    int bottomPadding;

    SwipeRefreshLayout swipeRefreshLayout;

    TextView tv_title, tv_desc;

    ArrayList<Item> menuItems;

    String URL = "";
    static final String URL1 = "https://www.findyourfate.com/rss/monthly-horoscope.php?sign=";
    /**
     * Fixed query suffix placed after the sign.
     */
    static final String URL2 = "&id=45";

    static final String KEY_ITEM = "item";
    static final String KEY_TITLE = "title";
    static final String KEY_DESC = "description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly);

        // From Android 10 on, content is drawn behind the system bars; day mode also gets the
        // light navigation bar style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );

            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    break;
            }

            // Uses scrollView and bottomPadding, which are assigned later in onCreate; bottom
            // padding is rebuilt from bottomPadding, so repeated dispatches do not stack.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @SuppressLint("WrongConstant")
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Used for content frame scroll
                    LinearLayout content_frame = findViewById(R.id.content_frame);
                    content_frame.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    // Used for content frame scroll bottom padding
                    scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                            scrollView.getPaddingRight(), insets.getSystemWindowInsetBottom() + bottomPadding);
                    // Used for content frame horizontal margins
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content_frame.getLayoutParams();
                    params.setMargins(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
                    content_frame.setLayoutParams(params);

                    // Consuming the insets keeps child views from applying them again.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        scrollView = findViewById(R.id.scrollView);
        bottomPadding = scrollView.getPaddingBottom();

        SharedPreferences myPrefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // URL briefly holds the bare sign name, used as the toolbar title before being wrapped
        // into the feed address.
        URL = myPrefs.getString("sign", "");

        Toolbar mytoolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mytoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = mytoolbar.findViewById(R.id.my_toolbar_title);
        toolbar_title.setText(URL);
        getSupportActionBar().setTitle(null);

        // The sign goes into the query as it is stored, so "Leo" yields the base address followed
        // by "Leo&id=45".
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

        refreshFeed();
    }

    /**
     * A fresh list per run keeps a refresh from appending to the previous items; unlike the
     * forecast screen there is no connection check before loading.
     */
    private void refreshFeed() {
        menuItems = new ArrayList<>();

        new GetItems().execute();
    }

    private class GetItems extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(URL);
            Document doc = parser.getDomElement(xml);
            // A null document leaves the list empty, shown as "No data!".
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    menuItems.add(new Item(parser.getValue(e, KEY_TITLE),
                            parser.getValue(e, KEY_DESC)));
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            // Only the first feed item is shown; titles are not matched against the sign here.
            if (menuItems.size() != 0) {
                tv_title.setText(menuItems.get(0).getTitle().trim().toUpperCase());
                tv_desc.setText(menuItems.get(0).getDescription().trim());
            } else {
                tv_title.setText("No data!");
                tv_desc.setText("No data!");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
