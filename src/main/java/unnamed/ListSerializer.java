/*
 * Writes a list as JSON text with Gson's default settings.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.List;

public class ListSerializer {
    public String toJson(List<?> list) {
        return new Gson().toJson(list);
    }
}
