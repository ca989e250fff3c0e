package ad.render;

import org.json.JSONObject;

import java.util.Map;

/**
 * Writes report maps as JSON.
 */
public final class EventBuilder {
    public String toJson(Map payload) {
        return new JSONObject(payload).toString();
    }
}
