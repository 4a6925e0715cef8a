package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request body: its toString() is the JSON object text that NetworkTask posts.
 */
public class RequestParams {
    public final JSONObject values = new JSONObject();

    public RequestParams(int capacity) {
    }

    public void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void putArray(String key, JSONArray array) {
        put(key, array);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
