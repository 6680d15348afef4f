/*
 * Wraps org.json lookups so a missing key or wrongly typed value gives null instead of an
 * exception, letting parsers treat optional fields alike.
 */
package com.soldarix.dpf.twitter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParserUtil {
    public static JSONArray getJSONArray(JSONObject rootObject, String arrayAttr) {
        JSONArray jsonArray = null;
        // Every exception is swallowed, including one from a null rootObject, so null cannot be
        // told apart from a missing key.
        try {
            jsonArray = rootObject.getJSONArray(arrayAttr);
        } catch (Exception e) {

        }
        return jsonArray;
    }

    public static JSONObject getJSONObject(JSONObject rootObject, String objectAttr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = rootObject.getJSONObject(objectAttr);

        } catch (Exception e) {

        }
        return jsonObject;
    }

    public static String getStringByJSONObject(JSONObject rootObject, String stringAttr) {
        String value = null;
        try {
            value = rootObject.getString(stringAttr);
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Returns false if either argument is null, so two nulls are not equal.
     */
    public static boolean compareString(String fist, String second) {
        boolean result = false;
        if (fist != null && second != null) {
            if (fist.equals(second)) {
                result = true;
            }
        }
        return result;
    }
}
