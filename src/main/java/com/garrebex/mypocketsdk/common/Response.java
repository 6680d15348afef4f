/*
 * Holds the outcome of one request: the originating Request, the status code (null when none was
 * read), a header list, the raw body bytes, a UTF-8 text view, a lazily parsed JSON object, and
 * any exception raised. RequestAsyncTask fills it by setting the status, adding headers, then
 * calling setBinarydata and setBody, which decodes the bytes and attempts JSON parsing. The JSON
 * lookup helpers return null instead of throwing when the body is not a JSON object or a key is
 * missing.
 */
package com.garrebex.mypocketsdk.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /**
     * Null when no status was read, as after a connection failure or a cancel before the response.
     */
    private Integer responseCode = null;
    private List<NameValuePair> headers = new ArrayList<>();
    private String body = null;
    /**
     * Once a parse succeeds, the cached object is returned and never re-parsed; a failed parse
     * leaves it null and is retried on each call.
     */
    private JSONObject bodyJson = null;

    private Throwable exception = null;

    private Request request = null;
    private byte[] binarydata = null;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Throwable getException() {
        return exception;
    }

    public byte[] getBinarydata() {
        return binarydata;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public void setBinarydata(byte[] binarydata) {
        this.binarydata = binarydata;
    }

    /**
     * Null names and values become empty strings, so getHeader can call getName safely.
     */
    public void addHeader(String key, String value) {
        if (key == null) {
            key = "";
        }
        if (value == null) {
            value = "";
        }
        headers.add(new BasicNameValuePair(key, value));
    }

    public List<NameValuePair> getHeaders() {
        return this.headers;
    }

    public String getBody() {
        return body;
    }

    /**
     * The argument is ignored: the body is always decoded from binarydata as UTF-8, and when
     * binarydata is null the constructor throws and body becomes null.
     */
    public void setBody(String body) {
        try {
            this.body = new String(binarydata, "UTF-8");
        } catch (Exception e) {
            this.body = null;
        }
        getJsonBody();
    }

    public JSONObject getJsonBody() {
        if (bodyJson != null) {
            return bodyJson;
        }

        if (body != null) {
            try {
                // The body must be a JSON object at top level; a top-level array or plain text
                // throws JSONException and leaves the cache null.
                bodyJson = new JSONObject(body);
            } catch (JSONException e) {
                bodyJson = null;
            }
        }
        return bodyJson;
    }

    /**
     * Returns null when the body is not a JSON object, or the key is absent or of the wrong type.
     */
    public String getJsonStringValue(String key) {
        JSONObject jsonBody = getJsonBody();
        String ret = null;
        try {
            if (jsonBody != null) {
                ret = jsonBody.getString(key);
            }
        } catch (JSONException e) {}
        return ret;
    }

    public JSONArray getJsonArray(String key) {
        JSONObject jsonBody = getJsonBody();
        JSONArray ret = null;
        try {
            if (jsonBody != null) {
                ret =  jsonBody.getJSONArray(key);
            }
        } catch (JSONException e) {}
        return ret;
    }

    public JSONObject getJsonObject(String key) {
        JSONObject jsonBody = getJsonBody();
        JSONObject ret = null;
        try {
            if (jsonBody != null) {
                ret =  jsonBody.getJSONObject(key);
            }
        } catch (JSONException e) {}
        return ret;
    }

    public long getContentLength() {
        String contentLength = getHeader("Content-Length");
        long length = 0L;
        try {
            // Long.parseLong throws NumberFormatException for a null or non-numeric header, so
            // "1024" gives 1024 and a missing header gives 0.
            length = Long.parseLong(contentLength);
        } catch (NumberFormatException e) {}

        return length;
    }

    public String getContentType() {
        return getHeader("Content-Type");
    }

    public String getHeader(String name) {
        String ret = null;
        // Names match ignoring case, and a later match overwrites an earlier one, so duplicate
        // headers return the last value.
        for(int i=0; i<headers.size(); ++i) {
            NameValuePair pair = headers.get(i);
            if (pair.getName().equalsIgnoreCase(name)) {
                ret = pair.getValue();
            }
        }
        return ret;
    }

}
