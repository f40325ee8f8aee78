package com.android.courseware.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cyrevel.pad.schooladmission.R;
import com.cyrevel.pad.schooladmission.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivtyTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.server();
	}

	@Test
	public void loginScreenShowsVersionAndFields() throws Exception {
		LoginActivty activity = Robolectric.buildActivity(LoginActivty.class).setup().get();
		TestEnv.waitFor(() -> activity.findViewById(R.id.login_djh) != null);

		assertEquals("版本号:1.0.1",
				((TextView) activity.findViewById(R.id.app_version)).getText().toString());
		EditText djh = activity.findViewById(R.id.login_djh);
		EditText jtzh = activity.findViewById(R.id.login_jtzh);
		assertTrue(djh.isShown());
		assertTrue(jtzh.isShown());
		assertEquals("请输入登记号", djh.getHint().toString());
		assertEquals("请输入家庭电话", jtzh.getHint().toString());
	}
}
