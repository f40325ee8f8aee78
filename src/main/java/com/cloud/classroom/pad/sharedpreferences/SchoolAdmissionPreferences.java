/*
 * Caches a candidate's submitted answers as a JSON list under a key built from djh and mobile,
 * together with one remaining-time value for the whole file. catchSchoolAdmission writes both in
 * one commit. getSchoolAdmission parses the stored JSON back into TopicSubmitBean objects, and
 * getTestLeftTime reads the time.
 */
package com.cloud.classroom.pad.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.classroom.pad.bean.TopicSubmitBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdmissionPreferences {
    public static final String preferencesName = "SchoolAdmissionPreferences";

    public static final String testLeftTime = "testLeftTime";

    public static void catchSchoolAdmission(Context context, String djh, String mobile, String topicList, long testLeftTime_t) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is djh followed directly by mobile, with no separator.
        final String key = djh + mobile;
        editor.putString(key, topicList);
        // This key is the same for every candidate, so the last save sets the time that all
        // readers get.
        editor.putLong(testLeftTime, testLeftTime_t);
        editor.commit();
    }

    public static List<TopicSubmitBean> getSchoolAdmission(Context context, String djh, String mobile) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        final String key = djh + mobile;
        String strJson = preferences.getString(key, "");
        List<TopicSubmitBean> topicSubmitArrayList = new ArrayList<>();
        // A missing key yields an empty list, and malformed JSON is caught and also yields an
        // empty list, so parse errors never reach the caller.
        if (strJson.equals("")) {
            topicSubmitArrayList = new ArrayList<>();
        } else {
            try {
                Gson gson = new Gson();
                topicSubmitArrayList = gson.fromJson(strJson, new TypeToken<List<TopicSubmitBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                topicSubmitArrayList = new ArrayList<>();
            }
        }
        return topicSubmitArrayList;
    }

    public static long getTestLeftTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        // Returns 2147483647 when no time has been saved yet.
        return preferences.getLong(testLeftTime, 2147483647L);
    }

}
