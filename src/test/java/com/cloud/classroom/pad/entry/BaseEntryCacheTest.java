/*
 * Checks that a paper-list request with caching on answers from its cache before the network once
 * a reply with code "0" has been stored. It also checks that the cache answers again when the
 * server cannot be reached. Each reply is written down as its code and first title, and all four
 * must match the first.
 */
package com.cloud.classroom.pad.entry;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cloud.classroom.http.GetWebData;
import com.cyrevel.pad.schooladmission.TestEnv;
import com.cyrevel.stub.server.ExamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A "0" reply is cached, offered first next time, and again when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class BaseEntryCacheTest {
	/**
	 * One entry per callback, as code, a space and the first paper's title, or empty when the list
	 * is empty.
	 */
	private final List<String> replies = new ArrayList<>();

	private TestPaperEntry ask(Activity activity) {
		TestPaperEntry entry = new TestPaperEntry(activity, (code, message, list) ->
				replies.add(code + " " + (list.isEmpty() ? "" : list.get(0).getTitle())));
		HashMap<String, String> cacheParams = new HashMap<>();
		cacheParams.put("list", "exams");
		// Caching is keyed by these parameters, so every call here shares one cache entry.
		entry.setCacheEntryParams(true, cacheParams);
		entry.getTestPaper();
		return entry;
	}

	@Test
	public void zeroReplyIsCachedOfferedFirstAndWhenTheServerIsDown() throws Exception {
		// Sets up the shared test environment; this test then talks to a server of its own.
		TestEnv.server();
		// A server of its own, so that it can go down at the same address.
		ExamServer server = ExamServer.start(0, new File("stubs/data"),
				Files.createTempDirectory("ssa-cache").toFile());
		String title;
		try {
			// Points every request at the private server.
			GetWebData.ApplicationHttpHostHeader = server.baseUrl();
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

			TestPaperEntry first = ask(activity);
			// stringRequest is cleared when the request ends, so this waits for the network reply.
			TestEnv.waitFor(() -> first.stringRequest == null);
			assertEquals(1, replies.size());
			title = replies.get(0);
			assertEquals('0', title.charAt(0));

			TestPaperEntry second = ask(activity);
			// The cached reply arrives before getTestPaper returns, ahead of any network answer.
			assertEquals(2, replies.size());
			TestEnv.waitFor(() -> second.stringRequest == null);
			// The network reply that follows adds no second callback.
			assertEquals(2, replies.size());

			server.stop();
			ask(activity);
			// With the server stopped, the cache still answers at once.
			assertEquals(3, replies.size());
			// The failed request then answers from the cache once more, giving a fourth reply.
			TestEnv.waitFor(() -> replies.size() == 4);
		} finally {
			// Stopping again guarantees the server is down even when an assertion fails first.
			server.stop();
		}
		for (String reply : replies) {
			assertEquals(title, reply);
		}
	}
}
