package com.garrebex.mypocketsdk.common;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One API call (path, method, query parameters, headers, body) and the handle of its execution.
 */
public class Request {

    private String path = "";
    private String requestMethod = "GET";
    private List<String> params = new ArrayList<>();
    private List<NameValuePair> headers = new ArrayList<>();
    private JSONObject jsonParams = new JSONObject();
    private String contentType = null;
    private String uploadFilePath = null;

    private List<WeakReference<RequestCallback>> callbacks = new ArrayList<>();
    /**
     * Strong references, so that callbacks created only for this request are not collected.
     */
    private List<RequestCallback> retained = new ArrayList<>();

    private List<Request> sequentialRequests = null;
    private RequestAsyncTask task = null;

    /**
     * Base address from Environment, then the path, then the query parameters in the order added.
     */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(Environment.getBaseUrl());
        sb.append(path);
        for (int i = 0; i < params.size(); i++) {
            sb.append(i == 0 ? "?" : "&");
            sb.append(params.get(i));
        }
        return sb.toString();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, String value) {
        try {
            params.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Adds an already encoded "key=value&..." fragment; an empty fragment adds nothing.
     */
    public void addQuery(String query) {
        if (query != null && query.length() > 0) {
            params.add(query);
        }
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public JSONObject getJsonParams() {
        return jsonParams;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    /**
     * The file is sent as the body of a POST or PUT request.
     */
    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public List<WeakReference<RequestCallback>> getCallbacksWeak() {
        return callbacks;
    }

    public void addCallback(RequestCallback callback) {
        if (callback != null) {
            callbacks.add(new WeakReference<RequestCallback>(callback));
        }
    }

    public void retain(RequestCallback callback) {
        retained.add(callback);
    }

    /**
     * send() then tries these requests in order and stops at the first success, instead of
     * sending this request.
     */
    public void setSequentialRequests(List<Request> requests) {
        this.sequentialRequests = requests;
    }

    public Request send() {
        task = new RequestAsyncTask();
        if (sequentialRequests != null && sequentialRequests.size() > 0) {
            task.execute(sequentialRequests.toArray(new Request[sequentialRequests.size()]));
        } else {
            task.execute(this);
        }
        return this;
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

}
