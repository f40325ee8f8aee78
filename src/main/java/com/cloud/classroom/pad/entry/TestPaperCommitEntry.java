/*
 * Submits a finished test paper to api/submit with the paper code, the elapsed duration and the
 * answers as one topicArray string. It then forwards the reply's resultCode and message to a
 * listener, while BaseEntry supplies queuing, default parameters and error handling.
 */
package com.cloud.classroom.pad.entry;

import android.app.Activity;

import com.cloud.classroom.http.GetWebData;

import java.util.HashMap;

import org.json.JSONObject;

public class TestPaperCommitEntry extends BaseEntry {

    public interface TestPaperCommitEntryListener {
        void onTestPaperCommitEntry(String resultCode, String message);
    }

    /**
     * May be null, in which case every result is dropped without notice.
     */
    private TestPaperCommitEntryListener listener;

    public TestPaperCommitEntry(Activity activity,
                                TestPaperCommitEntryListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void commitTestPaper(String djh,
                                String jtzh,
                                String testCode,
                                long duration,
                                String topicArray) {

        // GetWebData.commitTestPaper builds the form map from these values; the answers arrive
        // here already flattened into the topicArray string.
        HashMap<String, String> maps = GetWebData
                .commitTestPaper(djh, jtzh, testCode, duration, topicArray);
        String url = GetWebData.ApplicationHttpHostHeader
                + "api/submit";
        requestStringRequest(url, 1, maps);
    }

    @Override
    public void praseResoneString(String dataString, HashMap<String, String> mirrorMap) {
        // Forwards resultCode and message as read with optString, so a missing key gives "". Text
        // that cannot be parsed becomes resultCode "-1" with a fixed timeout message.
        String stateEntry = "", messageEntry = "";
        try {
            JSONObject obj = new JSONObject(dataString);
            stateEntry = obj.optString("resultCode");
            messageEntry = obj.optString("message");
            if (listener != null) {
                listener.onTestPaperCommitEntry(stateEntry, messageEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stateEntry = "-1";
            messageEntry = "无法获取数据,网络连接超时";
            if (listener != null) {
                listener.onTestPaperCommitEntry(stateEntry, messageEntry);
            }
        }
    }
}
