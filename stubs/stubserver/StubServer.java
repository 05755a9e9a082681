// Stand-in for the three outside web services the app asks (weather, reverse geocoding, IP
// location): one HTTP server on 127.0.0.1 answering
//   GET /weather?lat={lat}&lng={lng}    current conditions and 7 days of forecast (°F, times in seconds)
//   GET /geocode?latlng={lat},{lng}     the nearest known place as the address of the point
//   GET /iplocation                     the place of this host: the first place of the data file
// Answers are built from the request's coordinates, the current time and places.csv (city, region,
// country, country code, coordinates, time zone), read from the class path beside this class or
// else from stubs/stubserver/places.csv under the working directory (the project directory).
// Any other path: 404; missing or unreadable coordinates: 400.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {

    private static final String DATA_FILE = "places.csv";
    private static final String DATA_FILE_IN_PROJECT = "stubs/stubserver/places.csv";

    private final List<Place> places;
    private HttpServer server;

    public StubServer() throws IOException {
        places = loadPlaces();
    }

    /**
     * Starts listening on a free port of 127.0.0.1 and returns the base URL, "http://127.0.0.1:PORT".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/weather")) {
                double[] point = parseCoordinates(query.get("lat"), query.get("lng"));
                if (point == null) {
                    sendError(exchange, 400, "lat and lng are required numbers");
                } else {
                    send(exchange, 200, weather(point[0], point[1], System.currentTimeMillis()));
                }
            } else if (path.equals("/geocode")) {
                String latlng = query.get("latlng");
                String[] parts = latlng == null ? new String[0] : latlng.split(",");
                double[] point = parts.length == 2 ? parseCoordinates(parts[0], parts[1]) : null;
                if (point == null) {
                    sendError(exchange, 400, "latlng is required as {lat},{lng}");
                } else {
                    send(exchange, 200, geocode(point[0], point[1]));
                }
            } else if (path.equals("/iplocation")) {
                send(exchange, 200, ipLocation());
            } else {
                sendError(exchange, 404, "not found: " + path);
            }
        } finally {
            exchange.close();
        }
    }

    // ---- answers ----

    private JsonObject weather(double lat, double lng, long nowMs) {
        // Unlike a live weather service, which reports observed and forecast weather, everything
        // here is computed. The temperature comes from latitude, season and a seeded ±3 °C change.
        // The sky comes from a random generator seeded with the point rounded to a tenth of a
        // degree and the date, so repeated requests for one point and day always get the same sky.
        Place place = nearest(lat, lng);
        ZoneId zone = ZoneId.of(place.timezone);
        Instant now = Instant.ofEpochMilli(nowMs);
        LocalDate today = now.atZone(zone).toLocalDate();

        long[] todaySun = sunTimes(today, lat, lng);
        long nowSec = nowMs / 1000L;
        boolean isDay = nowSec >= todaySun[0] && nowSec < todaySun[1];
        double todayMeanC = meanTempC(lat, today);
        Condition todayCondition = condition(lat, lng, today, todayMeanC);

        double solarHour = solarMinutes(nowMs, lat, lng, today) / 60.0;
        // The current temperature follows a fixed daily curve rather than a reading: half of the
        // 10 °C range above the mean at 15:00 solar time and half below it at 03:00. For example,
        // a 20 °C mean gives 25 °C and 15 °C, whatever the sky.
        double tempC = todayMeanC + DAILY_RANGE_C / 2 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double cosZenith = cosZenith(nowMs, lat, lng, today);
        double uvIndex = Math.max(0, Math.round(12 * cosZenith * todayCondition.uvFactor));

        JsonObject currently = new JsonObject();
        currently.addProperty("time", nowSec);
        currently.addProperty("summary", todayCondition.summary);
        currently.addProperty("icon", isDay ? todayCondition.dayIcon : todayCondition.nightIcon);
        currently.addProperty("precipType", todayMeanC < 0 ? "snow" : "rain");
        currently.addProperty("precipProbability", todayCondition.precipProbability);
        currently.addProperty("temperature", round2(toFahrenheit(tempC)));
        currently.addProperty("humidity", todayCondition.humidity);
        // Wind speed is the second draw of the day's seeded generator, 2 to 11.9, plus 20 on Windy
        // days. It is fixed for each point and day rather than measured.
        currently.addProperty("windSpeed", windSpeed(lat, lng, today, todayCondition));
        currently.addProperty("uvIndex", uvIndex);

        JsonArray days = new JsonArray();
        // Each forecast day is built exactly as that date will be built once it is today, with its
        // high and low always 5 °C either side of the mean. So a forecast for a date never changes
        // as the date nears, while a live forecast is revised.
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            double meanC = meanTempC(lat, date);
            Condition condition = condition(lat, lng, date, meanC);
            long[] sun = sunTimes(date, lat, lng);
            JsonObject day = new JsonObject();
            day.addProperty("time", date.atStartOfDay(zone).toEpochSecond());
            day.addProperty("summary", condition.summary);
            day.addProperty("icon", condition.dayIcon);
            day.addProperty("sunriseTime", sun[0]);
            day.addProperty("sunsetTime", sun[1]);
            day.addProperty("temperatureMax", round2(toFahrenheit(meanC + DAILY_RANGE_C / 2)));
            day.addProperty("temperatureMin", round2(toFahrenheit(meanC - DAILY_RANGE_C / 2)));
            days.add(day);
        }
        JsonObject daily = new JsonObject();
        daily.add("data", days);

        JsonObject root = new JsonObject();
        root.addProperty("latitude", lat);
        root.addProperty("longitude", lng);
        root.addProperty("timezone", place.timezone);
        // The time zone and offset are those of the nearest listed place, not of the point itself
        // as a live service gives them. A point far from every place in the file, or near a zone
        // border, can therefore get another zone's time.
        root.addProperty("offset", zone.getRules().getOffset(now).getTotalSeconds() / 3600.0);
        root.add("currently", currently);
        root.add("daily", daily);
        return root;
    }

    private JsonObject geocode(double lat, double lng) {
        Place place = nearest(lat, lng);
        JsonArray components = new JsonArray();
        components.add(component(place.city, place.city, "locality"));
        components.add(component(place.region, place.region, "administrative_area_level_1"));
        components.add(component(place.country, place.countryCode, "country"));

        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);

        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", place.city.equals(place.region)
                ? place.city + ", " + place.country
                : place.city + ", " + place.region + ", " + place.country);
        result.add("address_components", components);
        result.add("geometry", geometry);
        JsonArray results = new JsonArray();
        results.add(result);

        JsonObject root = new JsonObject();
        // The answer always has status OK and exactly one city-level result, whatever the distance
        // to the nearest listed place. A live reverse geocoder can return several results,
        // street-level addresses, or no result for a point without an address.
        root.addProperty("status", "OK");
        root.add("results", results);
        return root;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        component.add("types", types);
        return component;
    }

    private JsonObject ipLocation() {
        Place place = places.get(0);
        JsonObject root = new JsonObject();
        root.addProperty("country_code", place.countryCode);
        root.addProperty("city", place.city);
        root.addProperty("country", place.country);
        root.addProperty("latitude", place.latitude);
        root.addProperty("longitude", place.longitude);
        return root;
    }

    // ---- the weather model: climate by latitude and season, sky by a seed of place and day ----

    private static final double DAILY_RANGE_C = 10;

    private static class Condition {
        final String summary;
        final String dayIcon;
        final String nightIcon;
        final double precipProbability;
        final double humidity;
        final double uvFactor;

        Condition(String summary, String dayIcon, String nightIcon, double precipProbability, double humidity,
                  double uvFactor) {
            this.summary = summary;
            this.dayIcon = dayIcon;
            this.nightIcon = nightIcon;
            this.precipProbability = precipProbability;
            this.humidity = humidity;
            this.uvFactor = uvFactor;
        }
    }

    private static final Condition[] CONDITIONS = {
            new Condition("Clear", "clear-day", "clear-night", 0.0, 0.45, 1.0),
            new Condition("Partly Cloudy", "partly-cloudy-day", "partly-cloudy-night", 0.1, 0.6, 0.7),
            new Condition("Overcast", "cloudy", "cloudy", 0.3, 0.75, 0.3),
            new Condition("Rain", "rain", "rain", 0.8, 0.9, 0.2),
            new Condition("Foggy", "fog", "fog", 0.2, 0.95, 0.3),
            new Condition("Windy", "wind", "wind", 0.1, 0.5, 0.8),
    };
    private static final Condition SNOW = new Condition("Snow", "snow", "snow", 0.8, 0.9, 0.2);

    private static Random seeded(double lat, double lng, LocalDate date) {
        return new Random((Math.round(lat * 10) * 7919L + Math.round(lng * 10)) * 1000003L + date.toEpochDay() * 0x9E3779B97F4A7C15L);
    }

    private static Condition condition(double lat, double lng, LocalDate date, double meanTempC) {
        Condition condition = CONDITIONS[seeded(lat, lng, date).nextInt(CONDITIONS.length)];
        return condition.summary.equals("Rain") && meanTempC < 0 ? SNOW : condition;
    }

    private static double windSpeed(double lat, double lng, LocalDate date, Condition condition) {
        Random random = seeded(lat, lng, date);
        random.nextInt();
        double speed = 2 + random.nextInt(100) / 10.0;
        return condition.summary.equals("Windy") ? speed + 20 : speed;
    }

    /**
     * The day's mean temperature in °C: warm at the equator, colder and more seasonal towards the
     * poles (warmest in July in the north, in January in the south), plus up to ±3 °C of day to day
     * change.
     */
    private static double meanTempC(double lat, LocalDate date) {
        double absLat = Math.abs(lat);
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0) * (lat >= 0 ? 1 : -1);
        double change = (seeded(lat, 0, date).nextDouble() - 0.5) * 6;
        return 28 - 0.45 * absLat + 0.3 * absLat * season + change;
    }

    private static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- the sun (NOAA's approximate equations) ----

    private static double fractionalYear(LocalDate date) {
        return 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
    }

    /** Equation of time, in minutes. */
    private static double equationOfTime(double g) {
        return 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
    }

    /** Solar declination, in radians. */
    private static double declination(double g) {
        return 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    }

    /**
     * Sunrise and sunset of the date at the point, in seconds since the epoch. Where the sun stays
     * down all day both are solar noon; where it stays up they are twelve hours either side of it.
     */
    private static long[] sunTimes(LocalDate date, double lat, double lng) {
        double g = fractionalYear(date);
        double decl = declination(g);
        double latRad = Math.toRadians(lat);
        double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(latRad) * Math.cos(decl))
                - Math.tan(latRad) * Math.tan(decl);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
        double eqTime = equationOfTime(g);
        long midnightUtc = date.toEpochDay() * 86400L;
        double sunriseMinutes = 720 - 4 * (lng + hourAngle) - eqTime;
        double sunsetMinutes = 720 - 4 * (lng - hourAngle) - eqTime;
        return new long[]{midnightUtc + Math.round(sunriseMinutes * 60), midnightUtc + Math.round(sunsetMinutes * 60)};
    }

    /** True solar time at the point, in minutes after solar midnight (0..1440). */
    private static double solarMinutes(long nowMs, double lat, double lng, LocalDate date) {
        double utcMinutes = (nowMs / 60000.0) % 1440;
        double minutes = (utcMinutes + equationOfTime(fractionalYear(date)) + 4 * lng) % 1440;
        return minutes < 0 ? minutes + 1440 : minutes;
    }

    /** Cosine of the sun's zenith angle at the point now (below 0 at night). */
    private static double cosZenith(long nowMs, double lat, double lng, LocalDate date) {
        double decl = declination(fractionalYear(date));
        double hourAngle = Math.toRadians(solarMinutes(nowMs, lat, lng, date) / 4 - 180);
        double latRad = Math.toRadians(lat);
        return Math.sin(latRad) * Math.sin(decl) + Math.cos(latRad) * Math.cos(decl) * Math.cos(hourAngle);
    }

    // ---- places ----

    private static class Place {
        String city;
        String region;
        String country;
        String countryCode;
        double latitude;
        double longitude;
        String timezone;
    }

    private Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double distance = distanceKm(lat, lng, place.latitude, place.longitude);
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<Place> loadPlaces() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            in = new FileInputStream(new File(DATA_FILE_IN_PROJECT));
        }
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            reader.readLine(); // header
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.split(",");
                Place place = new Place();
                place.city = fields[0].trim();
                place.region = fields[1].trim();
                place.country = fields[2].trim();
                place.countryCode = fields[3].trim();
                place.latitude = Double.parseDouble(fields[4].trim());
                place.longitude = Double.parseDouble(fields[5].trim());
                place.timezone = fields[6].trim();
                places.add(place);
            }
        }
        return places;
    }

    // ---- HTTP ----

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    /** {lat, lng}, or null when either is missing or not a number. */
    private static double[] parseCoordinates(String lat, String lng) {
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        send(exchange, status, body);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
