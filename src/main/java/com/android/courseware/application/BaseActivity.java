/*
 * Gives every activity of the app common behaviour. Each activity registers itself with
 * XDDApplication in onCreate and is removed in onDestroy. It reports resume and pause to
 * StatService and turns the Back key into leaving the whole application. It keeps one progress
 * dialog and one confirm dialog and reuses them. registBaseReceiver builds one filter from custom,
 * download and upload actions, and each matching broadcast goes to the subclass's onReceiver;
 * onDestroy calls releaseResources first, then dismisses the dialog and unregisters the receiver.
 */
package com.android.courseware.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.cloud.classroom.pad.ui.CommonDialog;
import com.cloud.classroom.pad.ui.ProgressCommonDialog;
import com.cyrevel.courseware.download.DownLoadService;
import com.cyrevel.courseware.upload.UpLoadFileService;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.math.utils.ScreenResolutionUtils;
import com.cyrevel.pad.schooladmission.R;

/**
 * Activity基础类，与BaseFragment对应
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 下载服务发出的广播 */
	public static final String[] BroadcastDownLoadReceiverActions = new String[] {
			DownLoadService.DOWNLOAD_START_ACTION,
			DownLoadService.DOWNLOAD_STOP_ACTION,
			DownLoadService.DOWNLOAD_LOADING_ACTION,
			DownLoadService.DOWNLOAD_ERROR_ACTION,
			DownLoadService.DOWNLOAD_SCUESS_ACTION,
			DownLoadService.DOWNLOAD_FINISH_ACTION };

	/** 上传服务发出的广播 */
	public static final String[] BroadcastUpLoadReceiverActions = new String[] {
			UpLoadFileService.UPLOAD_START_ACTION,
			UpLoadFileService.UPLOAD_LOADING_ACTION,
			UpLoadFileService.UPLOAD_FINISH_ACTION,
			UpLoadFileService.UPLOAD_ERROR_ACTION };

	/**
	 * Made by the first showProgressDialog and reused until dismissProgressDialog clears it, so
	 * the first message stays: showing "A" and then "B" still reads "A".
	 */
	private ProgressCommonDialog dialog = null;
	/**
	 * Set up once by the first showCommitDialog and never cleared here, so later calls reuse its
	 * first title, texts and listener.
	 */
	private CommonDialog commonDialog = null;
	/**
	 * Non-null only after registBaseReceiver has registered it, which onDestroy checks before
	 * unregistering.
	 */
	private ApplicationBaseReceiver mApplicationBaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclass's own onCreate code continues, so the resolution is known when
		// it builds its views.
		ScreenResolutionUtils.initMobileResolution(this);
		XDDApplication.getInstance().pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The subclass releases its resources while the dialog and receiver are still in place;
		// the dialog is then dismissed so it does not outlive the window.
		releaseResources();
		dismissProgressDialog();
		if (mApplicationBaseReceiver != null) {
			unregisterReceiver(mApplicationBaseReceiver);
			mApplicationBaseReceiver = null;
		}
		XDDApplication.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and exits the application instead of just finishing this
		// activity; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出应用
	 */
	public void exitApp() {
		XDDApplication.getInstance().exitApp(this, true);
	}

	/**
	 * 释放资源
	 */
	public abstract void releaseResources();

	/**
	 * 处理注册的广播
	 */
	public abstract void onReceiver(Intent intent);

	public SDFileManager getSDFileManager() {
		return XDDApplication.getInstance().getSdFileManager();
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void openActivityForResult(Class<?> pClass, Bundle pBundle,
			int requestCode) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The context and message are used only when the dialog is first made; the isShowing check
	 * keeps a repeated call from showing it twice.
	 */
	public void showProgressDialog(Context context, String message) {
		if (dialog == null) {
			dialog = new ProgressCommonDialog(context, R.style.Dialog);
			dialog.setMessage(message);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void showCommitDialog(Context context, String title, String message,
			String okText, String cancelText,
			CommonDialog.OnCommonDialog listener) {
		if (commonDialog == null) {
			commonDialog = new CommonDialog(context);
			commonDialog.setTitle(title);
			commonDialog.setMsg(message);
			commonDialog.setCancleText(cancelText);
			commonDialog.setOkButtonText(okText);
			commonDialog.setListener(listener);
		}
		if (!commonDialog.isShowing()) {
			commonDialog.show();
		}
	}

	/**
	 * 注册广播
	 *
	 * @param broadcastReceiverAction 注册自定义Action
	 * @param needDownLoadReceiver    是否打开下载响应
	 * @param needUploadReceiver      是否打开上传响应
	 */
	public void registBaseReceiver(String[] broadcastReceiverAction,
			boolean needDownLoadReceiver, boolean needUploadReceiver) {
		// When all three are off nothing is registered; a non-null but empty array still registers
		// a filter with no actions.
		if (needDownLoadReceiver || needUploadReceiver
				|| broadcastReceiverAction != null) {
			IntentFilter filter = new IntentFilter();
			addReceiverAction(filter, broadcastReceiverAction);
			if (needDownLoadReceiver) {
				addReceiverAction(filter, BroadcastDownLoadReceiverActions);
			}
			if (needUploadReceiver) {
				addReceiverAction(filter, BroadcastUpLoadReceiverActions);
			}
			// The same receiver object is reused for every registration.
			if (mApplicationBaseReceiver == null) {
				mApplicationBaseReceiver = new ApplicationBaseReceiver();
			}
			registerReceiver(mApplicationBaseReceiver, filter);
		}
	}

	private void addReceiverAction(IntentFilter filter,
			String[] broadcastReceiverAction) {
		// A null array is skipped, and so are null or empty entries.
		if (broadcastReceiverAction != null) {
			for (String receiever : broadcastReceiverAction) {
				if (!TextUtils.isEmpty(receiever)) {
					filter.addAction(receiever);
				}
			}
		}
	}

	/**
	 * 注册的广播都交给onReceiver处理
	 */
	public class ApplicationBaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiver(intent);
		}
	}
}
