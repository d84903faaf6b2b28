/*
 * Shows horoscope texts for the saved sign for the next three days, each read from an RSS feed
 * keyed by date. onCreate reads the sign from the "PREFS" preferences, builds three URLs for one,
 * two and three days ahead, and starts the first load. The three loaders run strictly one after
 * another: each parses its feed on a worker thread into its own list, then on the main thread
 * picks the item whose title contains the sign, fills its pair of text views and starts the next
 * loader. They share signName, signItemNumber and the swipe-refresh spinner, and a pull to refresh
 * restarts the whole chain from day one.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ForecastActivity extends AppCompatActivity {
    ScrollView scrollView;
    /**
     * Bottom padding the scroll view has in the layout, kept so the insets listener can add the
     * navigation bar inset to it instead of to an already padded value.
     */
    int bottomPadding;

    ConnectionDetector cd;
    /**
     * Set once in onCreate; the refresh methods read this stored value, so a pull to refresh does
     * not test the connection again.
     */
    Boolean isInternetPresent = false;
    SwipeRefreshLayout swipeRefreshLayout;

    TextView tv_title, tv_desc;
    TextView tv_title2, tv_desc2;
    TextView tv_title3, tv_desc3;

    ArrayList<Item> menuItems;
    ArrayList<Item> menuItems2;
    ArrayList<Item> menuItems3;

    /**
     * Holds the saved sign name for a moment in onCreate, then the feed URL for tomorrow; URL2 and
     * URL3 hold the two days after.
     */
    String URL = "";
    String URL2 = "";
    String URL3 = "";
    /**
     * Base feed address; the date is appended as month/day/year with no zero padding.
     */
    static final String URL1 = "https://www.findyourfate.com/rss/horoscope-astrology-feed.php?mode=view&todate=";

    int signNumber = 0;
    /**
     * Compared case-insensitively as a substring of each feed item title.
     */
    String signName = "";
    /**
     * Index of the matching feed item. All three loaders share it and each lookup starts it at 0,
     * so a feed with no title matching the sign shows its first item.
     */
    int signItemNumber = 0;

    static final String KEY_ITEM = "item";
    static final String KEY_TITLE = "title";
    static final String KEY_DESC = "description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);

        // From Android 10 on, content is drawn behind the status and navigation bars, and the
        // listener below pads it back into view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );

            switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_YES:
                    break;
                // In day mode the navigation bar is switched to its light style with dark icons;
                // night mode keeps the default.
                case Configuration.UI_MODE_NIGHT_NO:
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    break;
            }

            // The listener uses scrollView and bottomPadding, which are assigned further down in
            // onCreate. Bottom padding is rebuilt from the saved bottomPadding on each call, so a
            // second dispatch replaces the earlier inset rather than adding to it.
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

                    // Consuming the insets stops child views from applying the same system bar
                    // space a second time.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        scrollView = findViewById(R.id.scrollView);
        // Read before the insets listener has padded the view, so this is the layout value.
        bottomPadding = scrollView.getPaddingBottom();

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        SharedPreferences myPrefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        URL = myPrefs.getString("sign", "");
        signName = myPrefs.getString("sign", "");
        // Exact, case-sensitive match against the saved name.
        signNumber = getSignNumber(URL);

        Toolbar mytoolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mytoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = mytoolbar.findViewById(R.id.my_toolbar_title);
        // Set while URL still holds the sign name, before it is overwritten with the feed address
        // below.
        toolbar_title.setText(URL);
        getSupportActionBar().setTitle(null);

        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends; MONTH is zero-based, hence the +1, so the
        // first month of the year is sent as 1.
        calendar.add(Calendar.DAY_OF_MONTH, +1);
        URL = URL1 + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.DAY_OF_MONTH, +2);
        URL2 = URL1 + (calendar2.get(Calendar.MONTH) + 1) + "/" + calendar2.get(Calendar.DAY_OF_MONTH) + "/" + calendar2.get(Calendar.YEAR);

        Calendar calendar3 = Calendar.getInstance();
        calendar3.add(Calendar.DAY_OF_MONTH, +3);
        URL3 = URL1 + (calendar3.get(Calendar.MONTH) + 1) + "/" + calendar3.get(Calendar.DAY_OF_MONTH) + "/" + calendar3.get(Calendar.YEAR);

        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);

        tv_title2 = findViewById(R.id.tv_title2);
        tv_desc2 = findViewById(R.id.tv_desc2);

        tv_title3 = findViewById(R.id.tv_title3);
        tv_desc3 = findViewById(R.id.tv_desc3);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }
        });

        // First load on open; the same method runs again on each swipe.
        refreshFeed();
    }

    /**
     * Starts the three-step chain with a fresh list for day one, so a refresh never appends to the
     * previous run's items. Without a connection it shows a toast and closes the activity.
     */
    private void refreshFeed() {
        menuItems = new ArrayList<>();

        if (isInternetPresent) {
            new GetItems().execute();
        } else {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Called only from GetItems.onPostExecute, after day one is on screen; the new list keeps day
     * two from holding items of an earlier run.
     */
    private void refresh2Feed() {
        menuItems2 = new ArrayList<>();

        if (isInternetPresent) {
            new GetItems2().execute();
        } else {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Called only from GetItems2.onPostExecute and ends the chain.
     */
    private void refresh3Feed() {
        menuItems3 = new ArrayList<>();

        if (isInternetPresent) {
            new GetItems3().execute();
        } else {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Loads tomorrow's feed. doInBackground runs on a worker thread and only fills menuItems; the
     * views are touched only in onPostExecute on the main thread.
     */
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
            // A null document leaves the list empty, which onPostExecute turns into "No data!".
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
            // The spinner goes off here and is switched on again by the next loader's
            // onPreExecute.
            swipeRefreshLayout.setRefreshing(false);
            if (menuItems.size() != 0) {
                signItemNumber = 0;
                // There is no break, so when several titles contain the sign the last one wins:
                // titles "Aries", "Leo daily", "Leo weekly" with signName "leo" give index 2.
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getTitle().toLowerCase().contains(signName.toLowerCase())) {
                        signItemNumber = i;
                    }
                }
                tv_title.setText(menuItems.get(signItemNumber).getTitle().trim().toUpperCase());
                tv_desc.setText(menuItems.get(signItemNumber).getDescription().trim());
            } else {
                tv_title.setText("No data!");
                tv_desc.setText("No data!");
            }
            // Starting day two only after day one is shown keeps the three requests from
            // overlapping.
            refresh2Feed();
        }
    }

    private class GetItems2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(URL2);
            Document doc = parser.getDomElement(xml);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    menuItems2.add(new Item(parser.getValue(e, KEY_TITLE),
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
            // Same matching as day one, applied to the day-two list.
            if (menuItems2.size() != 0) {
                signItemNumber = 0;
                for (int i = 0; i < menuItems2.size(); i++) {
                    if (menuItems2.get(i).getTitle().toLowerCase().contains(signName.toLowerCase())) {
                        signItemNumber = i;
                    }
                }
                tv_title2.setText(menuItems2.get(signItemNumber).getTitle().trim().toUpperCase());
                tv_desc2.setText(menuItems2.get(signItemNumber).getDescription().trim());
            } else {
                tv_title2.setText("No data!");
                tv_desc2.setText("No data!");
            }
            // Day three starts only after day two is shown.
            refresh3Feed();
        }
    }

    private class GetItems3 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(URL3);
            Document doc = parser.getDomElement(xml);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName(KEY_ITEM);
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    menuItems3.add(new Item(parser.getValue(e, KEY_TITLE),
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
            if (menuItems3.size() != 0) {
                signItemNumber = 0;
                // Same last-match rule as the other two days, on the day-three list.
                for (int i = 0; i < menuItems3.size(); i++) {
                    if (menuItems3.get(i).getTitle().toLowerCase().contains(signName.toLowerCase())) {
                        signItemNumber = i;
                    }
                }
                tv_title3.setText(menuItems3.get(signItemNumber).getTitle().trim().toUpperCase());
                tv_desc3.setText(menuItems3.get(signItemNumber).getDescription().trim());
            } else {
                tv_title3.setText("No data!");
                tv_desc3.setText("No data!");
            }
        }
    }

    /**
     * Maps exact sign names to 1 through 12 in zodiac order; any other string gives 0, for example
     * "aries", because the switch compares case-sensitively.
     */
    private int getSignNumber(String s) {

        switch (s) {
            case "Aries":
                return 1;
            case "Taurus":
                return 2;
            case "Gemini":
                return 3;
            case "Cancer":
                return 4;
            case "Leo":
                return 5;
            case "Virgo":
                return 6;
            case "Libra":
                return 7;
            case "Scorpio":
                return 8;
            case "Sagittarius":
                return 9;
            case "Capricorn":
                return 10;
            case "Aquarius":
                return 11;
            case "Pisces":
                return 12;
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
