/*
 * Tests UserAccountManage's account lifecycle through a CallerFragment host. A login saves the
 * account, the phone and the user JSON in preferences. An update broadcast changes the token, a
 * switch replaces the SD file manager and the user, and exit clears the stored state. The caller
 * records broadcast events in the order they arrive, so the test waits on that list before reading
 * state.
 */
package com.android.courseware.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cloud.classroom.pad.fragments.CallerFragment;
import com.cloud.classroom.pad.sharedpreferences.AccountLoginPreferences;
import com.cloud.classroom.pad.sharedpreferences.UserSharedPreferences;
import com.cyrevel.pad.schooladmission.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Caching a login, switching and leaving an account, as a caller fragment hears it. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountManageTest {

	@Test
	public void loginSwitchAndExitReachTheListener() throws Exception {
		TestEnv.server();
		CallerFragment caller = CallerFragment.host();
		Context context = caller.getActivity();

		// The userId and school in this JSON become the user module that is read back below.
		UserAccountManage.userLogin(context, "20160001", "13800000001",
				"{\"userId\":\"u1\",\"token\":\"t1\",\"school\":\"实验小学\"}");
		assertEquals("20160001", AccountLoginPreferences.getAccount(context));
		assertEquals("13800000001", AccountLoginPreferences.getPassword(context));
		// Clearing the in-memory user module forces getUserModule to rebuild it from the saved
		// JSON, which shows that the login persisted it.
		XDDApplication.getInstance().clearUserModule();
		assertEquals("u1", UserAccountManage.getUserModule(context).getUserId());
		assertEquals("实验小学", UserAccountManage.getUserModule(context).getSchool());

		UserAccountManage.sendUpdataAccountBroadcast(context, "{\"userId\":\"u1\",\"token\":\"t2\"}");
		// Broadcasts arrive later, so the test waits for the caller to record "change" before
		// reading the new token.
		TestEnv.waitFor(() -> caller.got("change"));
		assertEquals("t2", UserAccountManage.getUserModule(context).getToken());

		// Kept to show that switching accounts builds a new file manager rather than keeping this
		// one.
		Object files = XDDApplication.getInstance().getSdFileManager();
		UserAccountManage.userLogin(context, "20160002", "13800000002", "{\"userId\":\"u2\"}");
		UserAccountManage.sendSwitchAccountBroadcast(context, "LoginActivty");
		TestEnv.waitFor(() -> caller.got("switch"));
		assertNotSame(files, XDDApplication.getInstance().getSdFileManager());
		assertEquals("u2", UserAccountManage.getUserModule(context).getUserId());

		// The caller hears exit as a second "switch", giving three events. Afterwards the account
		// is empty, login is off, and the user JSON is gone.
		UserAccountManage.exitUserAccount(context);
		TestEnv.waitFor(() -> caller.events.size() == 3);
		assertEquals(Arrays.asList("change", "switch", "switch"), caller.events);
		assertEquals("", AccountLoginPreferences.getAccount(context));
		assertFalse(UserSharedPreferences.isLogin(context));
		assertNull(UserAccountManage.getUserModule(context).getUserId());
		assertTrue(UserSharedPreferences.getUserModuleJsonStr(context).isEmpty());
	}
}
