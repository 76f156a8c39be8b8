/*
 * A value is either a leaf holding a string or an object holding named children in insertion
 * order, and the constructor used fixes which. The typed getters look up a child and parse its
 * string. toString writes the tree back as JSON in which every leaf is a quoted string.
 */
package unnamed;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A string, or an object of named values in file order. Numbers and flags are stored as strings
 * and read with getInt, getFloat and getBoolean.
 */
public class JsonValue {
    private String string;
    private LinkedHashMap<String, JsonValue> children;

    public JsonValue(String string) {
        this.string = string;
    }

    public JsonValue() {
        children = new LinkedHashMap<>();
    }

    /**
     * Valid only on an object: on a leaf, children is null and this throws.
     */
    public boolean has(String name) {
        return children.containsKey(name);
    }

    public JsonValue get(String name) {
        return children.get(name);
    }

    public void add(String name, JsonValue value) {
        children.put(name, value);
    }

    /**
     * Throws a NullPointerException when the name is absent, because get then returns null.
     */
    public String getString(String name) {
        return get(name).string;
    }

    public int getInt(String name) {
        return Integer.parseInt(getString(name));
    }

    public float getFloat(String name) {
        return Float.parseFloat(getString(name));
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }

    public void setString(String string) {
        this.string = string;
    }

    /**
     * JSON text that JsonReader reads back.
     */
    @Override
    public String toString() {
        if (children == null) {
            return JSONObject.quote(string);
        }
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, JsonValue> child : children.entrySet()) {
            // A length above one means an entry is already written, so a separator goes before
            // every entry after the first.
            if (text.length() > 1) {
                text.append(",\n");
            }
            text.append(JSONObject.quote(child.getKey())).append(':').append(child.getValue());
        }
        return text.append('}').toString();
    }
}
