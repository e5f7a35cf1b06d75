package unnamed;

/**
 * Values for JSON bodies: JSONObject.put with null removes the key, so null is sent as "".
 */
public class JsonStrings {
    private JsonStrings() {
    }

    public static String toJsonValue(String value) {
        return value == null ? "" : value;
    }
}
