/*
 * Provides helpers that read JSON from files, classpath resources and HTTP URLs, and that write
 * JSON to files as UTF-8. Others pull typed values (instants, string arrays, keyed maps) out of a
 * JSONObject. readObjectMap is the generic piece: it turns a nested object's properties into a map
 * through a per-key mapper, as PackageVersion does for its mods.
 */
package it.belvavo.pixelmoninstaller.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonUtilities {

    /**
     * The trailing Z field parses a numeric offset such as +0200. This single format instance is
     * shared by every readInstant call.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public static Instant readInstant(JSONObject source, String key) {
        try {
            // Parse failures are rethrown as an unchecked IllegalArgumentException, so callers
            // need no checked handling.
            return DATE_FORMAT.parse(source.getString(key)).toInstant();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String[] readStringArray(JSONObject source, String key) {
        // Elements that are not strings are dropped, so ["a", 1, "b"] yields {"a", "b"}.
        return source.getJSONArray(key).toList().stream()
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .toArray(String[]::new);
    }

    public static <T> Map<String, T> readObjectMap(JSONObject source, String key, BiFunction<JSONObject, String, T> mapper) {
        JSONObject root = source.getJSONObject(key);
        Map<String, T> result = new LinkedHashMap<>();
        // Each property of the nested object is passed, with its key, to mapper; for example,
        // JSONObject::getString reads it as a string.
        for(String currentKey : root.keySet()) {
            result.put(currentKey, mapper.apply(root, currentKey));
        }
        return result;
    }

    public static JSONObject readJson(Path file) throws IOException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    public static void writeJson(Path file, JSONObject object) throws IOException {
        Files.write(file, object.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject readJsonFromResources(String path) throws IOException {
        try(InputStream stream = ResourcesUtilities.requireResourceAsStream(path)) {
            return new JSONObject(new JSONTokener(stream));
        }
    }

    /**
     * Any status other than 200 raises IOException; for example, a 404 gives the message "Error,
     * response 404".
     */
    public static JSONObject readJsonFromUrl(URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setRequestMethod("GET");
        con.addRequestProperty("User-Agent", "Mozilla/4.0");
        con.setUseCaches(false);
        con.setAllowUserInteraction(false);
        con.connect();

        int status = con.getResponseCode();

        if(status != 200) {
            throw new IOException("Error, response " + status);
        }

        JSONObject result;
        try(InputStream stream = con.getInputStream()) {
            // Read response as JSON object
            result = new JSONObject(new JSONTokener(stream));
        }

        // Cleanup connection instance
        con.disconnect();

        return result;
    }

    private JsonUtilities() {}
}
