/*
 * Parses a file whose top level must be a JSON object and rebuilds it as a JsonValue tree,
 * recursing into each nested object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads a settings file: nested objects whose leaves are kept as strings.
 */
public class JsonReader {
    public JsonValue parse(FileHandle file) {
        try {
            return toValue(new JSONObject(file.readString()));
        } catch (JSONException e) {
            throw new RuntimeException("Not a JSON object: " + file.path, e);
        }
    }

    private JsonValue toValue(Object value) throws JSONException {
        // Anything that is not an object, arrays and numbers included, becomes its string form, so
        // 12 is stored as "12".
        if (!(value instanceof JSONObject)) {
            return new JsonValue(String.valueOf(value));
        }
        JSONObject object = (JSONObject) value;
        JsonValue result = new JsonValue();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.add(key, toValue(object.get(key)));
        }
        return result;
    }
}
