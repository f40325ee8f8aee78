/*
 * Tests that a recording board counts down, shows the microphone level and reports its stop while
 * recording through a bound service. A shadow MediaRecorder returns a level set by the test and
 * remembers the recorder that read it. The host activity records each path reported as stopped.
 * The test binds the service by hand, adds the fragment with a three-second limit and steps the
 * main looper. It then removes the fragment and unbinds, checking that the recorder is released.
 */
package com.cloud.classroom.pad.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.audiorecord.RecorderService;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.pad.schooladmission.R;
import com.cyrevel.pad.schooladmission.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A screen hosts RecordAudioFragment, which records through RecorderService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordAudioFragmentTest.Microphone.class)
public class RecordAudioFragmentTest {

	/** The microphone's level, which the host's MediaRecorder reports. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Set by the test before time moves; every recorder reading the level gets this value.
		 */
		static int level;
		/**
		 * The recorder that last read the level, which lets the test check its output path and
		 * state.
		 */
		static Microphone last;

		@Implementation
		protected int getMaxAmplitude() {
			last = this;
			return level;
		}
	}

	public static class Host extends FragmentActivity implements RecordAudioFragment.OnRecordAudioListener {
		/**
		 * Paths in the order stops are reported; a second entry would mean a double stop.
		 */
		final List<String> stops = new ArrayList<>();

		public void onStopRecord(String path) {
			stops.add(path);
		}

		public void onRecordAudioClose() {
		}
	}

	@Test
	public void recordsCountsDownShowsTheLevelAndReportsTheStop() throws Exception {
		TestEnv.server();
		XDDApplication app = XDDApplication.getInstance();
		ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class).create();
		// Makes a bindService to RecorderService receive this service's binder, so the fragment
		// talks to the created service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
				recorder.get().onBind(null));
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// The output file sits under the app's record folder.
		String path = new File(SDFileManager.rootPath, "record/answer.mp4").getPath();
		Microphone.level = 20;
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, RecordAudioFragment.newInstance(path, 3000)).commitNow();
		TextView time = host.findViewById(R.id.record_audio_time);
		ImageView level = host.findViewById(R.id.attachment_audio);
		assertEquals("00:03", time.getText().toString());

		// After 200 ms the recorder is writing to the path and the clock shows "00:02".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(path, Microphone.last.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, Microphone.last.getState());
		assertEquals("00:02", time.getText().toString());
		// A level of 20 shows the decibe3 image.
		assertEquals(R.drawable.record_voice_decibe3, shadowOf(level.getDrawable()).getCreatedFromResId());

		// A level of 5000 shows decibe6 after the next update.
		Microphone.level = 5000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("00:01", time.getText().toString());
		assertEquals(R.drawable.record_voice_decibe6, shadowOf(level.getDrawable()).getCreatedFromResId());
		// No stop yet: one second of the limit remains.
		assertEquals(0, host.stops.size());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("00:00", time.getText().toString());
		// Reaching "00:00" stops the recording and reports its path exactly once.
		assertEquals(1, host.stops.size());
		assertEquals(path, host.stops.get(0));

		// The host closes the board: the service is unbound and the recorder let go.
		host.getSupportFragmentManager().beginTransaction()
				.remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
		// Removing the fragment unbinds its one connection to the service.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		// Only the service's own unbind releases the recorder, so its state is checked after this.
		recorder.unbind();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
	}
}
