/*
 * Gson type token that captures the type Map<String, Object>, for deserializing JSON objects into
 * maps.
 */
package widget.midalix.com.widget.utility;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringObjectMapToken extends TypeToken<Map<String, Object>> {
    public StringObjectMapToken() {
        super();
    }
}
