/*
 * Started service that downloads one package described by an UpgradeDownLoadBean. It shows
 * progress in an ongoing notification and announces each stage by broadcast. A start command with
 * ACTION_ADD_TO_DOWNLOAD deletes any existing target file and then starts an asynchronous
 * download. Start, finish, error and success are each broadcast with the URL and the bean. Error
 * or success removes the notification and stops the service, and success first opens the package
 * installer.
 */
package com.cloud.classroom.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.cyrevel.courseware.download.AsyncHttpClient;
import com.cyrevel.courseware.download.FileHttpResponseHandler;
import com.cyrevel.pad.schooladmission.R;

import java.io.File;

public class UpgradeDownLoadService extends Service {
	public static final String ACTION_ADD_TO_DOWNLOAD = "upgrade_add_to_download";
	public static final String EXTRA_DOWNLOAD_DATA = "upgrade_downloa_data";
	public static final String UPGRADE_DOWNLOAD_START_ACTION = "upgrade_download_start_action";
	public static final String UPGRADE_DOWNLOAD_FINISH_ACTION = "upgrade_download_finish_action";
	public static final String UPGRADE_DOWNLOAD_STOP_ACTION = "upgrade_download_stop_action";
	public static final String UPGRADE_DOWNLOAD_ERROR_ACTION = "upgrade_download_error_action";
	public static final String UPGRADE_DOWNLOAD_SCUESS_ACTION = "upgrade_download_scuess_action";
	public static final String UPGRADE_DOWNLOAD_FILEBEAN = "upgrade_download_filebean";
	public static final String UPGRADE_DOWNLOAD_URL = "upgrade_download_url";

	/**
	 * A string resource id reused as the notification id, so every progress update replaces the
	 * same notification and each cancel removes it.
	 */
	private static final int UPGRADE_DOWNLOAD_NOTIFY_ID = R.string.app_name;

	private final String TAG = UpgradeDownLoadService.class.getSimpleName();

	private FileHttpResponseHandler fHandler;
	private AsyncHttpClient mAsyncHttpClient;

	private NotificationManager mNotificationManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate");
		mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart a started service with a null intent; there is then nothing to
		// download.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String action = intent.getAction();
		Log.v("UpgradeDownLoadService", "DownloadService.onStart - " + action);
		// Actions other than ACTION_ADD_TO_DOWNLOAD are ignored.
		if (action.equals(ACTION_ADD_TO_DOWNLOAD)) {
			final UpgradeDownLoadBean entry = (UpgradeDownLoadBean) intent.getSerializableExtra(EXTRA_DOWNLOAD_DATA);
			downLoadFile(entry);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Deletes any earlier file at the target path first. The client and handler fields are
	 * replaced on each call, so they refer only to the most recent download.
	 */
	private void downLoadFile(final UpgradeDownLoadBean entry) {
		File fileFolder = new File(entry.getsFileFolder());
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		File file = new File(fileFolder.getAbsoluteFile() + File.separator + entry.getsFileName());
		if (file.exists()) {
			file.delete();
		}

		mAsyncHttpClient = new AsyncHttpClient();
		fHandler = new FileHttpResponseHandler(entry.getsFileFolder(), entry.getsFileName()) {
			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				// Float division then truncation, e.g. 3,000,000 of 4,000,000 bytes gives 75.
				int progressAmount = (int) (currentSize * 100.0f / totalSize);
				displayNotifcation(entry, progressAmount);
			}

			@Override
			public void onStart() {
				// Progress 0 selects the "preparing" text before any bytes arrive.
				displayNotifcation(entry, 0);
				sendBroadcast(UPGRADE_DOWNLOAD_START_ACTION, entry);
			}

			@Override
			public void onFinish() {
				sendBroadcast(UPGRADE_DOWNLOAD_FINISH_ACTION, entry);
			}

			@Override
			public void onFailure(Throwable error, String strMsg) {
				sendBroadcast(UPGRADE_DOWNLOAD_ERROR_ACTION, entry);
				mNotificationManager.cancel(UPGRADE_DOWNLOAD_NOTIFY_ID);
				stopSelf();
			}

			@Override
			public void onSuccess(byte[] binaryData) {
				// The success broadcast and notification removal come before the installer launch
				// and stopSelf, which also cancels the notification in onDestroy.
				sendBroadcast(UPGRADE_DOWNLOAD_SCUESS_ACTION, entry);
				mNotificationManager.cancel(UPGRADE_DOWNLOAD_NOTIFY_ID);
				setup(entry.getDownLoadFilePath());
				stopSelf();
			}

		};
		Toast.makeText(getApplicationContext(), "开始下载更新包...", Toast.LENGTH_SHORT).show();
		mAsyncHttpClient.download(entry.getDownloadURL(), fHandler);
	}

	public void setup(String filePath) {
		Toast.makeText(getApplicationContext(), "更新包下载成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		mNotificationManager.cancel(UPGRADE_DOWNLOAD_NOTIFY_ID);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Builds a fresh notification on each call under the fixed id: ongoing, not auto-cancelled,
	 * with a determinate bar of max 100. The text follows the same 100 / above-0 / 0 rule as the
	 * activity's progress text.
	 */
	private void displayNotifcation(UpgradeDownLoadBean entry, int progressAmount) {
		NotificationCompat.Builder mBuilder = null;
		String progressStr;
		if (progressAmount == 100) {
			progressStr = "下载更新包完成,正在安装请稍后...";
		} else if (progressAmount > 0) {
			progressStr = "正在下载更新包" + progressAmount + "%";
		} else {
			progressStr = "正在准备下载更新包";
		}

		mBuilder = new NotificationCompat.Builder(UpgradeDownLoadService.this);
		mBuilder.setContentTitle(entry.getsFileDes()).setContentText(progressStr)
				.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL)).setTicker(entry.getsFileDes()).setWhen(System.currentTimeMillis()).setAutoCancel(false)
				.setOngoing(true).setSmallIcon(entry.getLocalIconResourceId()).setProgress(100, progressAmount, false);
		Notification notification = mBuilder.build();
		mNotificationManager.notify(UPGRADE_DOWNLOAD_NOTIFY_ID, notification);

	}

	/**
	 * Wraps an empty Intent with request code 1, used as the notification's content intent.
	 */
	public PendingIntent getDefalutIntent(int flags) {
		return PendingIntent.getActivity(this, 1, new Intent(), flags);
	}

	/**
	 * Overload of Context.sendBroadcast that puts the URL and the whole bean in the extras, so
	 * receivers can tell which download the action belongs to.
	 */
	public void sendBroadcast(String action, UpgradeDownLoadBean mFileBean) {
		Intent it = new Intent(action);
		Bundle bundle = new Bundle();
		bundle.putString(UPGRADE_DOWNLOAD_URL, mFileBean.getDownloadURL());
		bundle.putSerializable(UPGRADE_DOWNLOAD_FILEBEAN, mFileBean);
		it.putExtras(bundle);
		sendBroadcast(it);
	}

}
