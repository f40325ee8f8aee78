/*
 * Runs the app's update flow end to end against the server returned by TestEnv.server(): the
 * check, the version dialog, the download and the install intent. A forced update goes through
 * UpgradeActivity, while one that is not forced goes through UpgradeDownLoadService. Background
 * threads do the network work and post back to the paused main looper. Each test therefore
 * alternates between advancing that looper and polling with TestEnv.waitFor. Failures are covered
 * too: a refused request, a missing APK, and a cancel in the middle of a download.
 */
package com.cloud.classroom.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.courseware.application.LoginActivty;
import com.android.courseware.application.XDDApplication;
import com.android.courseware.schooladmission.MainActivityTest;
import com.cloud.classroom.http.GetWebData;
import com.cyrevel.pad.schooladmission.R;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The app update, against the server stand-in; the check runs from a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class CheckAppUpdateTest {

	/**
	 * The file the server serves as version 1.0.2; downloaded copies are compared to it byte for
	 * byte.
	 */
	private static final File APK = new File("stubs/data/apk/schooladmission-1.0.2.apk");

	private ExamServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Opens the login screen, whose automatic check finds 1.0.2 on the server, and taps 下载安装. */
	private LoginActivty downloadFromLoginScreen() throws Exception {
		// Both waits are needed. The first lets the login screen's exam list arrive; the second
		// waits until the automatic update check has shown UpgradeAppDialog.
		LoginActivty login = Robolectric.buildActivity(LoginActivty.class).setup().get();
		// The exam list comes in too, so that no reply of the login screen's is left in the looper.
		TestEnv.waitFor(() -> ((TextView) login.findViewById(R.id.login_test_name)).getText().length() > 0);
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.cloud.classroom.pad.ui.UpgradeAppDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新的版本(1.0.2):\n修复已知问题，优化答题体验。",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		TextView ok = dialog.findViewById(R.id.alert_view_ok1);
		assertEquals("下载安装", ok.getText().toString());
		ok.performClick();
		// Runs whatever the click posted, so the started activity or service is recorded before
		// the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	/** A forced update: the download screen, the APK, the install intent, then the app exits. */
	@Test
	@Config(shadows = MainActivityTest.ExitShadow.class)
	public void forcedUpdateIsDownloadedAndInstalled() throws Exception {
		// With the force flag on, the tap must start UpgradeActivity and no service; the next test
		// checks the reverse with the flag off.
		server.setForceUpgrade("1");
		LoginActivty login = downloadFromLoginScreen();
		assertNull(shadowOf(login).getNextStartedService());
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
		final UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
		assertEquals(activity.getString(R.string.app_name) + "(版本：1.0.2)",
				((TextView) upgrade.findViewById(R.id.upgrade_title)).getText().toString());
		// the download starts from a message delayed by 100 ms: the paused looper's clock moves on
		TestEnv.waitFor(() -> {
			// Each poll moves the clock 100 ms so the delayed start and every later posted
			// progress step can run. Polling stops once the activity finishes after handing off
			// the install.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return upgrade.isFinishing();
		});

		File file = new File(UpgradeActivity.RootFilePath, UpgradeActivity.mFileName);
		// The saved file must match the served APK exactly, and the size label must show its byte
		// count.
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(file.toPath()));
		assertEquals("安装包大小:" + APK.length() + "B",
				((TextView) upgrade.findViewById(R.id.upgrade_info)).getText().toString());
		assertEquals("下载更新包完成,正在安装请稍后...",
				((TextView) upgrade.findViewById(R.id.upgrade_percent)).getText().toString());
		assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.upgrade_pb)).getProgress());
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		// ExitShadow.killed must hold this package's name, showing the exit step after the install
		// intent was reached.
		assertEquals(upgrade.getPackageName(), MainActivityTest.ExitShadow.killed);
	}

	/** Manual check when the server has the installed version, and when it has an older one (1.0.9 against 1.0.10). */
	@Test
	public void manualCheckOfCurrentVersion() throws Exception {
		server.setVersion("1.0.1");
		new CheckAppUpdate(activity).startUpdate(CheckAppUpdate.UPDATE_MANUAL);
		// The progress dialog is shown synchronously, before any reply arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		final Dialog progress = ShadowDialog.getLatestDialog();
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		assertEquals("当前版本为最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A manual check stores the server's version under upgradeVersion.
		assertEquals("1.0.1", PreferenceManager.getDefaultSharedPreferences(activity).getString("upgradeVersion", null));

		// Setting the installed version to 1.0.10 with the server on 1.0.9 tests the comparison. A
		// character-wise compare would rank 1.0.9 higher because '9' is greater than '1'. Compared
		// part by part as numbers, 9 is less than 10, so no update is offered.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.10";
		server.setVersion("1.0.9");
		new CheckAppUpdate(activity).startUpdate(CheckAppUpdate.UPDATE_MANUAL);
		final Dialog second = ShadowDialog.getLatestDialog();
		// Here the latest AlertDialog is still the first check's result, so the wait uses the
		// latest Dialog of any kind instead.
		TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != second);
		assertEquals("当前版本为最新版本", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** A request that fails (nothing listens on the host) is told on a manual check. */
	@Test
	public void manualCheckWithFailedRequest() throws Exception {
		// Nothing listens on port 1 of the loopback address, so the connection fails at once.
		GetWebData.ApplicationHttpHostHeader = "http://127.0.0.1:1/ssa/";
		new CheckAppUpdate(activity).startUpdate(CheckAppUpdate.UPDATE_MANUAL);
		final Dialog progress = ShadowDialog.getLatestDialog();
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		assertEquals("更新失败，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * A failed download offers a retry; cancelling an update that is not forced closes the screen, and
	 * while it downloads also stops the download, so nothing is installed.
	 */
	@Test
	public void failedDownloadOffersRetry() throws Exception {
		AppVersionInfo info = new Gson().fromJson("{version:'1.0.2',forceUpgrade:'0',sourceUrl:'"
				+ server.baseUrl() + "apk/missing.apk'}", AppVersionInfo.class);
		Intent intent = new Intent(activity, UpgradeActivity.class).putExtra("AppVersionInfo", info);
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
		TestEnv.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件下载失败，是否重试?", shadowOf(dialog).getMessage().toString());
		// The negative button declines the retry, and the screen must finish.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(upgrade.isFinishing());

		// An APK host that sends the first byte and holds the second until it is let go.
		CountDownLatch letGo = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			// The header announces 2 bytes, but only one is sent before the handler blocks. The
			// download therefore has begun and cannot complete until the latch opens.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write('P');
			ex.getResponseBody().flush();
			try {
				letGo.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			ex.getResponseBody().write('K');
			ex.close();
		});
		slow.start();
		try {
			info = new Gson().fromJson("{version:'1.0.2',forceUpgrade:'0',sourceUrl:'http://127.0.0.1:"
					+ slow.getAddress().getPort() + "/slow.apk'}", AppVersionInfo.class);
			intent = new Intent(activity, UpgradeActivity.class).putExtra("AppVersionInfo", info);
			UpgradeActivity cancelled = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
			// The download writes to a .tmp file first. Its appearance shows the transfer is under
			// way before the cancel.
			File tmp = new File(UpgradeActivity.RootFilePath, UpgradeActivity.mFileName + ".tmp");
			TestEnv.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return tmp.exists();
			});
			cancelled.findViewById(R.id.upgradeBtn).performClick();
			// The positive button confirms the cancel.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(cancelled.isFinishing());
			letGo.countDown();
			// Once the blocked transfer is released, the app must delete the temporary file. It
			// must neither rename it to the final name nor start an install.
			TestEnv.waitFor(() -> !tmp.exists());
			assertFalse(new File(UpgradeActivity.RootFilePath, UpgradeActivity.mFileName).exists());
			assertNull(shadowOf(cancelled).getNextStartedActivity());
		} finally {
			// Opening the latch again here keeps the handler thread from staying blocked if an
			// assertion fails.
			letGo.countDown();
			slow.stop(0);
		}
	}

	/** An update that is not forced downloads in the service, with a progress notification and broadcasts. */
	@Test
	public void updateNotForcedDownloadsInTheService() throws Exception {
		final List<String> actions = new ArrayList<>();
		Context app = XDDApplication.getInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpgradeDownLoadService.UPGRADE_DOWNLOAD_START_ACTION);
		filter.addAction(UpgradeDownLoadService.UPGRADE_DOWNLOAD_SCUESS_ACTION);
		filter.addAction(UpgradeDownLoadService.UPGRADE_DOWNLOAD_FINISH_ACTION);
		filter.addAction(UpgradeDownLoadService.UPGRADE_DOWNLOAD_ERROR_ACTION);
		// Collects every upgrade broadcast the service sends, in the order received.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
		LoginActivty login = downloadFromLoginScreen();
		// With the server's default force flag, the tap starts the service and no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		Intent intent = shadowOf(login).getNextStartedService();
		assertEquals(UpgradeDownLoadService.class.getName(), intent.getComponent().getClassName());
		// on a device startService starts only an intent that the package manager resolves
		assertNotNull(login.getPackageManager().resolveService(intent, 0));
		// onStartCommand called directly: the controller's startCommand idles the looper, which may run the whole download
		Robolectric.buildService(UpgradeDownLoadService.class).create().get().onStartCommand(intent, 0, 1);
		// Polls for up to 15 s (1500 times 10 ms) until the service's worker thread posts its
		// first task to the main looper.
		for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		// Running just this one task lets the first notification be checked before later tasks
		// update or cancel it.
		shadowOf(Looper.getMainLooper()).runOneTask(); // onStart alone
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("正在准备下载更新包", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Expects exactly start, success and finish, in that order; the error action must never
		// arrive.
		TestEnv.waitFor(() -> actions.size() == 3);
		assertEquals(Arrays.asList(UpgradeDownLoadService.UPGRADE_DOWNLOAD_START_ACTION, UpgradeDownLoadService.UPGRADE_DOWNLOAD_SCUESS_ACTION,
				UpgradeDownLoadService.UPGRADE_DOWNLOAD_FINISH_ACTION), actions);
		// The notification is gone once the download finishes.
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		File file = new File(UpgradeActivity.RootFilePath, "upgrade.apk");
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(file.toPath()));
		// The install is started from the application context, not from an activity.
		Intent install = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
	}
}
