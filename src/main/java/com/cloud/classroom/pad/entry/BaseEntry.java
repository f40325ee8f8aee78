/*
 * Base for network calls that post form parameters through Volley and hand the reply text to a
 * subclass's praseResoneString. requestStringRequest copies the caller's parameters, adds default
 * ones, optionally delivers cached text first, then queues a request tagged with its URL.
 * onPraseResponse and onPraseErrorResponse route the result, and successful replies are saved to
 * the cache. Each delivery adds the URL minus the host header under RequestUrlKey, so subclasses
 * can tell which endpoint answered. Caching is turned on only through setCacheEntryParams, whose
 * map also serves as the cache key.
 */
package com.cloud.classroom.pad.entry;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cloud.classroom.http.CacheConfig;
import com.cloud.classroom.http.CacheManager;
import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.http.HttpHelper;
import com.cloud.classroom.http.VolleyErrorHelper;
import com.cloud.classroom.http.VolleySingleton;
import com.cyrevel.math.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseEntry {
    /**
     * Key under which the endpoint path is added to the map passed to praseResoneString.
     */
    protected final String RequestUrlKey = "requestUrlKey";
    protected boolean needCacheEntry = false;
    protected StringRequest stringRequest;
    protected Activity activity;
    /**
     * Cache-key parameters, kept separate from the request parameters; the map stays empty until
     * setCacheEntryParams replaces it.
     */
    private HashMap<String, String> cacheParams = new HashMap<>();


    public BaseEntry(Activity activity) {
        this.activity = activity;
        // Runs in the constructor, so the cache configuration is set up before any request from
        // this object reaches CacheManager.
        CacheConfig.initCacheConfig(activity);
    }

    public void setCacheEntryParams(boolean needCacheEntry, HashMap<String, String> cacheParams) {
        this.cacheParams = cacheParams;
        this.needCacheEntry = needCacheEntry;
    }

    /**
     * Receives a server reply, cached reply text, or a generated error JSON carrying resultCode
     * and message. The map holds the request parameters plus the RequestUrlKey entry.
     */
    public abstract void praseResoneString(String dataString, HashMap<String, String> mirrorMap);

    public void requestStringRequest(final String url, int method, final HashMap<String, String> entryMap) {
        // Cancels any queued request tagged with the same URL, so a repeated call to one endpoint
        // drops the earlier request still in flight.
        VolleySingleton.getVolleySingleton().getRequestQueue().cancelAll(url);
        // Works on a copy, so the default parameters and RequestUrlKey added later do not leak
        // into the caller's map.
        final HashMap<String, String> mirrorMap = createMirrorMap(entryMap);
        HttpHelper.addDefaultParams(activity, mirrorMap);
        logcatEntry(url, mirrorMap);
        // The cache lookup uses the cache-key map, not the request parameters.
        final String cacheData = getCacheData(url, cacheParams);
        // With caching on and cached text present, the subclass gets the cached data at once,
        // before the network reply arrives. RequestUrlKey is removed again afterwards so it is not
        // sent as a form parameter.
        if (needCacheEntry && !TextUtils.isEmpty(cacheData) && needCacheEntry) {
            LogUtil.v("需要取缓存数据");
            String webEntryName = url.replace(GetWebData.ApplicationHttpHostHeader, "");
            mirrorMap.put(RequestUrlKey, webEntryName);
            praseResoneString(cacheData, mirrorMap);
            mirrorMap.remove(RequestUrlKey);
        }
        stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onPraseResponse(response, mirrorMap, url, cacheData);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                onPraseErrorResponse(error, mirrorMap, url, cacheData);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                // The form body is the copied map, including the default parameters.
                return mirrorMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put(
                        "Accept",
                        "text/xml;"
                                + "application/json");
                headers.put("Accept-Language", "zh-CN");
                headers.put("Accept-Charset", "application/json");

                return headers;
            }
        };

        stringRequest.setTag(url);
        // A 20-second timeout with one retry; the backoff multiplier of 1.0 gives the retry the
        // same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));
        VolleySingleton.getVolleySingleton().getRequestQueue()
                .add(stringRequest);

    }

    /**
     * Cancels the request this object last created, if the field still holds it.
     */
    public void cancelEntry() {
        if (stringRequest != null) {
            stringRequest.cancel();
            stringRequest = null;
        }
    }

    /**
     * Shallow copy of every key and value; a null map throws NullPointerException.
     */
    public HashMap<String, String> createMirrorMap(
            HashMap<String, String> originalParams) {
        HashMap<String, String> mirror = new HashMap<>();
        Set<String> keys = originalParams.keySet();
        for (String key : keys) {
            String value = originalParams.get(key);
            mirror.put(key, value);
        }

        return mirror;
    }

    /**
     * Builds a query-style URL string only for logging. For example, "h/api/start" with {a=1, b=2}
     * first gets "?", then "a=1" (no "=" yet), then "&b=2", giving "h/api/start?a=1&b=2". Pair
     * order follows HashMap iteration.
     */
    private String logcatEntry(String url, HashMap<String, String> hashMap) {
        String serverUrl = url;
        if (!serverUrl.endsWith("?")) {
            serverUrl += "?";
        }
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (!serverUrl.contains("=")) {
                serverUrl += entry.getKey() + "=" + entry.getValue();
            } else {
                serverUrl += "&" + entry.getKey() + "=" + entry.getValue();
            }

        }
        LogUtil.v(serverUrl);
        return serverUrl;
    }

    private String getErrorJsonString(String resultCode, String message) {
        // Returns JSON with the given message and resultCode. A null or empty resultCode, or a
        // failure while building the JSON, yields a fixed network-error JSON with resultCode "-1".
        String errorJsonText = "";
        if (!TextUtils.isEmpty(resultCode)) {
            try {
                JSONObject jsonObjectError = new JSONObject();
                jsonObjectError.put("message", message);
                jsonObjectError.put("resultCode", resultCode);
                errorJsonText = jsonObjectError.toString();
            } catch (Exception e) {
                e.printStackTrace();
                errorJsonText = "{\"message\":\"网络异常,请稍后再试\",\"resultCode\":\"-1\"}";
            }
        } else {
            errorJsonText = "{\"message\":\"网络异常,请稍后再试\",\"resultCode\":\"-1\"}";
        }
        return errorJsonText;
    }

    public String getCacheData(String url, HashMap<String, String> params) {
        // Any exception from the lookup or the String cast leaves "" as the result. A null from
        // CacheManager passes through as null, which the callers' TextUtils.isEmpty checks treat
        // as empty.
        String data = "";
        try {
            Object object = CacheManager.get(url, params);
            data = (String) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void onPraseResponse(String response, HashMap<String, String> mirrorMap, String url, String cacheData) {
        LogUtil.v(response);
        try {
            // A reply that is not JSON throws here and skips the caching step, but still reaches
            // praseResoneString below.
            JSONObject obj = new JSONObject(response);
            String stateEntry = obj.optString("resultCode");
            String messageEntry = obj.optString("message");
            // Only when resultCode is "-1" and the message starts with a fixed prefix are the full
            // request URL and the reply logged again; this does not change the flow.
            if (!TextUtils.isEmpty(stateEntry) && stateEntry.equals("-1")
                    && !TextUtils.isEmpty(messageEntry) && messageEntry.startsWith("账号过期")) {
                String serverUrl = logcatEntry(url, mirrorMap);
                if (!TextUtils.isEmpty(serverUrl)) {
                    LogUtil.v("entry", "Request"
                            + serverUrl);
                    LogUtil.v("entey", "Response"
                            + response);
                }
            }
            // Replies with resultCode "0" are cached under the cache-key map when caching is on.
            // If cached data was already delivered, the method returns without calling
            // praseResoneString, and the fresh reply only refreshes the cache.
            if (!TextUtils.isEmpty(stateEntry) && stateEntry.equals("0") && needCacheEntry) {
                LogUtil.v("保存缓存数据");
                CacheManager.put(url, cacheParams, response);
                if (!TextUtils.isEmpty(cacheData)) {
                    stringRequest = null;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips the host header from the URL; for example, the host header plus "api/start"
        // becomes "api/start".
        String webEntryName = url.replace(GetWebData.ApplicationHttpHostHeader, "");
        mirrorMap.put(RequestUrlKey, webEntryName);
        praseResoneString(response, mirrorMap);
        stringRequest = null;
    }

    protected void onPraseErrorResponse(VolleyError error, HashMap<String, String> mirrorMap, String url, String cacheData) {
        try {
            // With caching on and cached text present, the cached text is handed to
            // praseResoneString again. Otherwise a "-1" error JSON built from the Volley error
            // message is delivered.
            if (needCacheEntry && !TextUtils.isEmpty(cacheData) && needCacheEntry) {
                String webEntryName = url.replace(GetWebData.ApplicationHttpHostHeader, "");
                mirrorMap.put(RequestUrlKey, webEntryName);
                praseResoneString(cacheData, mirrorMap);
            } else {
                String message = VolleyErrorHelper.getMessage(error);
                LogUtil.v(message);
                String errorString = getErrorJsonString("-1", message);
                String webEntryName = url.replace(GetWebData.ApplicationHttpHostHeader, "");
                mirrorMap.put(RequestUrlKey, webEntryName);
                praseResoneString(errorString, mirrorMap);
                stringRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorString = getErrorJsonString(null, "");
            String webEntryName = url.replace(GetWebData.ApplicationHttpHostHeader, "");
            mirrorMap.put(RequestUrlKey, webEntryName);
            praseResoneString(errorString, mirrorMap);
            stringRequest = null;
        }

    }
}
