/*
 * Robolectric tests of the answering screen MainActivity. Static helpers log a student in and
 * start the exam on the server, and unpack the paper as the download screen does. open() opens a
 * sitting by passing MainActivity a download result, or by running the real download through
 * DownLoadZipActivityTest.confirmAndWait, and then taps the cover. Other helpers pick options,
 * move on and read back the submission the server received. Papers from paperJson are written as
 * .examination.txt to test timeouts, resuming, order types, refused submits and unreadable papers.
 * RegisteredOnly drops broadcasts to receivers that are no longer registered, and ExitShadow halts
 * the exit path.
 */
package com.android.courseware.schooladmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.bean.ChoiceOptionBean;
import com.cloud.classroom.pad.bean.ChoiceTopicBean;
import com.cloud.classroom.pad.bean.TestPaperBean;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.entry.StartDoTestPaperEntry;
import com.cloud.classroom.pad.entry.UserLogin;
import com.cloud.classroom.pad.sharedpreferences.SchoolAdmissionPreferences;
import com.cloud.classroom.pad.sharedpreferences.SchoolAdmissionTestPaperPreferences;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.ZIP;
import com.cyrevel.pad.schooladmission.R;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All tests run at 2048x1536 dp landscape with RegisteredOnly installed; a test may add more
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2048dp-h1536dp-land", shadows = MainActivityTest.RegisteredOnly.class)
public class MainActivityTest {
	private ExamServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		// The rocket's climb ends at once; else idling would run the clock through the topics.
		ValueAnimator.setDurationScale(0f);
	}

	@After
	public void tearDown() {
		// Restores the normal animation speed so the zero scale does not carry into other tests.
		ValueAnimator.setDurationScale(1f);
	}

	/** Logs the student in and starts the exam on the server, as the login and download screens do. */
	static UserDao login(String account, String phone, String examId) throws Exception {
		// A plain host activity receives the entry's callback. The start must answer code "0"
		// before a sitting is opened.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UserDao dao = TestEnv.login(account, phone, examId, "测试");
		final String[] started = new String[1];
		// The callback stores the result code; the one-element array lets the lambda write it.
		new StartDoTestPaperEntry(host, (code, msg) -> started[0] = code).startDoTopic(account, phone, examId, "测试");
		TestEnv.waitFor(() -> started[0] != null);
		assertEquals("0", started[0]);
		return dao;
	}

	/** Downloads and unpacks the paper zip as DownLoadZipActivity does; returns the paper folder. */
	static String unpack(UserDao dao) throws Exception {
		String down = XDDApplication.getInstance().getSdFileManager().getDownLoadPath();
		// The zip keeps the file name from its URL. After unzipping and renaming, the folder is
		// the lowercased name without .zip, e.g. Paper1.zip gives paper1.
		String name = CommonUtils.getUrlContrainFileName(dao.getFilePath());
		File zip = new File(down, name);
		try (InputStream in = new URL(dao.getFilePath()).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ZIP.unzip(zip.getPath(), down, "ZIP_PASSWORD_PLACEHOLDER");
		CommonUtils.updateFileNames(down);
		return down + "/" + name.toLowerCase().replace(".zip", "");
	}

	/** The controller of the sitting open() opened last. */
	static ActivityController<MainActivity> opened;

	/**
	 * Opens the sitting with the folder the download screen hands back (null: the download screen
	 * downloads and starts the paper) and taps the start cover.
	 */
	static MainActivity open(UserDao dao, String folder) throws Exception {
		Intent in = new Intent().putExtra("UserDao", dao);
		// Kept in opened so tests can later destroy the sitting, as if the app had closed.
		opened = Robolectric.buildActivity(MainActivity.class, in).setup();
		MainActivity a = opened.get();
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(DownLoadZipActivity.class.getName(), download.getComponent().getClassName());
		// With a folder given, the download screen is skipped and this intent is sent directly as
		// its result.
		Intent result = new Intent().putExtra("relativePath", folder);
		if (folder == null) {
			ActivityController<DownLoadZipActivity> d = DownLoadZipActivityTest.confirmAndWait(download);
			d.get().findViewById(R.id.button_spirit).performClick();
			TestEnv.waitFor(d.get()::isFinishing);
			result = shadowOf(d.get()).getResultIntent();
			d.pause().stop().destroy();
		}
		shadowOf(a).receiveResult(download, Activity.RESULT_OK, result);
		// Tapping the cover starts the sitting. The wait ends when the activity closes, a topic
		// number appears, or the covering view becomes visible.
		a.findViewById(R.id.hide).performClick();
		TestEnv.waitFor(() -> a.isFinishing() || text(a, R.id.topic_now_order_text).length() > 0
				|| a.findViewById(R.id.covering).getVisibility() == View.VISIBLE);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View page(MainActivity a) {
		ViewPager pager = a.findViewById(R.id.viewpager);
		// Asks the adapter for the current position's fragment in order to reach the page on
		// screen.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** Taps the number of option i of the topic shown. */
	static void pick(MainActivity a, int i) throws Exception {
		ListView list = page(a).findViewById(R.id.topic_list);
		// Option rows are laid out after the page appears, so the helper waits until row i exists.
		TestEnv.waitFor(() -> list.getChildCount() > i);
		list.getChildAt(i).findViewById(R.id.option_number).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void next(MainActivity a) {
		// Taps the next/submit button and runs the work it posts.
		a.findViewById(R.id.button_spirit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int imageOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Flattens the submission into space-separated "id=selectOptionIds" pairs, e.g. "101=10102
	 * 102=" when topic 102 has no selection.
	 */
	static String answers(JsonObject submission) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement t : submission.getAsJsonArray("topicArray")) {
			JsonObject o = t.getAsJsonObject();
			sb.append(o.get("id").getAsString()).append('=').append(o.get("selectOptionIds").getAsString()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	@Config(shadows = ExitShadow.class)
	public void sittingAnswersTimesOutSubmitsAndFinishes() throws Exception {
		UserDao dao = login("20160001", "13800000001", "1001");
		MainActivity a = open(dao, unpack(dao));
		assertEquals("第1题", text(a, R.id.topic_now_order_text));
		assertEquals("/共5题", text(a, R.id.topic_total_order_text));
		assertTrue(text(a, R.id.topic_time).matches("0[01]:[0-5][0-9]"));
		assertTrue(a.findViewById(R.id.timer_rocket).getTranslationY() < 0);
		View p = page(a);
		assertEquals("小明有3个苹果，又拿到2个，一共有几个苹果？", ((TextView) p.findViewById(R.id.topic_title)).getText().toString());
		assertEquals("单选题", ((TextView) p.findViewById(R.id.topic_type)).getText().toString());
		assertEquals(R.drawable.button_spirit_enable, imageOf(a, R.id.button_spirit));
		// With no pick, the button shows its disabled drawable and tapping it stays on topic 1.
		next(a);
		assertEquals("第1题", text(a, R.id.topic_now_order_text));
		pick(a, 0);
		// Picking option 1 after option 0 on this single-choice topic leaves only 10102 selected,
		// as the expected submission shows.
		pick(a, 1);
		assertEquals(R.drawable.button_spirit, imageOf(a, R.id.button_spirit));
		next(a);
		assertEquals("第2题", text(a, R.id.topic_now_order_text));
		// Topic 2 runs out of time: it is recorded with its full time and the sitting moves on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("第3题", text(a, R.id.topic_now_order_text));
		assertEquals("多选题", ((TextView) page(a).findViewById(R.id.topic_type)).getText().toString());
		pick(a, 0);
		pick(a, 2);
		next(a);
		pick(a, 0);
		next(a);
		// On the last topic the button text turns to submit.
		assertEquals("提交", text(a, R.id.button_spirit_text));
		pick(a, 0);
		pick(a, 2);
		next(a);
		// The paper's time running out while the submission is on its way sends it no second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		TestEnv.waitFor(() -> a.isFinishing());
		// The sleep and idle let any further request and its reply run before the server's record
		// is read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		JsonObject sent = server.getSubmission("20160001", "1001");
		assertEquals("101=10102 102= 103=10301,10303 104=10401 105=10501,10503", answers(sent));
		JsonObject timedOut = sent.getAsJsonArray("topicArray").get(1).getAsJsonObject();
		// The timed-out topic is sent with its full 60000 ms and a tip count of 0.
		assertEquals(60000, timedOut.get("duration").getAsLong());
		assertEquals("0", timedOut.getAsJsonArray("littleTipList").get(0).getAsJsonObject().get("littleTipCount").getAsString());
		// After a successful submit, the saved progress for this student and paper is empty.
		assertTrue(SchoolAdmissionPreferences.getSchoolAdmission(a, dao.getDjh(), dao.getFilePath()).isEmpty());

		Intent done = shadowOf(a).getNextStartedActivity();
		// Exactly one activity is started, the finish screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		TestPaperFinishActivity f = Robolectric.buildActivity(TestPaperFinishActivity.class, done).setup().get();
		f.findViewById(R.id.testpaper_close).performClick();
		// Closing the finish screen reaches killBackgroundProcesses with the app's package, which
		// ExitShadow records.
		assertEquals(f.getPackageName(), ExitShadow.killed);
		assertTrue(f.isFinishing());
	}

	@Test
	public void restartedSittingResumesInItsFirstOrder() throws Exception {
		// A server of its own serves exam 1001 as six topics in random order.
		File data = Files.createTempDirectory("ssa-data").toFile();
		new File(data, "papers").mkdir();
		for (String f : new String[] { "exams.json", "students.json" }) {
			Files.copy(new File("stubs/data", f).toPath(), new File(data, f).toPath());
		}
		// Paper1.json holds a single paper of order type 1 with six topics, so the topic order is
		// random.
		Files.write(new File(data, "papers/Paper1.json").toPath(), paperJson(1, 6, 10).getBytes("UTF-8"));
		// Port 0 picks a free port, and the static host points at this server for the rest of the
		// test.
		ExamServer own = ExamServer.start(0, data, new File(data, "work"));
		GetWebData.ApplicationHttpHostHeader = own.baseUrl();
		try {
			UserDao dao = TestEnv.login("20160003", "13800000003", "1001", "测试");
			MainActivity first = open(dao, null);
			// The random order saved by the first sitting, used below to check that resuming keeps
			// it.
			List<ChoiceTopicBean> order = SchoolAdmissionTestPaperPreferences.getSchoolAdmission(first, dao.getDjh(), dao.getFilePath());
			pick(first, 1);
			next(first);
			pick(first, 2);
			next(first);
			assertEquals("第3题", text(first, R.id.topic_now_order_text));
			// The app closes; its paper folder is deleted, the saved progress stays.
			opened.pause().stop().destroy();
			File folder = new File(XDDApplication.getInstance().getSdFileManager().getDownLoadPath(), "paper1");
			// Destroying the sitting removes the paper folder later, so the test waits until it is
			// gone.
			TestEnv.waitFor(() -> !folder.exists());

			// Opening again downloads the paper anew and resumes at the third topic of the saved
			// order.
			MainActivity a = open(TestEnv.login("20160003", "13800000003", "1001", "测试"), null);
			assertEquals("第3题", text(a, R.id.topic_now_order_text));
			assertEquals("题" + order.get(2).getId(), ((TextView) page(a).findViewById(R.id.topic_title)).getText().toString());
			// Once the sitting is running, the folder holds no .examination.txt.
			assertFalse(new File(folder, ".examination.txt").exists());
			// The paper keeps its time left: well within it nothing is submitted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertFalse(a.isFinishing());
			// Order indexes 2 to 5 get option (i + 1) % 3, e.g. index 2 gets option 0.
			for (int i = 2; i < 6; i++) {
				pick(a, (i + 1) % 3);
				next(a);
			}
			TestEnv.waitFor(() -> a.isFinishing());
			// Topic i of the first order got option (i + 1) % 3, the first sitting's two included.
			String[] expected = new String[6];
			for (int i = 0; i < 6; i++) {
				String id = order.get(i).getId();
				// Entries are placed by topic id, matching the submission's order. Order index 0
				// with id 4 gives "4=42", option 1 of topic 4, which the first sitting picked.
				expected[Integer.parseInt(id) - 1] = id + "=" + id + ((i + 1) % 3 + 1);
			}
			assertEquals(String.join(" ", expected), answers(own.getSubmission("20160003", "1001")));
			// After the submit, a further login is refused; TestEnv.login reports this as an
			// AssertionError carrying the server's message.
			try {
				TestEnv.login("20160003", "13800000003", "1001", "测试");
				fail();
			} catch (AssertionError e) {
				assertEquals("该考生已参加过测试，不能再次登录", e.getMessage());
			}
		} finally {
			own.stop();
		}
	}

	/** A paper of four topics, encrypted as .examination.txt holds it. */
	static String paper(int orderType, double minutes) throws Exception {
		return ExamServer.encryptPaper(paperJson(orderType, 4, minutes));
	}

	/** A paper of n topics (ids 1-n, options i1-i3) whose topics 1 and 2 (from 0) are the region. */
	static String paperJson(int orderType, int n, double minutes) {
		StringBuilder t = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			// Each topic has id i, title 题i, a duration of 60000 ms and three options with ids i1
			// to i3, e.g. topic 2 has 21, 22 and 23.
			t.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"topic\":\"题").append(i)
					.append("\",\"duration\":60000,\"topicType\":\"singleChoice\",\"tipList\":[],\"topicOption\":[");
			for (int o = 1; o <= 3; o++) {
				t.append(o > 1 ? "," : "").append("{\"id\":\"").append(i).append(o).append("\",\"optionContent\":\"选项\"}");
			}
			t.append("]}");
		}
		// The region covers topics 1 and 2 counted from 0. totalDuration is in minutes, as a 0.5
		// paper running out after 30 s shows.
		return "{\"orderType\":" + orderType + ",\"regionStar\":1,\"regionEnd\":2,\"totalDuration\":"
				+ minutes + ",\"topicArray\":[" + t + "]}";
	}

	/**
	 * Writes content as the folder's .examination.txt, creating the folder first, and returns the
	 * folder so it can serve as a download result.
	 */
	static String write(String folder, String content) throws Exception {
		new File(folder).mkdirs();
		Files.write(new File(folder, ".examination.txt").toPath(), content.getBytes("UTF-8"));
		return folder;
	}

	/**
	 * A UserDao with a number and a fixed file path; the two together key the saved progress.
	 */
	static UserDao student(String djh) {
		UserDao dao = new UserDao();
		dao.setDjh(djh);
		dao.setFilePath("http://127.0.0.1/paper.zip");
		return dao;
	}

	@Test
	public void paperTimeRunningOutSubmits() throws Exception {
		UserDao dao = login("20160002", "13800000002", "1002");
		// Replaces the downloaded paper with a four-topic paper of 0.5 minutes.
		MainActivity a = open(dao, write(unpack(dao), paper(0, 0.5)));
		assertEquals("/共4题", text(a, R.id.topic_total_order_text));
		// The option picked on the topic shown when the time runs out is submitted too.
		pick(a, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		TestEnv.waitFor(() -> a.isFinishing());
		// Only topic 1 was answered, with option 11; the other three topics are sent empty.
		assertEquals("1=11 2= 3= 4=", answers(server.getSubmission("20160002", "1002")));
		assertEquals(TestPaperFinishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unansweredLastTopicStillRunsOutOfTime() throws Exception {
		UserDao dao = login("20160003", "13800000003", "1001");
		// With a single topic, the button already reads submit, and tapping it without a pick
		// leaves the sitting open.
		MainActivity a = open(dao, write(unpack(dao), ExamServer.encryptPaper(paperJson(0, 1, 10))));
		assertEquals("提交", text(a, R.id.button_spirit_text));
		next(a);
		assertFalse(a.isFinishing());
		// After the topic's 60 s, the empty answer is submitted and the sitting closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		TestEnv.waitFor(() -> a.isFinishing());
		assertEquals("1=", answers(server.getSubmission("20160003", "1001")));
	}

	@Test
	public void topicWithoutOptionsWaitsForItsTime() throws Exception {
		// Removes the first topic's option list, so tapping next on topic 1 does nothing and only
		// its 60 s moves the sitting to topic 2.
		String json = paperJson(0, 2, 10).replaceFirst(",\"topicOption\":\\[[^\\]]*\\]", "");
		String root = XDDApplication.getInstance().getSdFileManager().getDownLoadPath();
		MainActivity a = open(student("none"), write(root + "/none", ExamServer.encryptPaper(json)));
		assertEquals("第1题", text(a, R.id.topic_now_order_text));
		next(a);
		assertEquals("第1题", text(a, R.id.topic_now_order_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("第2题", text(a, R.id.topic_now_order_text));
	}

	@Test
	public void refusedSubmitKeepsTheProgress() throws Exception {
		// This student never started the exam on the server, so the submit is refused and the
		// answered topic stays saved as done.
		UserDao dao = student("20160004");
		dao.setJtzh("13800000004");
		dao.setTestPaperBean(new TestPaperBean());
		dao.getTestPaperBean().setId("1001");
		File folder = new File(XDDApplication.getInstance().getSdFileManager().getDownLoadPath(), "r");
		String paper = ExamServer.encryptPaper(paperJson(0, 1, 0.5));
		MainActivity a = open(dao, write(folder.getPath(), paper));
		pick(a, 0);
		next(a);
		TestEnv.waitFor(() -> "考生尚未开始答题".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertTrue(SchoolAdmissionPreferences.getSchoolAdmission(a, dao.getDjh(), dao.getFilePath()).get(0).isDone());

		// Opened again, the answered paper is sent at once, and its time running out sends it no second time.
		opened.pause().stop().destroy();
		TestEnv.waitFor(() -> !folder.exists());
		// Counts toasts so the resend shows up as exactly one new toast, with none added after the
		// paper's 30 s.
		int shown = ShadowToast.shownToastCount();
		open(dao, write(folder.getPath(), paper));
		TestEnv.waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void orderTypesFollowTheirRules() throws Exception {
		String root = XDDApplication.getInstance().getSdFileManager().getDownLoadPath();
		// Each order type from 0 to 3 gets its own student and folder, so saved progress is not
		// shared between them.
		for (int type = 0; type <= 3; type++) {
			UserDao dao = student("order" + type);
			MainActivity a = open(dao, write(root + "/p" + type, paper(type, 10)));
			List<ChoiceTopicBean> topics = SchoolAdmissionTestPaperPreferences.getSchoolAdmission(a, dao.getDjh(), dao.getFilePath());
			assertEquals("题" + topics.get(0).getId(), ((TextView) page(a).findViewById(R.id.topic_title)).getText().toString());
			String ids = "", options = "", sortedOptions = "";
			Set<Integer> orders = new TreeSet<Integer>(), optionOrders = new TreeSet<Integer>();
			for (ChoiceTopicBean t : topics) {
				ids += t.getId();
				orders.add(t.getOrder());
				String o = "";
				for (ChoiceOptionBean option : t.getTopicOptionList()) {
					// The second character of an option id is the option's number, e.g. 23 gives
					// 3.
					o += option.getOptionId().charAt(1);
					optionOrders.add(option.getOrder());
				}
				options += o + " ";
				sortedOptions += sorted(o) + " ";
			}
			// Type 1 moves whole topics, type 3 only those of the region, type 2 only options.
			assertEquals("1234", sorted(ids));
			// Type 3 keeps topics 1 and 4 in place and may swap 2 and 3, the region at indexes 1
			// and 2.
			assertTrue(ids, type == 1 || ids.matches(type == 3 ? "1(23|32)4" : "1234"));
			assertEquals("123 123 123 123 ", sortedOptions);
			assertTrue(options, type == 2 || options.equals(sortedOptions));
			// Each shuffle hands out every place of its range once.
			String expected = type == 1 ? "[0, 1, 2, 3]" : type == 3 ? "[-1, 1, 2, 104]" : "[0]";
			assertEquals(expected, orders.toString());
			assertEquals(type == 2 ? "[0, 1, 2]" : "[0]", optionOrders.toString());
		}
	}

	static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	@Test
	public void unreadableOrEmptyPaperCloses() throws Exception {
		String root = XDDApplication.getInstance().getSdFileManager().getDownLoadPath();
		// Text that is not an encrypted paper, and a valid paper with no topics, both close the
		// sitting with the data-error toast.
		for (String content : new String[] { "不是试卷", ExamServer.encryptPaper("{\"topicArray\":[]}") }) {
			MainActivity a = open(student("bad"), write(root + "/bad", content));
			assertTrue(a.isFinishing());
			assertEquals("题目数据异常", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Stops XDDApplication.exitApp just before its System.exit (the app catches the throw). */
	@Implements(ActivityManager.class)
	public static class ExitShadow extends ShadowActivityManager {
		public static String killed;

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			// Recorded so the finish test can compare it with the app's package name.
			killed = packageName;
			throw new SecurityException("test: no System.exit");
		}
	}

	/**
	 * As on Android, a broadcast is not delivered to a receiver unregistered after it was sent (a
	 * topic page the pager drops at once when a resumed sitting starts past the second topic).
	 */
	@Implements(BroadcastReceiver.class)
	public static class RegisteredOnly extends ShadowBroadcastReceiver {
		@RealObject
		BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// Passes the broadcast on only while this receiver is among the application's
			// registered receivers; otherwise it is dropped.
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (w.broadcastReceiver == real) {
					super.onReceive(context, intent, abort);
					return;
				}
			}
		}
	}
}
