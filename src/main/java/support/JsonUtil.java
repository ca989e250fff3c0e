package support;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers of the viewability report. */
public final class JsonUtil {
  private JsonUtil() {}

  /** A rect as {"x", "y", "width", "height"}. */
  public static JSONObject rect(int x, int y, int width, int height) {
    JSONObject json = new JSONObject();
    try {
      json.put("x", x);
      json.put("y", y);
      json.put("width", width);
      json.put("height", height);
    } catch (JSONException e) {
      // keys are fixed and values are ints, so put cannot fail
    }
    return json;
  }

  /** Tags the object with an id under "id". */
  public static void put(JSONObject json, String id) {
    try {
      json.put("id", id);
    } catch (JSONException e) {
      // a non-null key cannot fail
    }
  }
}
