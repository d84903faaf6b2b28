/*
 * Feed screen tests that serve chosen feed bodies from a local HttpServer. The test points
 * XMLParser at that server through the "feed.server" property and stores "Leo" as the sign.
 * AsyncTask work runs inline, and open idles the main looper, so each screen has finished loading
 * before the assertions read its views. startServer must set the property, the executor and the
 * sign before any activity is built. stopServer clears the property again.
 */
package com.bridaro.horoscope;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The feed screens against a feed server on 127.0.0.1 that answers each address the test gives a
 * body for, and 404 for any other.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * The server's handler threads read this map while the test thread writes it, hence the
     * concurrent map. Keys must equal the request's path plus query string exactly, as dayFeed and
     * the period addresses give them.
     */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; it is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = feeds.get(exchange.getRequestURI().toString());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            // A length of -1 tells HttpServer that there is no body, which is used for a 404 and
            // for an empty body; otherwise the exact byte count is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("feed.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Runs each task's background work on the calling thread, so the fetch finishes during
        // setup. The result still reaches onPostExecute through the main looper, which open idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The sign that every feed screen reads; commit writes it before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE)
                .edit().putString("sign", "Leo").commit();
    }

    @After
    public void stopServer() {
        // stop(0) does not wait for open exchanges. Clearing the property keeps later tests in the
        // same JVM from aiming at a stopped server.
        server.stop(0);
        System.clearProperty("feed.server");
    }

    /**
     * The items are inserted without escaping, which lets a test embed a CDATA section or a
     * malformed body.
     */
    static String rss(String items) {
        return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>" + items + "</channel></rss>";
    }

    static String item(String title, String description) {
        return "<item><title>" + title + "</title><description>" + description + "</description></item>";
    }

    /** The address of the daily feed, days after today. */
    static String dayFeed(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so 1 day after the last day of a month
        // gives day 1 of the next one.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The same unpadded month/day/year form that DailyActivity appends, under the path that is
        // left once XMLParser strips the scheme and host.
        return "/rss/horoscope-astrology-feed.php?mode=view&todate=" + (calendar.get(Calendar.MONTH) + 1)
                + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Runs the onPostExecute callbacks that the finished tasks posted, so the views are filled
        // before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Edge-to-edge layout stays on in light mode, beside the light navigation bar. */
    static void assertEdgeToEdge(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Masking with wanted checks only these four bits, so other flags set on the decor view do
        // not fail the test.
        assertEquals(activity.getClass().getName(), wanted, flags & wanted);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyShowsTodaysItemForTheSignAndOpensEachScreen() {
        // The spaces around " Leo today " and " Lions " check that DailyActivity trims both texts
        // before showing them.
        feeds.put(dayFeed(0), rss(item("Aries today", "Rams") + item(" Leo today ", " Lions ") + item("Virgo today", "Maidens")));
        DailyActivity daily = open(DailyActivity.class);
        assertEquals("Leo", text(daily, R.id.my_toolbar_title));
        assertEquals("LEO TODAY", text(daily, R.id.tv_title));
        assertEquals("Lions", text(daily, R.id.tv_desc));

        int[] buttons = {R.id.b_forecast, R.id.b_weekly, R.id.b_monthly, R.id.b_yearly};
        Class<?>[] screens = {ForecastActivity.class, WeeklyActivity.class, MonthlyActivity.class, YearlyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            daily.findViewById(buttons[i]).performClick();
            // Each click's started intent is consumed here, so every pass checks its own button's
            // screen.
            assertEquals(screens[i].getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void forecastFillsACardFromEachOfTheNextThreeDays() {
        for (int day = 1; day <= 3; day++) {
            // The lower-case "leo day" checks that the sign match ignores case; the title then
            // shows upper-cased, as "LEO DAY 1".
            feeds.put(dayFeed(day), rss(item("Aries day " + day, "Rams") + item("leo day " + day, "Lions " + day)));
        }
        ForecastActivity forecast = open(ForecastActivity.class);
        assertEquals("LEO DAY 1", text(forecast, R.id.tv_title));
        assertEquals("Lions 1", text(forecast, R.id.tv_desc));
        assertEquals("LEO DAY 2", text(forecast, R.id.tv_title2));
        assertEquals("Lions 2", text(forecast, R.id.tv_desc2));
        assertEquals("LEO DAY 3", text(forecast, R.id.tv_title3));
        assertEquals("Lions 3", text(forecast, R.id.tv_desc3));
        assertEdgeToEdge(forecast);
    }

    @Test
    public void forecastDayWithoutTheSignShowsItsFirstItem() {
        // Day 1 has Leo as its third item, day 2 has no Leo at all, so its first item "ARIES ONLY"
        // is expected, and day 3 has only Leo.
        feeds.put(dayFeed(1), rss(item("Aries", "Rams") + item("Taurus", "Bulls") + item("Leo", "Lions")));
        feeds.put(dayFeed(2), rss(item("Aries only", "Rams")));
        feeds.put(dayFeed(3), rss(item("Leo", "Lions")));
        ForecastActivity forecast = open(ForecastActivity.class);
        assertEquals("LEO", text(forecast, R.id.tv_title));
        assertEquals("ARIES ONLY", text(forecast, R.id.tv_title2));
        assertEquals("LEO", text(forecast, R.id.tv_title3));
    }

    @Test
    public void forecastWithoutConnectionSaysSoAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector reports false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ForecastActivity forecast = open(ForecastActivity.class);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(forecast.isFinishing());
    }

    @Test
    public void periodScreensShowTheFirstItemOfTheSignsFeed() {
        // The CDATA section keeps the markup as literal text, and getValue joins CDATA text too.
        // The second item checks that a period screen shows only the first one.
        feeds.put("/rss/weekly-horoscope.php?sign=Leo&id=45", rss(item("Leo this week", "<![CDATA[Bold <b>moves</b>]]>") + item("Second", "Not shown")));
        feeds.put("/rss/monthly-horoscope.php?sign=Leo&id=45", rss(item("Leo this month", "Steady")));
        feeds.put("/rss/yearly-horoscope.php?sign=Leo&id=45", rss(item("Leo this year", "Love & money")));
        WeeklyActivity weekly = open(WeeklyActivity.class);
        assertEquals("LEO THIS WEEK", text(weekly, R.id.tv_title));
        assertEquals("Bold <b>moves</b>", text(weekly, R.id.tv_desc));
        assertEdgeToEdge(weekly);
        assertEquals("Steady", text(open(MonthlyActivity.class), R.id.tv_desc));
        YearlyActivity yearly = open(YearlyActivity.class);
        assertEquals("Leo", text(yearly, R.id.my_toolbar_title));
        assertEquals("Love and money", text(yearly, R.id.tv_desc));
        assertEdgeToEdge(yearly);
    }

    @Test
    public void periodScreensSayNoDataForAFailedOrEmptyFeed() {
        // Covers three failures: the weekly address has no entry, so the server answers 404 and
        // the fetch gives "". The monthly channel is empty, and the yearly body is not
        // well-formed, so getDomElement gives null.
        feeds.put("/rss/monthly-horoscope.php?sign=Leo&id=45", rss(""));
        feeds.put("/rss/yearly-horoscope.php?sign=Leo&id=45", "<rss><channel>");
        for (Class<? extends Activity> screen : List.of(WeeklyActivity.class, MonthlyActivity.class, YearlyActivity.class)) {
            Activity activity = open(screen);
            assertEquals("No data!", text(activity, R.id.tv_title));
            assertEquals("No data!", text(activity, R.id.tv_desc));
        }
    }

    @Test
    public void upArrowClosesEachFeedScreen() {
        for (Class<? extends Activity> screen : List.of(DailyActivity.class, ForecastActivity.class,
                WeeklyActivity.class, MonthlyActivity.class, YearlyActivity.class)) {
            Activity activity = open(screen);
            // Clicks the up arrow, which each screen handles by finishing.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
