/*
 * Part of the backend stand-in: its data, in memory, as JSON objects in named tables.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private int nextId = 1000;

    /**
     * A store loaded from the seed file shipped beside this class; in it $THIS_MONTH and
     * $LAST_MONTH stand for the months ("yyyy-MM") around today.
     */
    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            Store store = new Store();
            YearMonth now = YearMonth.now();
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("$THIS_MONTH", now.toString()).replace("$LAST_MONTH", now.minusMonths(1).toString());
            JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    store.table(e.getKey()).add(row.getAsJsonObject());
                }
            }
            return store;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** Puts this store back to the data of another, freshly seeded one. */
    public void reset(Store seed) {
        tables.clear();
        tables.putAll(seed.tables);
        nextId = seed.nextId;
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    /** The first row whose field has this value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field has this value. */
    public synchronized List<JsonObject> all(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row.deepCopy());
        }
        return a;
    }
}
