/*
 * Asks the server whether a newer app version exists, compares it with the installed versionName
 * and, when it is newer, shows an upgrade prompt. The prompt either starts a download service or
 * opens an upgrade screen. startUpdate records the installed version and the mode, then runs
 * GetNewVersionTask: its background step fetches and parses the reply, and its main-thread step
 * shows the result. Auto mode shows nothing unless an update is found, while manual mode adds a
 * progress dialog and always reports the outcome. The forceUpgrade flag decides whether declining
 * just closes the prompt or exits the app.
 */
package com.cloud.classroom.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.ui.UpgradeAppDialog;
import com.google.gson.Gson;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import org.json.JSONObject;

public class CheckAppUpdate {

    public final static int UPDATE_AUTO = 0;
    public final static int UPDATE_MANUAL = 1;

    /**
     * Read by the running task in onPreExecute and onPostExecute; startUpdate sets it before
     * starting a new task.
     */
    private int mUpdateType = UPDATE_AUTO;

    private Activity activity;
    /**
     * Written on the caller's thread in startUpdate and read by doInBackground on a worker thread.
     * If the package lookup throws, no task is started.
     */
    private String currentVersionName;
    public static final String appCode = "xykt-pt004";
    private GetNewVersionTask mGetNewVersionTask;

    public CheckAppUpdate(Activity context) {
        this.activity = context;
    }

    /**
     * Saves the given version under the key upgradeVersion in the default shared preferences, and
     * commit writes it synchronously. Called with the server's version when a manual check finds
     * the app current.
     */
    public static void setAppUpgradeVersion(Context context, String value) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("upgradeVersion", value);
        editor.commit();
    }

    public void startUpdate(int type) {
        PackageManager upgradesInfo = activity.getPackageManager();
        try {
            PackageInfo packageInfo = upgradesInfo.getPackageInfo(activity.getPackageName(), 0);
            currentVersionName = packageInfo.versionName;

            // An earlier check that has not finished is cancelled so only the newest task delivers
            // a result. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so it
            // shows no dialog.
            if (mGetNewVersionTask != null && mGetNewVersionTask.getStatus() != AsyncTask.Status.FINISHED) {
                mGetNewVersionTask.cancel(true);
            }
            mUpdateType = type;
            mGetNewVersionTask = new GetNewVersionTask();
            mGetNewVersionTask.execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9. */
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // Missing trailing parts count as 0, so 1.2 and 1.2.0 are equal. For 1.2 against 1.10, the
        // first parts match and 2 < 10 returns -1. A non-numeric part throws
        // NumberFormatException, which the caller's catch turns into a failed check.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

    class GetNewVersionTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;
        /**
         * Set in doInBackground and read in onPostExecute. Its result field, enable or disable,
         * tells an up-to-date app apart from a failed check when no update is offered.
         */
        private AppVersionInfo info = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mUpdateType == UPDATE_MANUAL) {
                // Only manual checks show progress. The dialog can be cancelled, but doing so only
                // closes it and does not stop the task.
                dialog = ProgressDialog.show(activity, "提示", "请稍后...");
                dialog.setCancelable(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The reply is JSON whose sourceInfo string is parsed again by Gson into
                // AppVersionInfo. Any resultCode other than 0 leaves info null and returns false,
                // which manual mode reports as a failure.
                String returnData = GetWebData.updateAppStatus(activity, CheckAppUpdate.appCode);
                JSONObject jsonObject = new JSONObject(returnData.toString());
                String resultCode = jsonObject.optString("resultCode");
                String sourceInfo = jsonObject.optString("sourceInfo");
                if (resultCode.equals("0")) {
                    Gson gson = new Gson();
                    info = gson.fromJson(sourceInfo, AppVersionInfo.class);

                    // An update is offered only when the installed version compares lower than the
                    // server's; an equal or higher version marks info as disable.
                    if (info != null && currentVersionName != null && compareVersion(currentVersionName, info.getVersion()) < 0) {
                        info.setResult("enable");
                        return true;
                    } else {
                        info.setResult("disable");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Closed before any result dialog so the two never overlap; it is null in auto mode.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result) {
                showDialog(info);
            } else {
                if (mUpdateType == UPDATE_MANUAL) {
                    String message;
                    // Example: in a manual check where the server version equals the installed
                    // one, info is disable, so the message says the app is current and the version
                    // is saved. A network or parse error leaves info null and shows the failure
                    // message instead.
                    if (info != null && info.result != null && info.result.equals("disable")) {
                        message = "当前版本为最新版本";
                        setAppUpgradeVersion(activity, info.getVersion());
                    } else {
                        message = "更新失败，请稍后再试";
                    }

                    showMessageDialog("提示", message);
                }
            }

        }
    }

    public void showMessageDialog(String title, String str) {
        AlertDialog.Builder dilaog = new AlertDialog.Builder(activity);
        dilaog.create();
        dilaog.setMessage(str);
        dilaog.setTitle(title);
        dilaog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dilaog.show();
    }

    /**
     * Built on the application context rather than the activity. Title, message and labels are set
     * before show because UpgradeAppDialog applies them in onCreate, and the non-empty cancel
     * label selects its two-button layout.
     */
    public void showDialog(final AppVersionInfo info) {
        final UpgradeAppDialog dialog = new UpgradeAppDialog(XDDApplication.getInstance());
        dialog.setTitle("更新提示");
        String upgradeMessage = "";
        String summary = CommonUtils.nullToString(info.getSummary());
        if (!summary.equals("")) {
            upgradeMessage = ":\n" + summary;
        }
        dialog.setMsg("发现新的版本(" + info.getVersion() + ")" + upgradeMessage);
        dialog.setOkButtonText("下载安装");
        dialog.setCancletext("取消");
        // Back cannot cancel the dialog by itself; the key listener below decides what happens,
        // based on forceUpgrade.
        dialog.setCancelable(false);
        dialog.setListener(new UpgradeAppDialog.OnUpgradeAppDialog() {
            @Override
            public void OnClick(boolean isOk) {
                // UpgradeAppDialog has already dismissed itself before this runs. On OK,
                // forceUpgrade 0 downloads in the background through startService, and any other
                // value opens UpgradeActivity with the version info. On cancel, 1 shows a toast
                // and exits the app, 0 only closes, and other values do nothing more.
                // getForceUpgrade must be non-null because equals is called on it.
                if (isOk) {
                    dialog.dismiss();
                    if (info.getForceUpgrade().equals("0")) {
                        startService(info);
                    } else {
                        Intent intent = new Intent(activity, UpgradeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AppVersionInfo", info);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                } else {
                    if (info.getForceUpgrade().equals("0")) {
                        dialog.dismiss();
                    } else if (info.getForceUpgrade().equals("1")) {
                        CommonUtils.showShortToast(activity, "必须更新到新版本后才能继续使用");
                        dialog.dismiss();
                        XDDApplication.getInstance().exitApp(activity, true);
                    }
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Returning false passes the key on to default handling, which
                // setCancelable(false) keeps from cancelling, so only these branches close the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (info.getForceUpgrade().equals("1")) {
                        CommonUtils.showShortToast(activity, "必须更新到新版本后才能继续使用");
                        dialog.dismiss();
                        XDDApplication.getInstance().exitApp(activity, true);

                    } else if (info.getForceUpgrade().equals("0")) {
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });

        // Shown from the application context, so it needs a system alert window
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void startService(AppVersionInfo mAppVersionInfo) {
        String appName = activity.getResources().getString(
                R.string.app_name);

        // The service gets the action upgrade_add_to_download and a bean holding the source URL,
        // the fixed file name upgrade.apk, the app name and the folder from
        // UpgradeActivity.RootFilePath.
        Intent it = new Intent(XDDApplication.getInstance().getBaseContext(),
                UpgradeDownLoadService.class);
        it.setAction("upgrade_add_to_download");
        UpgradeDownLoadBean mUpgradeDownLoadBean = new UpgradeDownLoadBean(
                mAppVersionInfo.getSourceUrl(), "upgrade.apk", appName,
                UpgradeActivity.RootFilePath);
        mUpgradeDownLoadBean.setLocalIconResourceId(R.drawable.ic_launcher1);
        it.putExtra("upgrade_downloa_data", mUpgradeDownLoadBean);
        activity.startService(it);
    }

}
