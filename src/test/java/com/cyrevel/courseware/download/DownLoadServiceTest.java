/*
 * Exercises the download service as the app drives it: CallerFragment.download queues a request
 * through the application. The test hands the recorded start intent to a service it built itself,
 * and the caller's listener logs each event as text. The application's job stack tracks each URL's
 * state, which the tests poll. A loopback HTTP server that sends data slowly keeps transfers open,
 * so the test can observe the limit on parallel loads, the waiting queue and a pause.
 */
package com.cyrevel.courseware.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.fragments.CallerFragment;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/** BaseFragment.downLoadFile through the application's interface to DownLoadService. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	private ExamServer server;
	private CallerFragment caller;
	private DownLoadService service;
	/**
	 * Incremented on every ask, so each onStartCommand gets a new start id as the system would
	 * give.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		caller = CallerFragment.host();
		service = Robolectric.buildService(DownLoadService.class).create().get();
	}

	/** The caller asks for the URL; the started service gets the intent, as the system hands it on. */
	private void ask(String url) {
		caller.download(url);
		Intent intent = shadowOf(XDDApplication.getInstance()).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), intent.getComponent().getClassName());
		// The intent must resolve through the package manager, as startService requires on a
		// device.
		assertNotNull(XDDApplication.getInstance().getPackageManager().resolveService(intent, 0));
		service.onStartCommand(intent, 0, ++startId);
	}

	private static int state(String url) {
		// Reads the current state of the application's job for that URL.
		return XDDApplication.getInstance().checkDownloadJobStack(url).getDownLoadState();
	}

	@Test
	public void filesFromTheServerLandInTheCacheFolder() throws Exception {
		String apk = server.baseUrl() + "apk/schooladmission-1.0.2.apk";
		String missing = server.baseUrl() + "apk/none.apk";
		ask(apk);
		ask(missing);
		// Both URLs must reach finish; the missing one does so through a failure.
		TestEnv.waitFor(() -> caller.got("finish " + apk) && caller.got("finish " + missing));

		// The file lands under the cache path, named after the last segment of the URL.
		File file = new File(XDDApplication.getInstance().getSdFileManager().getCachePath(),
				"schooladmission-1.0.2.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/apk/schooladmission-1.0.2.apk").toPath()),
				Files.readAllBytes(file.toPath()));
		assertTrue(caller.got("start " + apk));
		assertTrue(caller.got("success " + apk));
		assertTrue(caller.got("failure " + missing));
		assertFalse(caller.got("success " + missing));
		assertTrue(XDDApplication.getInstance().getCompletedDownloads().contains(
				XDDApplication.getInstance().checkDownloadJobStack(apk)));
	}

	@Test
	public void atMostThreeLoadTheRestWaitAndAskingAgainPauses() throws Exception {
		// A loopback source that trickles 1 MB until released, so that transfers stay loading.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The flag sits in an array so the handler lambda can see it flip while it runs.
		final boolean[] released = {false};
		slow.createContext("/", ex -> {
			// Each response is 1 MB sent in 1024 chunks with 20 ms pauses, which is about 20 s per
			// file. Once released[0] is set, the remaining chunks go without delay.
			ex.sendResponseHeaders(200, 1024 * 1024);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 1024; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(released[0] ? 0 : 20);
				}
			} catch (Exception hungUp) {
				// the app paused this transfer
			}
		});
		// A cached pool serves all five transfers at once. Without it, requests would be handled
		// one at a time and the loading states would never overlap.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		String[] url = new String[5];
		for (int i = 0; i < 5; i++) {
			url[i] = "http://127.0.0.1:" + slow.getAddress().getPort() + "/file" + i + ".bin";
		}
		try {
			ask(url[0]);
			ask(url[1]);
			ask(url[2]);
			TestEnv.waitFor(() -> state(url[0]) == DownLoadFileBean.DownLoadState.loading
					&& state(url[1]) == DownLoadFileBean.DownLoadState.loading
					&& state(url[2]) == DownLoadFileBean.DownLoadState.loading);
			assertTrue(caller.got("loading " + url[0]));

			ask(url[3]);
			ask(url[4]);
			shadowOf(Looper.getMainLooper()).idle();
			// The fourth and fifth requests stay in init, with a start event and the queue toast,
			// while the first three hold all the loading slots.
			assertEquals(DownLoadFileBean.DownLoadState.init, state(url[3]));
			assertEquals(DownLoadFileBean.DownLoadState.init, state(url[4]));
			assertTrue(caller.got("start " + url[3]));
			assertTrue(ShadowToast.showedToast("已经加入下载队列"));

			// Asking again pauses the first; the first waiting one takes its place, not both.
			ask(url[0]);
			TestEnv.waitFor(() -> state(url[0]) == DownLoadFileBean.DownLoadState.paused
					&& state(url[3]) == DownLoadFileBean.DownLoadState.loading);
			assertEquals(1, caller.events.stream().filter(("finish " + url[0])::equals).count());
			assertEquals(DownLoadFileBean.DownLoadState.init, state(url[4]));

			released[0] = true;
			TestEnv.waitFor(() -> caller.got("finish " + url[1]) && caller.got("finish " + url[2])
					&& caller.got("finish " + url[3]) && caller.got("finish " + url[4]));
			for (int i = 1; i < 5; i++) {
				assertTrue(caller.got("success " + url[i]));
				assertFalse(i + " " + caller.events, caller.got("failure " + url[i]));
				// Each finished file must hold the whole 1 MB, so a transfer from a waiting job
				// must not be cut short.
				assertEquals(1024 * 1024, new File(XDDApplication.getInstance().checkDownloadJobStack(url[i])
						.getDownLoadFilesPath()).length());
			}
			// The paused first transfer is never resumed, so it never reports success.
			assertFalse(caller.got("success " + url[0]));
		} finally {
			slow.stop(0);
		}
	}
}
