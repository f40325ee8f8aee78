/*
 * Shows the upgrade screen for the version passed in the "AppVersionInfo" extra, downloads the new
 * package and hands it to the system installer. On create, a background thread deletes any old
 * upgrade.apk in the download folder. It then posts a delayed message whose handler starts the
 * download. Download callbacks set loadState and the button label, and the button's click handling
 * branches on that state. The failure and cancel dialogs and setup all branch on the force-upgrade
 * flag: "1" exits the whole app, "0" only finishes this screen.
 */
package com.cloud.classroom.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.http.NetWorkHelper;
import com.cyrevel.courseware.download.AsyncHttpClient;
import com.cyrevel.courseware.download.FileHttpResponseHandler;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.io.File;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	/**
	 * Folder and file name are used by the deletion, the download target and the install intent,
	 * so all three point at the same file.
	 */
	public static final String RootFilePath = Environment.getExternalStorageDirectory().getPath() + "/download";
	public static final String mFileName = "upgrade.apk";
	private TextView upgradePercent, upgradeTitle, upgradeInfo;
	private AppVersionInfo mAppVersionInfo;
	private AsyncHttpClient mAsyncHttpClient;
	private FileHttpResponseHandler fHandler;
	/**
	 * onClick branches on this value, so each callback that changes the download's progress must
	 * keep it in step with the button label.
	 */
	private int loadState = 0;// 0:下载失败 1:下载中 2:下载成功
	private Button upgradeButton;
	private Activity activity;
	private ProgressBar progressBar = null;
	/**
	 * Built as a field during construction, so it is tied to the main thread's looper and
	 * handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.comm_upgrade);
		// Must run before initView, which reads mAppVersionInfo for the title.
		getBundleExtras();
		initView();
		initAPKFile();
	}

	/**
	 * Without the serialized AppVersionInfo extra the screen has nothing to download and calls
	 * finish.
	 */
	private void getBundleExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("AppVersionInfo")) {
			mAppVersionInfo = (AppVersionInfo) bundle.getSerializable("AppVersionInfo");
		} else {
			finish();
		}
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.upgrade_pb);
		upgradeTitle = (TextView) findViewById(R.id.upgrade_title);
		upgradePercent = (TextView) findViewById(R.id.upgrade_percent);
		upgradeInfo = (TextView) findViewById(R.id.upgrade_info);
		upgradeButton = (Button) findViewById(R.id.upgradeBtn);
		upgradeButton.setOnClickListener(this);
		progressBar.setMax(100);
		loadState = 0;
		upgradeButton.setText("下载");
		String appName = getResources().getString(R.string.app_name);
		upgradeTitle.setText(appName + "(版本：" + mAppVersionInfo.getVersion() + ")");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void releaseResources() {

	}

	/**
	 * File work runs off the main thread; the 100 ms delayed empty message then reaches
	 * handleMessage, which starts the download on the main thread.
	 */
	private void initAPKFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File fileFolder = new File(RootFilePath);
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				File file = new File(fileFolder.getAbsoluteFile() + File.separator + mFileName);
				if (file.exists()) {
					file.delete();
				}
				handler.sendEmptyMessageDelayed(0, 100);
			}
		}).start();
	}

	/**
	 * Each call builds a new client and response handler, so a retry replaces fHandler and the
	 * dialogs act on the latest download.
	 */
	private void downloadFile() {
		mAsyncHttpClient = new AsyncHttpClient();
		fHandler = new FileHttpResponseHandler(RootFilePath, mFileName) {
			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				loadState = 1;
				upgradeButton.setText("取消");
				changeProgress(totalSize, currentSize);
			}

			@Override
			public void onStart() {
				loadState = 1;
				upgradeButton.setText("取消");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error, String strMsg) {
				loadState = 0;
				upgradeFaileDialog();
			}

			// The installer is launched at once; the "安装" label with loadState 2 lets a click on
			// the button call setup again.
			@Override
			public void onSuccess(byte[] binaryData) {
				setup();
				loadState = 2;
				upgradeButton.setText("安装");
			}

		};
		mAsyncHttpClient.download(mAppVersionInfo.getSourceUrl(), fHandler);
	}

	/**
	 * When no network is available, the generic retry text is replaced. Retry clears the interrupt
	 * flag and restarts the download. Cancel finishes this screen for optional upgrades, or shows
	 * a toast and exits the app for forced ones.
	 */
	protected void upgradeFaileDialog() {
		String failMsg = "软件下载失败，是否重试?";
		if (!NetWorkHelper.isNetworkAvailable(activity)) {
			failMsg = "网络连接失败,请稍后重试";
		}
		AlertDialog.Builder dilaog = new AlertDialog.Builder(this);
		dilaog.setMessage(failMsg);
		dilaog.setTitle("提示");
		dilaog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				fHandler.setInterrupt(false);
				downloadFile();
			}
		});
		dilaog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fHandler.setInterrupt(false);
				if (mAppVersionInfo.getForceUpgrade().equals("0")) {
					dialog.dismiss();
					finish();
				} else if (mAppVersionInfo.getForceUpgrade().equals("1")) {
					dialog.dismiss();
					CommonUtils.showShortToast(activity, "必须更新到新版本后才能继续使用");
					XDDApplication.getInstance().exitApp(activity, true);
				}
			}
		});
		dilaog.create();
		dilaog.show();
	}

	/**
	 * Used both for the back key and for the button while downloading. Confirming an optional
	 * upgrade interrupts the running download before finishing. A forced upgrade exits the app
	 * instead.
	 */
	protected void cancelUpgradeFaileDialog() {
		AlertDialog.Builder dilaog = new AlertDialog.Builder(this);
		dilaog.setMessage("您确定要取消更新吗？");
		dilaog.setTitle("提示");
		dilaog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mAppVersionInfo.getForceUpgrade().equals("0")) {
					dialog.dismiss();
					if (fHandler != null)
						fHandler.setInterrupt(true);
					finish();
				} else if (mAppVersionInfo.getForceUpgrade().equals("1")) {
					dialog.dismiss();
					CommonUtils.showShortToast(activity, "必须更新到新版本后才能继续使用");
					XDDApplication.getInstance().exitApp(activity, true);
				}
			}
		});
		dilaog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dilaog.create();
		dilaog.show();
	}

	/**
	 * The product is computed in long before the cast. For example, 500,000 of 2,000,000 bytes
	 * gives 100*500000/2000000 = 25 and the text "正在下载更新包25%". Exactly 100 shows the completed
	 * text, and 0 shows the preparing text.
	 */
	private void changeProgress(long totalSize, long totalReadSize) {
		int progressAmount = (int) (100 * totalReadSize / totalSize);
		String progressStr;
		if (progressAmount == 100) {
			progressStr = "下载更新包完成,正在安装请稍后...";
		} else if (progressAmount > 0) {
			progressStr = "正在下载更新包" + progressAmount + "%";
		} else {
			progressStr = "正在准备下载更新包";
		}
		upgradePercent.setText(progressStr);
		progressBar.setProgress(progressAmount);
		String fileSie = "安装包大小:";
		upgradeInfo.setText(fileSie + CommonUtils.convertStorage(totalSize));
	}

	/**
	 * An ACTION_VIEW intent on the file URI with the APK MIME type opens the package installer in
	 * a new task. A forced upgrade then exits the app, while an optional one just finishes this
	 * screen.
	 */
	public void setup() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(RootFilePath + File.separator + mFileName)), "application/vnd.android.package-archive");
		startActivity(intent);
		if (mAppVersionInfo.getForceUpgrade().equals("1")) {
			XDDApplication.getInstance().exitApp(activity, true);
		} else if (mAppVersionInfo.getForceUpgrade().equals("0")) {
			finish();
		}
	}

	@Override
	public void onReceiver(Intent intent) {
	}

	/**
	 * Back is always consumed and opens the cancel confirmation instead of closing the screen;
	 * other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelUpgradeFaileDialog();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upgradeBtn:
			if (loadState == 2) {
				setup();
			} else if (loadState == 1) {
				cancelUpgradeFaileDialog();
			} else if (loadState == 0) {
				upgradeFaileDialog();
			}
			break;
		}
	}

	/**
	 * Any message starts a download; the only one sent is the delayed message from initAPKFile.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		downloadFile();
		return false;
	}
}
