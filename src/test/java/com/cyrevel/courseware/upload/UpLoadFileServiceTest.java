/*
 * Exercises the upload service through CallerFragment.upload, the start intent the application
 * records, and a service built by the test. Every upload step shows up as a text event in the
 * caller's list. The test checks that the server keeps the bytes at the URL it returns. It also
 * checks how repeated and failed uploads are counted across the application's queued and completed
 * lists.
 */
package com.cyrevel.courseware.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.fragments.CallerFragment;
import com.cyrevel.math.utils.SDFileManager;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** BaseFragment.upLoadFile through the application's interface to UpLoadFileService. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadFileServiceTest {

	@Test
	public void theServerKeepsTheFileAndTheListenerGetsItsUrlOrTheFailure() throws Exception {
		ExamServer server = TestEnv.server();
		CallerFragment caller = CallerFragment.host();
		UpLoadFileService service = Robolectric.buildService(UpLoadFileService.class).create().get();
		// The files are copied under SDFileManager.rootPath so the upload reads them from the
		// app's own folder.
		File voice = new File(SDFileManager.rootPath, "voice.mp3");
		Files.copy(new File("stubs/data/media/tone_low.mp3").toPath(), voice.toPath());

		caller.upload(voice.getPath());
		Intent started = shadowOf(XDDApplication.getInstance()).getNextStartedService();
		assertNotNull(XDDApplication.getInstance().getPackageManager().resolveService(started, 0));
		service.onStartCommand(started, 0, 1);
		// A success event has the form "upsuccess <path> <url>", with the URL under the server's
		// upload/ path.
		String prefix = "upsuccess " + voice.getPath() + " " + server.baseUrl() + "upload/";
		TestEnv.waitFor(() -> caller.events.stream().anyMatch(e -> e.startsWith(prefix)));
		assertTrue(caller.got("upstart " + voice.getPath()));
		assertTrue(caller.got("uploading " + voice.getPath()));
		// Taking the third space-separated word as the URL only works while the file path has no
		// spaces.
		String url = caller.events.stream().filter(e -> e.startsWith(prefix)).findFirst().get()
				.split(" ")[2];
		// Fetching the returned URL must give back exactly the bytes that were sent.
		try (InputStream kept = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(voice.toPath()), kept.readAllBytes());
		}
		// Asked again, the uploaded file goes up again and keeps one record.
		caller.upload(voice.getPath());
		service.onStartCommand(shadowOf(XDDApplication.getInstance()).getNextStartedService(), 0, 3);
		TestEnv.waitFor(() -> caller.events.stream().filter(e -> e.startsWith(prefix)).count() == 2);
		// A second upload of an already uploaded file gives a second success but leaves a single
		// record.
		assertEquals(1, records(voice.getPath()));

		// Asked twice before its upload starts, a file goes up once.
		File note = new File(SDFileManager.rootPath, "note.mp3");
		Files.copy(new File("stubs/data/media/tone_low.mp3").toPath(), note.toPath());
		caller.upload(note.getPath());
		caller.upload(note.getPath());
		service.onStartCommand(shadowOf(XDDApplication.getInstance()).getNextStartedService(), 0, 4);
		service.onStartCommand(shadowOf(XDDApplication.getInstance()).getNextStartedService(), 0, 5);
		TestEnv.waitFor(() -> caller.events.stream().anyMatch(e -> e.startsWith("upsuccess " + note.getPath())));
		// Two requests queued before the upload starts produce one record.
		assertEquals(1, records(note.getPath()));

		// A restart of the sticky service by the system brings no intent.
		service.onStartCommand(null, 0, 6);

		// An upload setting that the server answers with an error.
		File photo = new File(SDFileManager.rootPath, "photo.png");
		Files.copy(new File("stubs/data/media/red_square.png").toPath(), photo.toPath());
		// The upload address is changed only around the upload call and restored before the
		// service runs. The failure below therefore shows the address is read when the job is
		// queued, not when it runs.
		System.setProperty("ssa.upload", server.baseUrl() + "no/upload/here");
		try {
			caller.upload(photo.getPath());
		} finally {
			System.setProperty("ssa.upload", server.uploadUrl());
		}
		service.onStartCommand(shadowOf(XDDApplication.getInstance()).getNextStartedService(), 0, 7);
		TestEnv.waitFor(() -> caller.got("upfailure " + photo.getPath()));
		// Asked again, the failed file is tried again and stays queued once.
		caller.events.clear();
		caller.upload(photo.getPath());
		service.onStartCommand(shadowOf(XDDApplication.getInstance()).getNextStartedService(), 0, 8);
		TestEnv.waitFor(() -> caller.got("upfailure " + photo.getPath()));
		assertEquals(1, records(photo.getPath()));
		assertFalse(caller.events.stream().anyMatch(e -> e.startsWith("upsuccess " + photo.getPath())));
	}

	/** The jobs for the path in the application's queued and completed uploads. */
	private static long records(String path) {
		List<UpLoadFileJob> jobs = new ArrayList<>(XDDApplication.getInstance().getQueuedUploads());
		jobs.addAll(XDDApplication.getInstance().getCompletedUpLoadFileJobloads());
		// Counts the jobs for a path across the queued and completed lists; the tests expect 1
		// after repeats.
		return jobs.stream().filter(j -> j.getFileBean().getFilePath().equals(path)).count();
	}
}
