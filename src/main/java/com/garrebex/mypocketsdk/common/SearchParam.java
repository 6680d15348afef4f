package com.garrebex.mypocketsdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key/value conditions of a search, written out as a query string.
 */
public class SearchParam {

    private Map<String, String> data = new HashMap<String, String>();

    public void put(String key, String value) {
        data.put(key, value);
    }

    /**
     * Builds "key=value" pairs joined by "&" for the given keys in their order, with URL-encoded
     * values. Keys that were never put (or put with null) are left out; an empty value is kept,
     * e.g. "searchFolderId=".
     */
    protected String stringValue(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = data.get(key);
            if (value == null) {
                continue;
            }
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

}
