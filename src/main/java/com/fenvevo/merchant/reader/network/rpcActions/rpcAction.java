package com.fenvevo.merchant.reader.network.rpcActions;

import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * One JSON-RPC call: the method, its named params and the URL of the server that serves it
 * (set by NetworkUtils.setUrlsForRpcAction; without one the client's default endpoint is used).
 * Subclasses fill the params in their constructor and name the answer's type in
 * {@link #createEvent()}.
 */
public abstract class rpcAction {

    private final String mMethod;
    private final JSONObject mParams = new JSONObject();
    private String mUrl;

    protected rpcAction(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }

    public JSONObject getParams() {
        return mParams;
    }

    /**
     * Adds a param; null values are left out, collections and maps become JSON arrays/objects.
     */
    protected void putParam(String name, Object value) {
        if (value == null) {
            return;
        }
        try {
            mParams.put(name, toJson(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Param " + name + " is not valid JSON", e);
        }
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The request body: {"jsonrpc": "2.0", "id": id, "method": ..., "params": {...}}.
     */
    public JSONObject toJsonRpc(long id) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        request.put("id", id);
        request.put("method", mMethod);
        request.put("params", mParams);
        return request;
    }

    /**
     * A new, empty answer of the type this call returns.
     */
    public rpcEvent createEvent() {
        return new rpcEvent();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mMethod + " -> " + mUrl + "}";
    }
}
