/*
 * Sends the request that starts a test paper to the api/start endpoint and reports the reply's
 * resultCode and message to a listener. The form parameters come from GetWebData.startDoTopic, and
 * BaseEntry handles queuing, default parameters and the error JSON.
 */
package com.cloud.classroom.pad.entry;

import android.app.Activity;

import com.cloud.classroom.http.GetWebData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开始做题回复接口
 */

public class StartDoTestPaperEntry extends BaseEntry {

    public interface StartDoTestPaperEntryListener {
        void onStartDoTestPaperEntry(String resultCode, String message);
    }

    private StartDoTestPaperEntryListener listener;

    public StartDoTestPaperEntry(Activity activity,
                                 StartDoTestPaperEntryListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void startDoTopic(String djh, String jtzh, String testCode, String testName) {
        HashMap<String, String> maps = GetWebData.startDoTopic(djh, jtzh, testCode, testName);
        String url = GetWebData.ApplicationHttpHostHeader
                + "api/start";
        // Method 1 is Volley's POST, so the parameters travel in the request body.
        requestStringRequest(url, 1, maps);
    }

    @Override
    public void praseResoneString(String dataString, HashMap<String, String> mirrorMap) {
        // Any reply, including BaseEntry's generated error JSON, is forwarded as is, and a missing
        // key gives "" through optString. Text that is not JSON produces resultCode "-1" with a
        // fixed timeout message. With a null listener the result is dropped.
        String stateEntry = "", messageEntry = "";
        try {
            JSONObject obj = new JSONObject(dataString);
            stateEntry = obj.optString("resultCode");
            messageEntry = obj.optString("message");
            if (listener != null) {
                listener.onStartDoTestPaperEntry(stateEntry, messageEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stateEntry = "-1";
            messageEntry = "无法获取数据,网络连接超时";
            if (listener != null) {
                listener.onStartDoTestPaperEntry(stateEntry, messageEntry);
            }
        }
    }

}
