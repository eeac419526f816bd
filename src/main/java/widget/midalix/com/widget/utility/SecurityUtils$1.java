package widget.midalix.com.widget.utility;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Subclass that captures Map<String, Object> so Gson can deserialize that generic type.
 */
class SecurityUtils$1 extends TypeToken<Map<String, Object>> {
    public SecurityUtils$1() {
        super();
    }
}
