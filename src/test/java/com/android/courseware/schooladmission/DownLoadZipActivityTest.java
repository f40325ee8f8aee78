/*
 * Robolectric tests of the paper download flow. MainActivity starts DownLoadZipActivity for a
 * result, and that screen starts ConfirmUserInfoActivity. After the student is confirmed, the zip
 * is downloaded, unpacked and renamed while a tips sound plays, and the start button returns the
 * paper folder. confirmAndWait drives that path and is also used by MainActivityTest. Other tests
 * cover a missing paper with its retry and exit dialogs, closing the screen during a slow local
 * download, and a UserDao without a file path.
 */
package com.android.courseware.schooladmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.entry.UserLogin;
import com.cyrevel.pad.schooladmission.R;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** MainActivity → DownLoadZipActivity → ConfirmUserInfoActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadZipActivityTest {

	private ExamServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server; the login() helper below asks it for exam 1001.
		server = TestEnv.server();
	}

	@Test
	public void paperDownloadedUnzippedAndStarted() throws Exception {
		UserDao userDao = login("20160001", "13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("UserDao", userDao)).setup().get();
		// MainActivity opens the download screen for a result with request code 27. Its intent is
		// reused below for a second sitting.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(27, forResult.requestCode);
		Intent download = forResult.intent;

		ActivityController<DownLoadZipActivity> controller = confirmAndWait(download,
				"学生姓名: 张小明", "性   别: 男", "年   龄: 6", "来源学校: 实验幼儿园");
		DownLoadZipActivity activity = controller.get();
		assertEquals("解压完成", text(activity, R.id.progress));
		// The paper unpacks into a lowercase folder named after the zip, so Paper1.zip gives
		// paper1.
		File paper = new File(XDDApplication.getInstance().getSdFileManager().getDownLoadPath(), "paper1");
		List<String> names = Arrays.asList(paper.list());
		assertTrue(names.toString(), names.contains(".examination.txt"));
		// Unpacked files are renamed, so tone_high.i is present and tone_high.mp3 is not. The
		// downloaded zip is gone after unpacking.
		assertTrue(names.toString(), names.contains("tone_high.i") && names.contains("red_square.p")
				&& names.contains("purple_clip.v") && names.contains("orange_block.p"));
		assertFalse(names.toString(), names.contains("tone_high.mp3"));
		assertFalse(new File(paper.getParentFile(), "Paper1.zip").exists());

		activity.findViewById(R.id.button_spirit).performClick();
		TestEnv.waitFor(activity::isFinishing);
		// Start finishes with RESULT_OK and the folder as relativePath. Passing that result to
		// MainActivity stores the folder in the application and marks the exam as started on the
		// server.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(paper.getPath(), result.getStringExtra("relativePath"));
		controller.pause().stop().destroy();
		shadowOf(main).receiveResult(download, Activity.RESULT_OK, result);
		assertEquals(paper.getPath(), XDDApplication.getInstance().getRelativePath());
		assertTrue(server.isStarted("20160001"));

		// The paper is submitted (from another tablet) before a second sitting: the server refuses the start.
		new java.net.URL(server.baseUrl() + "api/submit?account=20160001&phone=13800000001&examinationId=1001&topicArray=%5B%5D")
				.openStream().close();
		// Only the name is checked this time. Tapping start then brings the refusal toast and the
		// screen stays open.
		DownLoadZipActivity again = confirmAndWait(download, "学生姓名: 张小明").get();
		again.findViewById(R.id.button_spirit).performClick();
		TestEnv.waitFor(() -> "该考生已提交过试卷".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void failedDownloadOffersRetryAndBackAsksToExit() throws Exception {
		UserDao userDao = login("20160003", "13800000003");
		// A path the server has no file for makes the download fail.
		userDao.setFilePath(server.baseUrl() + "paper/NoSuchPaper.zip");
		Intent download = new Intent(XDDApplication.getInstance(), DownLoadZipActivity.class)
				.putExtra("UserDao", userDao);
		DownLoadZipActivity activity = Robolectric.buildActivity(DownLoadZipActivity.class, download)
				.setup().get();
		ConfirmUserInfoActivity confirm = startConfirm(activity);
		// This student has no source school, so the fourth line shows the fallback text.
		assertEquals("来源学校: 暂无", text(confirm, R.id.user_phone_text));
		confirm.findViewById(R.id.confirm_button).performClick();

		// The failure dialog shows only after the download ends, so the helper idles the looper
		// until it appears. Tapping OK retries, and a new dialog with the same message follows.
		Dialog failed = waitForDialog(null);
		assertEquals("内容包下载失败，是否重试?", text(failed, R.id.message));
		failed.findViewById(R.id.alert_view_ok1).performClick();
		Dialog failedAgain = waitForDialog(failed);
		assertEquals("内容包下载失败，是否重试?", text(failedAgain, R.id.message));

		// Back after a failed download asks for confirmation and does not finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定推出应用?", text(exit, R.id.message));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void closingTheScreenStopsTheDownload() throws Exception {
		// A loopback source that trickles 2 MB; it notes whether the app hung up before the end.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler writes 256 chunks of 8 KB, 2 MB in all, with 20 ms pauses, about 5 s in
		// total. A write that fails because the client closed sets hungUp, and ended is set either
		// way.
		AtomicBoolean sending = new AtomicBoolean(), hungUp = new AtomicBoolean(), ended = new AtomicBoolean();
		slow.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 2048 * 1024);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 256; i++) {
					out.write(new byte[8192]);
					out.flush();
					sending.set(true);
					Thread.sleep(20);
				}
			} catch (Exception e) {
				hungUp.set(true);
			}
			ended.set(true);
		});
		// A cached pool keeps the slow handler off the HttpServer's own dispatching thread.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		try {
			UserDao userDao = login("20160003", "13800000003");
			userDao.setFilePath("http://127.0.0.1:" + slow.getAddress().getPort() + "/Slow.zip");
			ActivityController<DownLoadZipActivity> controller = Robolectric.buildActivity(DownLoadZipActivity.class,
					new Intent().putExtra("UserDao", userDao)).setup();
			startConfirm(controller.get()).findViewById(R.id.confirm_button).performClick();
			// Each poll idles the main looper for 100 ms until the first chunk has gone out, so
			// the download is known to be under way.
			TestEnv.waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return sending.get();
			});
			// Destroying the screen must close the connection: the handler's next write fails and
			// sets hungUp before ended.
			controller.pause().stop().destroy();
			TestEnv.waitFor(ended::get);
			assertTrue(hungUp.get());
			shadowOf(Looper.getMainLooper()).idle();
			// No partial Slow.zip is left, and the label keeps its downloading text after the
			// looper is idled.
			assertFalse(new File(XDDApplication.getInstance().getSdFileManager().getDownLoadPath(), "Slow.zip").exists());
			assertEquals("下载中...", text(controller.get(), R.id.topic_order_text));
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void userDaoWithoutFilePathCloses() throws Exception {
		UserDao userDao = login("20160002", "13800000002");
		// An empty file path closes the screen at creation with a toast and starts no confirm
		// screen.
		userDao.setFilePath("");
		DownLoadZipActivity activity = Robolectric.buildActivity(DownLoadZipActivity.class,
				new Intent().putExtra("UserDao", userDao)).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals("缺少试卷信息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Logs in through TestEnv for exam 1001 under the first exam's name.
	 */
	private UserDao login(String account, String phone) throws Exception {
		return TestEnv.login(account, phone, "1001", "2016年秋季入学测试（一）");
	}

	/** Opens the download screen, checks and confirms the student, waits for the unzip, then the sound. */
	static ActivityController<DownLoadZipActivity> confirmAndWait(Intent download, String... shown)
			throws Exception {
		// tips.mp3 plays for 10 s of the looper's clock, which moves only when a test idles it.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource ds) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ActivityController<DownLoadZipActivity> controller = Robolectric.buildActivity(
				DownLoadZipActivity.class, download).setup();
		DownLoadZipActivity activity = controller.get();
		ConfirmUserInfoActivity confirm = startConfirm(activity);
		// shown[i] is compared with the i-th of these views, so callers pass up to four strings
		// and fewer strings check only the first views.
		int[] ids = {R.id.user_name_text, R.id.user_djh_text, R.id.user_school_text, R.id.user_phone_text};
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i], text(confirm, ids[i]));
		}
		confirm.findViewById(R.id.confirm_button).performClick();
		// Confirming finishes the confirm screen, and idling then starts the tips animation and
		// sound.
		assertTrue(confirm.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDrawable tipsAnimation = (AnimationDrawable) activity.findViewById(R.id.tips_record_spirit)
				.getBackground();
		assertTrue(tipsAnimation.isRunning());
		// Each poll moves the looper clock 100 ms so posted progress updates run, until the label
		// reads that unzipping is done.
		TestEnv.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "解压完成".equals(text(activity, R.id.topic_order_text));
		});
		// Unzipped but the sound still plays: "开始答题" does nothing yet.
		assertTrue(tipsAnimation.isRunning());
		ImageView button = activity.findViewById(R.id.button_spirit);
		String toast = ShadowToast.getTextOfLatestToast();
		// A tap while the sound plays must be ignored: after 300 ms and an idle, the activity is
		// still open and no new toast has appeared.
		button.performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());

		// Advancing 10 s lets the 10 s sound end, which stops the animation and switches the
		// button to its enabled drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(tipsAnimation.isRunning());
		assertEquals(R.drawable.button_spirit, shadowOf(button.getDrawable()).getCreatedFromResId());
		return controller;
	}

	/**
	 * Takes the intent the download screen started, checks that it targets
	 * ConfirmUserInfoActivity, and builds that screen from it.
	 */
	private static ConfirmUserInfoActivity startConfirm(DownLoadZipActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfirmUserInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ConfirmUserInfoActivity.class, next).setup().get();
	}

	/**
	 * Idles 100 ms at a time until the latest dialog is showing and is not previous. With null,
	 * any showing dialog is accepted.
	 */
	private static Dialog waitForDialog(Dialog previous) throws Exception {
		TestEnv.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != previous && d.isShowing();
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the view exists in the dialog, so a wrong id fails as an assertion rather than
	 * a null dereference.
	 */
	private static String text(Dialog d, int id) {
		TextView v = d.findViewById(id);
		assertNotNull(v);
		return v.getText().toString();
	}
}
