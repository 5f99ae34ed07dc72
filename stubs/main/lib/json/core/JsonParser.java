package lib.json.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the JSON library's JsonParser, which can't be had: hands on to org.json, which the
 * Android platform ships.
 */
public class JsonParser {
    public static JsonMessage parse(String json) throws JSONException {
        return toMessage(new JSONObject(json));
    }

    public static String serialize(JsonMessage message) {
        return toObject(message).toString();
    }

    private static JsonMessage toMessage(JSONObject object) {
        JsonMessage message = new JsonMessage();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value instanceof JSONObject) {
                value = toMessage((JSONObject) value);
            }
            message.fields.put(key, value == JSONObject.NULL ? null : value);
        }
        return message;
    }

    private static JSONObject toObject(JsonMessage message) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : message.fields.entrySet()) {
            Object value = field.getValue();
            values.put(field.getKey(), value instanceof JsonMessage ? toObject((JsonMessage) value) : value);
        }
        return new JSONObject(values);
    }
}
