/*
 * Fetches the list of available test papers from api/getExamination and delivers resultCode,
 * message and a list of TestPaperBean to a listener. When resultCode is "0", the reply's "list"
 * field is parsed with Gson. On any other code or on failure the listener receives an empty list,
 * so the list is never null.
 */
package com.cloud.classroom.pad.entry;

import android.app.Activity;

import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TestPaperEntry extends BaseEntry {
    public interface TestPaperEntryListener {
        void onTestPaperEntry(String resultCode, String message, List<TestPaperBean> testPaperList);
    }

    private TestPaperEntryListener listener;

    public TestPaperEntry(Activity activity,
                          TestPaperEntryListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void getTestPaper() {
        HashMap<String, String> maps = GetWebData.getTestPager();
        String url = GetWebData.ApplicationHttpHostHeader + "api/getExamination";
        requestStringRequest(url, 1, maps);
    }

    @Override
    public void praseResoneString(String dataString, HashMap<String, String> mirrorMap) {
        String resultCode = "", message = "";
        // Starts non-null and stays non-null on every path, so the catch block can pass it even
        // when parsing failed partway.
        List<TestPaperBean> testPaperList = new ArrayList<TestPaperBean>();
        try {
            JSONObject obj = new JSONObject(dataString);
            resultCode = obj.optString("resultCode");
            message = obj.optString("message");
            if (resultCode.equals("0")) {
                //解析题目列表
                String list = obj.optString("list");
                Gson gson = new Gson();
                testPaperList = gson.fromJson(list, new TypeToken<List<TestPaperBean>>() {
                }.getType());
                if (testPaperList == null) {
                    testPaperList = new ArrayList<TestPaperBean>();
                }
                // With a null listener the parsed list is discarded.
                if (listener != null) {
                    listener.onTestPaperEntry(resultCode, message, testPaperList);
                }
            } else if (listener != null) {
                listener.onTestPaperEntry(resultCode, message, testPaperList);
            }
        } catch (Exception e) {
            // Any parse failure, including a malformed list, reports "-1" with a fixed timeout
            // message and the empty list.
            e.printStackTrace();
            resultCode = "-1";
            message = "无法获取数据,网络连接超时";
            if (listener != null) {
                listener.onTestPaperEntry(resultCode, message, testPaperList);
            }
        }
    }
}
