package lib.json.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the JSON library's JsonMessage, which can't be had: a JSON object as a map of its
 * fields, a nested object being a JsonMessage of its own. JsonParser hands on to org.json.
 */
public class JsonMessage {
    public Map<String, Object> fields = new LinkedHashMap<>();

    /**
     * A nested object comes back as its JSON text, a number as its digits, a missing key as null.
     */
    public String getString(String key) {
        Object value = fields.get(key);
        if (value instanceof JsonMessage) {
            return ((JsonMessage) value).toJson();
        }
        return value == null ? null : String.valueOf(value);
    }

    public JsonMessage getJsonMessage(String key) {
        Object value = fields.get(key);
        return value instanceof JsonMessage ? (JsonMessage) value : null;
    }

    public String toJson() {
        return JsonParser.serialize(this);
    }
}
