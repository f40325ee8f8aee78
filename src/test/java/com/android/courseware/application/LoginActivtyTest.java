/*
 * Robolectric tests of the login screen LoginActivty against the exam server that TestEnv
 * provides. setUp fetches the server for each test. open() builds the activity and waits until the
 * first exam's name fills the exam label. The tests then fill the two fields and tap login through
 * login(), and reach the exam and server pickers through popupList(). They check the version label
 * and field hints, a good login that hands a UserDao to MainActivity, the toast for a refused
 * login, the empty-field toasts, the server picker and the back-key exit dialog.
 */
package com.android.courseware.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.courseware.schooladmission.MainActivity;
import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.bean.UserDao;
import com.cyrevel.pad.schooladmission.R;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivtyTest {
	/**
	 * These are the two exam names the list is expected to hold, in order. open() waits for EXAM1
	 * to appear in the label.
	 */
	private static final String EXAM1 = "2016年秋季入学测试（一）";
	private static final String EXAM2 = "2016年秋季入学测试（二）";

	private ExamServer server;
	private LoginActivty activity;

	@Before
	public void setUp() throws Exception {
		// Each test gets the server from TestEnv before any activity is built, so the screen's
		// first requests reach it.
		server = TestEnv.server();
	}

	/** Opens the login screen and waits for the exam list. */
	private void open() throws Exception {
		// setup() runs create, start and resume. The exam list arrives after that, so the helper
		// waits for the label instead of asserting at once.
		activity = Robolectric.buildActivity(LoginActivty.class).setup().get();
		TestEnv.waitFor(() -> EXAM1.equals(text(R.id.login_test_name)));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the registration number and home phone fields and taps login. Empty-field rejections
	 * toast at once, since the empty-field test asserts right after the click, while server
	 * replies are waited for.
	 */
	private void login(String djh, String jtzh) {
		((EditText) activity.findViewById(R.id.login_djh)).setText(djh);
		((EditText) activity.findViewById(R.id.login_jtzh)).setText(jtzh);
		activity.findViewById(R.id.login_login).performClick();
	}

	/**
	 * Returns the list inside the latest popup window after asserting that it is showing. The exam
	 * picker and the server picker both use the id discipline_list.
	 */
	private ListView popupList() {
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(R.id.discipline_list);
	}

	@Test
	public void loginScreenShowsVersionAndFields() throws Exception {
		open();
		assertEquals("版本号:1.0.1", text(R.id.app_version));
		EditText djh = activity.findViewById(R.id.login_djh);
		EditText jtzh = activity.findViewById(R.id.login_jtzh);
		assertTrue(djh.isShown() && jtzh.isShown());
		assertEquals("请输入登记号", djh.getHint().toString());
		assertEquals("请输入家庭电话", jtzh.getHint().toString());
	}

	@Test
	public void goodLoginOpensMainActivityWithTheUser() throws Exception {
		server.setVersion("1.0.1");
		open();
		// With the server's version set to 1.0.1, the same as the shown version, no dialog is
		// opened.
		assertNull(ShadowDialog.getLatestDialog());

		// The exam picker lists every exam and a pick changes the label.
		activity.findViewById(R.id.login_test_name_view).performClick();
		ListView exams = popupList();
		assertEquals(2, exams.getAdapter().getCount());
		// Position 1 selects the second exam, whose id 1002 later appears in the UserDao's test
		// paper.
		shadowOf(exams).performItemClick(1);
		assertEquals(EXAM2, text(R.id.login_test_name));

		login("20160002", "13800000002");
		// A successful login finishes this screen, and the started intent carries the UserDao as
		// the serializable extra "UserDao".
		TestEnv.waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		UserDao user = (UserDao) next.getSerializableExtra("UserDao");
		assertEquals("20160002", user.getDjh());
		assertEquals("13800000002", user.getJtzh());
		assertEquals("1002", user.getTestPaperBean().getId());
		assertEquals("李小红", user.getUserName());
		assertEquals("2", user.getUserModule().getUserId());
		// The paper path points at the test server, so the download that follows fetches from it.
		assertTrue(user.getFilePath().startsWith(server.baseUrl()));
		assertEquals("2016-09-02 09:00:00", user.getStartTime());
	}

	@Test
	public void refusedLoginShowsTheServersMessage() throws Exception {
		server.setVersion("1.0.1");
		open();
		login("20160001", "13900000000");
		// A refusal shows the server's message for a phone that does not match the number, keeps
		// the screen open and starts nothing.
		TestEnv.waitFor(() -> "家庭电话与登记号不符".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsServerPickerAndBack() throws Exception {
		server.setVersion("1.0.1");
		open();
		// Each empty field is rejected before any request is made, so the toast can be read
		// without waiting.
		login("", "13800000001");
		assertEquals("登记号不能为空", ShadowToast.getTextOfLatestToast());
		login("20160001", "");
		assertEquals("家庭电话不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The server picker switches the host and resets the exam choice.
		activity.findViewById(R.id.ip_setting_view).performClick();
		ListView hosts = popupList();
		assertEquals(2, hosts.getAdapter().getCount());
		// Choosing the second host changes GetWebData's static host and resets the exam label to
		// its placeholder.
		shadowOf(hosts).performItemClick(1);
		assertEquals("校外", text(R.id.ip_setting));
		assertEquals("https://server.example/ssa/", GetWebData.ApplicationHttpHostHeader);
		assertEquals("测试类别", text(R.id.login_test_name));
		// The static host is pointed back at the test server. The cleared exam choice then gives
		// the missing-type toast on login.
		GetWebData.ApplicationHttpHostHeader = server.baseUrl();
		login("20160001", "13800000001");
		assertEquals("测试类型不能为空", ShadowToast.getTextOfLatestToast());

		// Back asks whether to exit.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key above opens an exit confirmation whose cancel button is visible.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出应用?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_view_cancel).getVisibility());
	}
}
