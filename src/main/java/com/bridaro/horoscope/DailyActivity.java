/*
 * onCreate reads the saved sign, builds the feed address for the current date once, looks up the
 * views and only then starts the first load. Each load, whether the first one or a swipe, goes
 * through refreshFeed, which runs a new GetItems task. That task fetches and parses the feed off
 * the main thread into the shared menuItems list. Back on the main thread, it picks the item for
 * the sign and fills the two text views.
 */
package com.bridaro.horoscope;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows today's horoscope for the saved sign, from the same feed as ForecastActivity, and opens
 * the forecast, weekly, monthly and yearly screens.
 */
public class DailyActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the date at that moment, and refreshFeed reuses it without
     * recomputing it.
     */
    String URL = "";
    String signName = "";
    /**
     * Replaced with a new list by refreshFeed before each task; doInBackground fills it and
     * onPostExecute reads it.
     */
    ArrayList<Item> menuItems;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_title, tv_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily);

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        // Empty when no sign is stored; an empty name is contained in every title, so
        // onPostExecute then picks the last item.
        signName = prefs.getString("sign", "");

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title = toolbar.findViewById(R.id.my_toolbar_title);
        toolbar_title.setText(signName);
        // Clears the default action bar title so the sign name appears only in the custom toolbar
        // title view set just above.
        getSupportActionBar().setTitle(null);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded, so month 3, day
        // 5 gives "3/5/" followed by the four-digit year, as FeedScreensTest.dayFeed also builds
        // it.
        URL = ForecastActivity.URL1 + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);

        tv_title = findViewById(R.id.tv_title);
        tv_desc = findViewById(R.id.tv_desc);

        openOnClick(R.id.b_forecast, ForecastActivity.class);
        openOnClick(R.id.b_weekly, WeeklyActivity.class);
        openOnClick(R.id.b_monthly, MonthlyActivity.class);
        openOnClick(R.id.b_yearly, YearlyActivity.class);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }
        });

        // Must come after every view field is assigned, because the task's onPreExecute and
        // onPostExecute use swipeRefreshLayout and both text views.
        refreshFeed();
    }

    /**
     * Each listener starts the given screen on top of this one, so going back returns here.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }

    /**
     * Starts from an empty list so a reload does not show old items. It also builds a new GetItems
     * each time, because an AsyncTask instance can be executed only once.
     */
    private void refreshFeed() {
        menuItems = new ArrayList<>();
        new GetItems().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the screen
        // below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads today's feed and shows the last item whose title names the saved sign, or the first
     * item when none does.
     */
    private class GetItems extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner for the first load too, not only for a swipe.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            XMLParser parser = new XMLParser();
            // getXmlFromUrl gives "" when the fetch fails, and getDomElement gives null for text
            // that does not parse, so a failed fetch leaves the list empty and onPostExecute shows
            // "No data!".
            Document doc = parser.getDomElement(parser.getXmlFromUrl(URL));
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName(ForecastActivity.KEY_ITEM);
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // getValue gives "" for a missing title or description, so the Item fields are
                    // not null here.
                    menuItems.add(new Item(parser.getValue(e, ForecastActivity.KEY_TITLE),
                            parser.getValue(e, ForecastActivity.KEY_DESC)));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            if (menuItems.size() != 0) {
                // Index 0 is kept when no title names the sign, so the first item is shown.
                int signItemNumber = 0;
                for (int i = 0; i < menuItems.size(); i++) {
                    // A case-insensitive substring test in which later matches overwrite earlier
                    // ones, so the last matching item wins. For sign "Leo" and titles "Aries
                    // today", " Leo today " and "Virgo today", it picks index 1.
                    if (menuItems.get(i).getTitle().toLowerCase().contains(signName.toLowerCase())) {
                        signItemNumber = i;
                    }
                }
                // Trims before upper-casing, so " Leo today " is shown as "LEO TODAY".
                tv_title.setText(menuItems.get(signItemNumber).getTitle().trim().toUpperCase());
                tv_desc.setText(menuItems.get(signItemNumber).getDescription().trim());
            } else {
                tv_title.setText("No data!");
                tv_desc.setText("No data!");
            }
        }
    }
}
