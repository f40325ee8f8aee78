package com.cyrevel.pad.schooladmission;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cloud.classroom.http.GetWebData;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.entry.UserLogin;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.stub.server.ExamServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Shared set-up for the tests: the server stand-in on 127.0.0.1 and the app's folders. */
public final class TestEnv {
	private static ExamServer server;

	private TestEnv() {
	}

	/** Starts the server once, resets its state and points the app at it and at a fresh folder. */
	public static ExamServer server() throws Exception {
		if (server == null) {
			server = ExamServer.start(0, new File("stubs/data"),
					Files.createTempDirectory("ssa-server").toFile());
		}
		server.reset();
		GetWebData.ApplicationHttpHostHeader = server.baseUrl();
		System.setProperty("ssa.upload", server.uploadUrl());
		SDFileManager.rootPath = Files.createTempDirectory("ssa-app").toString();
		return server;
	}

	/** The UserDao that a real login (UserLogin against the server) gives. */
	public static UserDao login(String account, String phone, String examId, String title) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final UserDao[] dao = new UserDao[1];
		new UserLogin(host, new UserLogin.UserLoginListener() {
			public void onScuess(String code, String msg, UserDao d) {
				dao[0] = d;
			}

			public void onfault(String code, String msg) {
				throw new AssertionError(msg);
			}
		}).checkUserAuth(account, phone, examId, title, false);
		waitFor(() -> dao[0] != null);
		return dao[0];
	}

	/** Runs the main looper until the condition holds, waiting for worker threads meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}
}
