/*
 * Saves, reads and clears the signed-in user's id and password in the private "account"
 * preferences file. Each method opens the file by name, so no shared instance is needed, and
 * commit writes synchronously before returning. Readers return an empty string for a missing key,
 * which is also the state after clearAccount.
 */
package com.cloud.classroom.pad.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountLoginPreferences {
    public static final String preferencesName = "account";

    public static final String Account = "account";
    public static final String PASSWORD = "password";

    public static void catchAccount(Context context, String userId,
                                    String passwrod) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Both values go into one commit, so they are stored together.
        editor.putString(Account, userId);
        editor.putString(PASSWORD, passwrod);
        editor.commit();
    }

    /**
     * Replaces only the password and leaves the stored id as it was.
     */
    public static void catchPassword(Context context, String passwrod) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PASSWORD, passwrod);
        editor.commit();
    }

    public static void clearAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in this file, not just the two named constants.
        editor.clear();
        editor.commit();
    }

    public static String getAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        return preferences.getString(Account, "");
    }

    public static String getPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        return preferences.getString(PASSWORD, "");
    }

}
