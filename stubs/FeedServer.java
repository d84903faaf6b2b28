// Stand-in for the horoscope feed server, which these machines can't reach. It answers the four
// feed addresses that the app builds, as RSS 2.0, on 127.0.0.1. Every text is computed from the
// sign and the date or period asked for. Run it as: java stubs/FeedServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FeedServer {

    static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
            "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    static final String[] MOODS = {"calm", "bold", "curious", "generous", "patient", "restless", "playful"};
    static final String[] AREAS = {"work", "love", "money", "friends", "home", "health", "travel"};
    static final DateTimeFormatter TODATE = DateTimeFormatter.ofPattern("M/d/uuuu").withResolverStyle(ResolverStyle.STRICT);

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/rss/horoscope-astrology-feed.php", exchange -> reply(exchange, daily(query(exchange))));
        server.createContext("/rss/weekly-horoscope.php", exchange -> reply(exchange, period(query(exchange), "weekly")));
        server.createContext("/rss/monthly-horoscope.php", exchange -> reply(exchange, period(query(exchange), "monthly")));
        server.createContext("/rss/yearly-horoscope.php", exchange -> reply(exchange, period(query(exchange), "yearly")));
        server.start();
        System.out.println("Feed stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Twelve items, one per sign, for the day in "todate"; none when it does not parse. */
    static String daily(Map<String, String> query) {
        StringBuilder items = new StringBuilder();
        try {
            LocalDate date = LocalDate.parse(query.getOrDefault("todate", ""), TODATE);
            for (int sign = 0; sign < SIGNS.length; sign++) {
                items.append(item(SIGNS[sign] + " horoscope for " + date.format(TODATE),
                        reading(sign, date.toEpochDay(), date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH))));
            }
        } catch (DateTimeParseException e) {
            // An unreadable date gives a channel with no items.
        }
        return items.toString();
    }

    /** One item for the sign in "sign" and the current week, month or year; none for an unknown sign. */
    static String period(Map<String, String> query, String kind) {
        int sign = signIndex(query.getOrDefault("sign", ""));
        if (sign < 0) {
            return "";
        }
        LocalDate today = LocalDate.now();
        String when;
        long seed;
        if (kind.equals("weekly")) {
            LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            when = "the week of " + monday.format(TODATE);
            seed = monday.toEpochDay();
        } else if (kind.equals("monthly")) {
            when = today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + today.getYear();
            seed = today.getYear() * 12L + today.getMonthValue();
        } else {
            when = String.valueOf(today.getYear());
            seed = today.getYear();
        }
        return item(SIGNS[sign] + " " + kind + " horoscope for " + when, reading(sign, seed, "this " + kind.substring(0, kind.length() - 2)));
    }

    static String reading(int sign, long seed, String when) {
        int n = (int) Math.floorMod(seed * 31 + sign * 17, 9973L);
        return SIGNS[sign] + ", " + when + " finds you " + MOODS[n % MOODS.length] + ". Put "
                + AREAS[(n / MOODS.length) % AREAS.length] + " first; your lucky number is " + (1 + n % 9) + ".";
    }

    static int signIndex(String name) {
        for (int i = 0; i < SIGNS.length; i++) {
            if (SIGNS[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    static String item(String title, String description) {
        return "<item><title>" + title + "</title><description>" + description + "</description></item>";
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static void reply(HttpExchange exchange, String items) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Horoscope</title>"
                + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
