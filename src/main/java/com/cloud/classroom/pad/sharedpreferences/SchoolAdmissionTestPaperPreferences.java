/*
 * Stores a test paper's choice questions as JSON under a key built from djh and mobile, in its own
 * preferences file, and parses them back into ChoiceTopicBean lists. It uses the same key form and
 * read fallbacks as the answer cache.
 */
package com.cloud.classroom.pad.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdmissionTestPaperPreferences {
    public static final String preferencesName = "SchoolAdmissionTestPaperPreferences";

    public static void catchSchoolAdmission(Context context, String djh, String mobile, String topicList) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        final String key = djh + mobile;
        // The caller passes JSON that is already serialized; it is not checked here, so bad JSON
        // only shows up when it is read back.
        editor.putString(key, topicList);
        editor.commit();
    }

    public static List<ChoiceTopicBean> getSchoolAdmission(Context context, String djh, String mobile) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        final String key = djh + mobile;
        String strJson = preferences.getString(key, "");
        List<ChoiceTopicBean> topicSubmitArrayList = new ArrayList<>();
        // No saved entry gives an empty list, and a parse failure is caught below and also gives
        // an empty list.
        if (strJson.equals("")) {
            topicSubmitArrayList = new ArrayList<>();
        } else {
            try {
                Gson gson = new Gson();
                topicSubmitArrayList = gson.fromJson(strJson, new TypeToken<List<ChoiceTopicBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                topicSubmitArrayList = new ArrayList<>();
            }
        }
        return topicSubmitArrayList;
    }

}
