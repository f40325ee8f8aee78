/*
 * Keeps the logged-in user's UserModule both in the application singleton and as JSON in the
 * "user" preferences file. The two catchUserBean overloads update both places. getUserModule and
 * getUserModuleJsonStr read only the file, while isLogin reads only the singleton. The two can
 * therefore differ, for example after clearUserPreferences, which empties the file but leaves the
 * singleton.
 */
package com.cloud.classroom.pad.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.UserModule;
import com.google.gson.Gson;

public class UserSharedPreferences {
    public static final String preferencesName = "user";

    public static final String AccountJson = "json";

    public static void catchUserBean(Context context, String userIdJson) {

        // Empty or unparsable JSON puts a blank UserModule in memory, but the raw string is still
        // saved below exactly as given.
        if (userIdJson.equals("")) {
            XDDApplication.getInstance().setUserModule(new UserModule());
        } else {
            try {
                Gson gson = new Gson();
                UserModule mUserModule = gson.fromJson(userIdJson, UserModule.class);
                XDDApplication.getInstance().setUserModule(mUserModule);
            } catch (Exception e) {
                e.printStackTrace();
                XDDApplication.getInstance().setUserModule(new UserModule());
            }
        }

        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AccountJson, userIdJson);
        editor.commit();
    }

    public static void catchUserBean(Context context, UserModule mUserModule) {
        // The same object placed in the singleton is serialized to the file.
        XDDApplication.getInstance().setUserModule(mUserModule);
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String userIdJson = gson.toJson(mUserModule);
        editor.putString(AccountJson, userIdJson);
        editor.commit();
    }


    /**
     * Parses a fresh object on each call, so edits to the result are not stored until it is passed
     * to catchUserBean.
     */
    public synchronized static UserModule getUserModule(Context context) {

        UserModule mUserModule = new UserModule();
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        String strJson = preferences.getString(AccountJson, "");
        if (strJson.equals("")) {
            return new UserModule();
        } else {
            try {
                Gson gson = new Gson();
                mUserModule = gson.fromJson(strJson, UserModule.class);
            } catch (Exception e) {
                e.printStackTrace();
                mUserModule = new UserModule();
            }
        }
        return mUserModule;
    }

    public static boolean isLogin(Context context) {
        UserModule mUserModule = XDDApplication.getInstance().getUserModule();
        // Login state depends only on the in-memory module having a non-empty userId.
        if (!TextUtils.isEmpty(mUserModule.getUserId())) {
            return true;
        }
        return false;
    }

    public static void clearUserPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes an empty string instead of removing the key; readers treat both the same and fall
        // back to a blank module.
        editor.putString(AccountJson, "");
        editor.commit();
    }

    //获取登录信息
    public synchronized static String getUserModuleJsonStr(Context context) {

        // Returns the raw stored JSON, or an empty string when nothing was saved or after
        // clearUserPreferences.
        String strJson = "";
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        strJson = preferences.getString(AccountJson, "");

        return strJson;
    }

}
