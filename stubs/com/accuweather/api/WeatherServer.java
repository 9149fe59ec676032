// Stand-in for the AccuWeather web service that the weather card's AccuweatherSource calls: a local HTTP server on
// 127.0.0.1 answering the requests that class builds (current conditions, 10-day daily and 12-hour hourly forecasts,
// location by key and by geoposition) in the service's JSON form, computed from the data a run gives it. Point the
// code at it by setting the system property "weather.service.endpoint" to endpoint(), e.g. http://127.0.0.1:8080.
// The data lists locations, temperatures in degrees Celsius, probabilities in percent:
//   {"locations": [{"key": "12345", "name": "Seattle", "area": "Washington", "country": "United States",
//     "localized": {"fr": {"name": "...", "area": "...", "country": "..."}}, "latitude": 47.6, "longitude": -122.3,
//     "current": {"weatherText": "Sunny", "weatherIcon": 1, "isDayTime": true, "temperature": 21.5},
//     "daily": [{"date": "2024-05-01T07:00:00-07:00", "minimum": 10, "maximum": 20, "dayIcon": 1, "nightIcon": 33,
//       "dayRain": 10, "daySnow": 0, "nightRain": 20, "nightSnow": 0}],
//     "hourly": [{"dateTime": "2024-05-01T08:00:00-07:00", "temperature": 12, "weatherIcon": 2}]}]}
package com.accuweather.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WeatherServer {
    private static final Pattern CURRENT = Pattern.compile("/currentconditions/v1/([^/]+)\\.json");
    private static final Pattern DAILY = Pattern.compile("/forecasts/v1/daily/(\\d+)day/([^/]+)\\.json");
    private static final Pattern HOURLY = Pattern.compile("/forecasts/v1/hourly/(\\d+)hour/([^/]+)\\.json");
    private static final Pattern GEOPOSITION = Pattern.compile("/locations/v1/cities/geoposition/search\\.json");
    private static final Pattern LOCATION = Pattern.compile("/locations/v1/([^/]+)\\.json");
    private static final int UNIT_CELSIUS = 17;
    private static final int UNIT_FAHRENHEIT = 18;
    private static final double EARTH_RADIUS_KM = 6371;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private JsonNode data = mapper.createObjectNode();

    private WeatherServer(final HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at the port, or at a free one for 0. */
    public static WeatherServer start(final int port) throws IOException {
        final HttpServer httpServer =
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final WeatherServer weatherServer = new WeatherServer(httpServer);
        httpServer.createContext("/", weatherServer::handle);
        httpServer.start();
        return weatherServer;
    }

    /** The value for the "weather.service.endpoint" property that points the code here. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers from this data from now on. */
    public synchronized void setData(final String json) throws IOException {
        data = mapper.readTree(json);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        int code;
        JsonNode body;
        try {
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            final String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new RequestException(405, "Method not allowed");
            }
            // Any non-empty apikey is accepted here, unlike the real service, which rejects keys
            // it did not issue.
            if (query.getOrDefault("apikey", "").isEmpty()) {
                throw new RequestException(401, "Api Authorization failed");
            }
            body = answer(path, query, currentData());
            code = 200;
        } catch (RequestException e) {
            code = e.code;
            body = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body = error(500, String.valueOf(e));
        }
        final byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonNode currentData() {
        return data;
    }

    private JsonNode answer(final String path, final Map<String, String> query, final JsonNode data)
            throws RequestException {
        final String language = query.getOrDefault("language", "");
        final boolean metric = Boolean.parseBoolean(query.get("metric"));
        Matcher m;
        if ((m = CURRENT.matcher(path)).matches()) {
            return currentConditions(location(data, m.group(1)));
        } else if ((m = DAILY.matcher(path)).matches()) {
            return dailyForecasts(location(data, m.group(2)), Integer.parseInt(m.group(1)), metric);
        } else if ((m = HOURLY.matcher(path)).matches()) {
            return hourlyForecasts(location(data, m.group(2)), Integer.parseInt(m.group(1)), metric);
        } else if (GEOPOSITION.matcher(path).matches()) {
            // Returns whichever listed location is nearest, however far away it is, unlike the
            // real service, which finds the place at those coordinates.
            return locationAnswer(nearest(data, query.get("q")), language);
        } else if ((m = LOCATION.matcher(path)).matches()) {
            return locationAnswer(location(data, m.group(1)), language);
        }
        throw new RequestException(404, "No such resource " + path);
    }

    private static JsonNode location(final JsonNode data, final String key) throws RequestException {
        for (final JsonNode location : data.path("locations")) {
            if (key.equals(location.path("key").asText())) {
                return location;
            }
        }
        throw new RequestException(400, "Invalid location key " + key);
    }

    /** The location closest to the "latitude,longitude" given, by great-circle distance. */
    private static JsonNode nearest(final JsonNode data, final String q) throws RequestException {
        final String[] parts = q == null ? new String[0] : q.split(",");
        final double latitude;
        final double longitude;
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(q);
            }
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            throw new RequestException(400, "Invalid geoposition " + q);
        }
        JsonNode best = null;
        double bestDistance = Double.MAX_VALUE;
        for (final JsonNode location : data.path("locations")) {
            final double distance = distanceKm(latitude, longitude,
                    location.path("latitude").asDouble(), location.path("longitude").asDouble());
            if (distance < bestDistance) {
                best = location;
                bestDistance = distance;
            }
        }
        if (best == null) {
            throw new RequestException(400, "No location near " + q);
        }
        return best;
    }

    private static double distanceKm(final double lat1, final double lon1, final double lat2, final double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private ObjectNode locationAnswer(final JsonNode location, final String language) {
        // The language only picks localized names here; weather text and forecasts stay as given,
        // whereas the real service translates those too.
        final JsonNode localized = location.path("localized").path(language);
        final ObjectNode node = mapper.createObjectNode();
        node.put("Key", location.path("key").asText());
        node.put("LocalizedName", localized.path("name").asText(location.path("name").asText()));
        node.put("EnglishName", location.path("name").asText());
        node.set("AdministrativeArea", names(localized.path("area").asText(location.path("area").asText()),
                location.path("area").asText()));
        node.set("Country", names(localized.path("country").asText(location.path("country").asText()),
                location.path("country").asText()));
        return node;
    }

    private ObjectNode names(final String localizedName, final String englishName) {
        final ObjectNode node = mapper.createObjectNode();
        node.put("LocalizedName", localizedName);
        node.put("EnglishName", englishName);
        return node;
    }

    private ArrayNode currentConditions(final JsonNode location) throws RequestException {
        final JsonNode current = location.path("current");
        if (current.isMissingNode()) {
            throw new RequestException(503, "No current conditions for " + location.path("key").asText());
        }
        final ArrayNode array = mapper.createArrayNode();
        final ObjectNode node = array.addObject();
        // Only these fields are given; the real service's current conditions carry many more, such
        // as the observation time.
        node.put("WeatherText", current.path("weatherText").asText());
        node.put("WeatherIcon", current.path("weatherIcon").asInt());
        node.put("IsDayTime", current.path("isDayTime").asBoolean());
        final double celsius = current.path("temperature").asDouble();
        final ObjectNode temperature = node.putObject("Temperature");
        temperature.set("Metric", value(celsius, true));
        temperature.set("Imperial", value(celsius, false));
        return array;
    }

    private ObjectNode dailyForecasts(final JsonNode location, final int days, final boolean metric) {
        final ObjectNode node = mapper.createObjectNode();
        final ArrayNode forecasts = node.putArray("DailyForecasts");
        for (final JsonNode day : location.path("daily")) {
            // Returns at most the days listed in the data, so fewer than the path asks for when
            // the data is short, unlike the real service, which gives the number requested.
            if (forecasts.size() >= days) {
                break;
            }
            final ObjectNode forecast = forecasts.addObject();
            forecast.put("Date", day.path("date").asText());
            final ObjectNode temperature = forecast.putObject("Temperature");
            temperature.set("Minimum", value(day.path("minimum").asDouble(), metric));
            temperature.set("Maximum", value(day.path("maximum").asDouble(), metric));
            forecast.set("Day", dayPart(day.path("dayIcon").asInt(), day.path("dayRain").asDouble(),
                    day.path("daySnow").asDouble()));
            forecast.set("Night", dayPart(day.path("nightIcon").asInt(), day.path("nightRain").asDouble(),
                    day.path("nightSnow").asDouble()));
        }
        return node;
    }

    private ObjectNode dayPart(final int icon, final double rain, final double snow) {
        final ObjectNode node = mapper.createObjectNode();
        node.put("Icon", icon);
        node.put("RainProbability", rain);
        node.put("SnowProbability", snow);
        return node;
    }

    private ArrayNode hourlyForecasts(final JsonNode location, final int hours, final boolean metric) {
        final ArrayNode forecasts = mapper.createArrayNode();
        for (final JsonNode hour : location.path("hourly")) {
            // As with the daily forecasts, short data yields fewer hours than the path asks for.
            if (forecasts.size() >= hours) {
                break;
            }
            final ObjectNode forecast = forecasts.addObject();
            forecast.put("DateTime", hour.path("dateTime").asText());
            forecast.put("WeatherIcon", hour.path("weatherIcon").asInt());
            forecast.set("Temperature", value(hour.path("temperature").asDouble(), metric));
        }
        return forecasts;
    }

    /** A temperature given in degrees Celsius, in Celsius or Fahrenheit rounded to a tenth. */
    private ObjectNode value(final double celsius, final boolean metric) {
        final ObjectNode node = mapper.createObjectNode();
        final double value = metric ? celsius : celsius * 9 / 5 + 32;
        node.put("Value", Math.round(value * 10) / 10.0);
        node.put("Unit", metric ? "C" : "F");
        node.put("UnitType", metric ? UNIT_CELSIUS : UNIT_FAHRENHEIT);
        return node;
    }

    private ObjectNode error(final int code, final String message) {
        final ObjectNode node = mapper.createObjectNode();
        node.put("Code", String.valueOf(code));
        node.put("Message", message);
        return node;
    }

    private static Map<String, String> parseQuery(final String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (final String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                final String name = eq < 0 ? pair : pair.substring(0, eq);
                final String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static final class RequestException extends Exception {
        final int code;

        RequestException(final int code, final String message) {
            super(message);
            this.code = code;
        }
    }
}
