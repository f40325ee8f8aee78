package com.cyrevel.pad.schooladmission;

import android.widget.TextView;

import com.android.courseware.application.LoginActivty;
import com.cyrevel.math.utils.SDFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app's launcher screen, LoginActivty, in Robolectric against the host that the
 * ssa.host property names, and prints what the screen shows. Run by the README's start command;
 * its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		SDFileManager.rootPath = new File("target/app-data").getAbsolutePath();
		final LoginActivty activity = Robolectric.buildActivity(LoginActivty.class).setup().get();
		final TextView exam = activity.findViewById(R.id.login_test_name);
		try {
			TestEnv.waitFor(() -> !"测试类别".equals(exam.getText().toString()));
		} catch (AssertionError e) {
			System.out.println("No exam list from " + System.getProperty("ssa.host"));
		}
		System.out.println(((TextView) activity.findViewById(R.id.app_version)).getText());
		System.out.println("测试类别: " + exam.getText());
	}
}
