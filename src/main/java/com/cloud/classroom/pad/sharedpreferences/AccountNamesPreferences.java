/*
 * Keeps the known account names in the "accountNames" preferences file, using each name as the key
 * and its id as the value. Because names are keys, saving the same name again replaces its id
 * instead of adding a second entry.
 */
package com.cloud.classroom.pad.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class AccountNamesPreferences {
    public static final String preferencesName = "accountNames";

    public static final String Account = "account";

    public static void catchAccount(Context context, String userName,
                                    String userId) {
        SharedPreferences preferences = context.getSharedPreferences(
                preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userName, userId);
        editor.commit();
    }

    /**
     * Returns only the keys, that is the names, in no guaranteed order; an empty file gives an
     * empty array.
     */
    public static String[] getAllAccount(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        Map<String, String> allAccount = (Map<String, String>) userInfo.getAll();
        String[] accounts = new String[allAccount.size()];
        int i = 0;
        for (Map.Entry<String, String> accout : allAccount.entrySet()) {
            accounts[i++] = accout.getKey();
        }
        return accounts;
    }

}
