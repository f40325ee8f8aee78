/*
 * Robolectric tests of an exam screen's media and tips, run on a landscape tablet configuration
 * against a stub exam server. Each test logs in, unpacks a paper and opens it through helpers
 * shared with MainActivityTest, then clicks through topics and checks what the screen does.
 * Pictures open the image viewer, sounds play in place with a seek bar, videos open the video
 * player, and four kinds of tip open their own screens. The helpers inspect each screen the
 * activity starts by taking its intent off the shadow's queue. Time only moves when a test idles
 * the main looper, and every media player created along the way is kept in creation order so tests
 * can index them.
 */
package com.android.courseware.schooladmission;

import static com.android.courseware.schooladmission.MainActivityTest.login;
import static com.android.courseware.schooladmission.MainActivityTest.next;
import static com.android.courseware.schooladmission.MainActivityTest.open;
import static com.android.courseware.schooladmission.MainActivityTest.page;
import static com.android.courseware.schooladmission.MainActivityTest.pick;
import static com.android.courseware.schooladmission.MainActivityTest.unpack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.courseware.application.BrowseImageFileActivity;
import com.cloud.classroom.pad.bean.AttachBean;
import com.cloud.classroom.pad.bean.UserDao;
import com.cloud.classroom.pad.ui.AlphaImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2048dp-h1536dp-land", shadows = MainActivityTest.RegisteredOnly.class)
public class TopicMediaAndTipsTest {
	/**
	 * Only the second test reads it, to fetch the submission once the paper finishes.
	 */
	private ExamServer server;
	/**
	 * Filled by the create listener in the order players are made, so index 0 is the first sound
	 * started in a test, index 2 the third.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		server = TestEnv.server();
		// Scale 0 ends animations at once, so visibility changes can be asserted without idling
		// through them; tearDown puts it back to 1 for tests that run later in the same process.
		ValueAnimator.setDurationScale(0f);
		// Every sound of the papers plays for four seconds here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		ValueAnimator.setDurationScale(1f);
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due within it; playback
		// progress and seek bar updates move only through this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int image(View root, int id) {
		// Gives the drawable resource the image view was last set from, so icons like audio_play
		// and audio_pause can be compared by id.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View row(MainActivity a, int i) throws Exception {
		// Looks the list up on the current page, so a row belongs to whichever topic is showing.
		ListView list = page(a).findViewById(R.id.topic_list);
		// Waits until the list has laid out at least i + 1 rows; getChildAt counts displayed rows,
		// not adapter positions.
		TestEnv.waitFor(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	static Bitmap bitmap(ImageView v) {
		// Throws ClassCastException if the drawable is not yet a bitmap, so callers wait for the
		// load first.
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The next screen the activity opened, with its extras parcelled as Android hands them on. */
	static <T extends Activity> ActivityController<T> screen(Activity from, Class<T> cls) {
		// Takes the intent off the shadow's queue, so each call returns the next screen started
		// and a second call does not see the same one again.
		Intent sent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), sent.getComponent().getClassName());
		// Writing the intent to a parcel and reading it back makes any extra that cannot be
		// marshalled fail here as it would between real activities.
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		// Rewinds to the start, or createFromParcel would read past the written data.
		p.setDataPosition(0);
		// setup runs create, start and resume, so the returned screen is already on display.
		ActivityController<T> c = Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(p)).setup();
		p.recycle();
		return c;
	}

	/** A finished screen is taken down as Android does, which is when it reports a tip's use. */
	static void close(ActivityController<?> c) {
		// A screen that never finished itself would be torn down here by the test alone, hiding
		// the failure.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// Runs whatever the teardown posted to the main thread, such as the report of a tip's use.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The image viewer shows "1/1" and, once loaded, the picture the path names. */
	@SuppressWarnings("unchecked")
	static void checkViewer(ActivityController<BrowseImageFileActivity> c, String file) throws Exception {
		BrowseImageFileActivity b = c.get();
		assertEquals("1/1", text(b.getWindow().getDecorView(), R.id.indication));
		// The viewer's first entry in its "filePathList" extra must be the named file.
		assertEquals(file, ((List<AttachBean>) b.getIntent().getSerializableExtra("filePathList")).get(0).getFileName());
		// The pager's first page is a container whose first child holds the picture.
		ImageView photo = (ImageView) ((ViewGroup) ((ViewGroup) b.findViewById(R.id.image_viepager)).getChildAt(0)).getChildAt(0);
		assertTrue(photo instanceof PhotoView);
		// Blocks until the image has decoded into a bitmap.
		TestEnv.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void topicAndOptionMediaPlayAndOpen() throws Exception {
		UserDao dao = login("20160001", "13800000001", "1001");
		String folder = unpack(dao);
		MainActivity a = open(dao, folder);
		pick(a, 0);
		next(a);
		// Topic 2: its picture and the option pictures open the viewer.
		View p = page(a);
		assertEquals(View.VISIBLE, p.findViewById(R.id.topic_image).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.topic_audio_view).getVisibility());
		p.findViewById(R.id.topic_image).performClick();
		checkViewer(screen(a, BrowseImageFileActivity.class), "red_square.p");
		View optionImage = row(a, 0).findViewById(R.id.option_image);
		// The option picture is clicked only after it has loaded.
		TestEnv.waitFor(() -> ((ImageView) optionImage).getDrawable() instanceof BitmapDrawable);
		optionImage.performClick();
		checkViewer(screen(a, BrowseImageFileActivity.class), "blue_bar.p");
		pick(a, 0);
		next(a);

		// Topic 3: its sound plays, pauses and plays on with the seek bar, twice at most.
		p = page(a);
		assertEquals(View.VISIBLE, p.findViewById(R.id.topic_audio_view).getVisibility());
		View play = p.findViewById(R.id.topic_play_bt);
		SeekBar bar = p.findViewById(R.id.topic_audio_seekbar);
		// Trace on a 4000 ms sound: play at 0, pause near 1500, resume, and 3000 ms more passes
		// its end, so the icon is back to play. The second play runs 4500 ms, again past the end.
		// The third click is past the limit and starts nothing, so only two players exist.
		play.performClick();
		idle(1500);
		assertEquals(R.drawable.audio_pause, image(p, R.id.topic_play_bt));
		assertTrue(bar.getProgress() > 0);
		play.performClick();
		idle(10);
		assertEquals(R.drawable.audio_play, image(p, R.id.topic_play_bt));
		play.performClick();
		idle(3000);
		assertEquals(R.drawable.audio_play, image(p, R.id.topic_play_bt));
		play.performClick();
		idle(4500);
		play.performClick();
		idle(100);
		// One player per play, so a third would mean the limit failed.
		assertEquals(2, players.size());
		// The second play released the player of the first, which had played to its end.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(R.drawable.audio_play, image(p, R.id.topic_play_bt));
		// An option's sound plays in its own row.
		View optionRow = row(a, 1);
		optionRow.findViewById(R.id.play_bt).performClick();
		idle(1500);
		assertEquals(3, players.size());
		// The third player reads the option's sound file from the unpacked folder.
		assertEquals(DataSource.toDataSource(folder + "/tone_high.i"), players.get(2).getDataSource());
		assertEquals(R.drawable.audio_pause, image(optionRow, R.id.play_bt));
		assertTrue(((SeekBar) optionRow.findViewById(R.id.audio_seekbar)).getProgress() > 0);
		pick(a, 0);
		next(a);
		// Going on to topic 4 has released the option's player.
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());

		// Topic 4: its video opens the player twice at most; the option video and picture too.
		p = page(a);
		assertEquals(R.drawable.default_video_icon, image(p, R.id.topic_video_image));
		// Three clicks open exactly two players: two screens are queued and the third is not.
		for (int i = 0; i < 3; i++) {
			p.findViewById(R.id.topic_video_view).performClick();
		}
		ActivityController<PlayVideoActivity> video = screen(a, PlayVideoActivity.class);
		// The second screen is only taken off the queue so the null check sees what the third
		// click started.
		screen(a, PlayVideoActivity.class);
		assertNull(shadowOf(a).getNextStartedActivity());
		View v = video.get().getWindow().getDecorView();
		ShadowVideoView player = shadowOf((VideoView) v.findViewById(R.id.video));
		assertTrue(player.getVideoPath().endsWith("purple_clip.v"));
		assertEquals("正在加载...", text(v, R.id.loading_text));
		assertEquals(View.VISIBLE, v.findViewById(R.id.loadingcommon).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.media_controller).getVisibility());
		assertEquals(R.drawable.default_video_icon, image(v, R.id.video_thumbnail_image));
		// Calling the prepared listener with null stands in for the video becoming ready: the
		// loading view and thumbnail hide and the button shows pause.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, v.findViewById(R.id.loadingcommon).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.video_thumbnail_image).getVisibility());
		assertEquals(R.drawable.pause, image(v, R.id.mediacontroller_play_pause));
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals(R.drawable.play, image(v, R.id.mediacontroller_play_pause));
		// Playing to the end finishes the player screen.
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(video.get().isFinishing());
		View videoRow = row(a, 1);
		assertEquals(R.drawable.default_video_icon, image(videoRow, R.id.option_image));
		videoRow.findViewById(R.id.topic_video_view).performClick();
		// The option video's path travels in the "VideoPath" extra.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("VideoPath").endsWith("teal_clip.v"));
		row(a, 2).findViewById(R.id.option_image).performClick();
		checkViewer(screen(a, BrowseImageFileActivity.class), "green_pillar.p");
	}

	@Test
	public void fourKindsOfTipOpenAndTheirUseReachesTheSubmission() throws Exception {
		UserDao dao = login("20160001", "13800000001", "1001");
		MainActivity a = open(dao, unpack(dao));
		View m = a.getWindow().getDecorView();
		assertEquals("文字提示 图片提示 视频提示 声音提示", text(m, R.id.tips_spirit_tips) + " " + text(m, R.id.tips_spirit_a_tips)
				+ " " + text(m, R.id.tips_spirit_v_tips) + " " + text(m, R.id.tips_spirit_i_tips));
		// The image view of the tips_spirit_i button holds the topic_tips_v icon.
		assertEquals(R.drawable.topic_tips_v, image(m, R.id.tips_spirit_i));

		m.findViewById(R.id.tips_spirit).performClick();
		ActivityController<TopicTipActivity> textTip = screen(a, TopicTipActivity.class);
		assertEquals("把两堆苹果合在一起数一数。", text(textTip.get().getWindow().getDecorView(), R.id.topic_tips));
		// The close button shows its tint while pressed, after a cancelled touch and a re-attach too.
		AlphaImageView closeTip = textTip.get().findViewById(R.id.button_spirit);
		Bitmap normal = bitmap(closeTip);
		// A touch down at (5, 5) swaps in a different, tinted bitmap; cancelling must bring back
		// the very same normal bitmap.
		closeTip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNotSame(normal, bitmap(closeTip));
		closeTip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		assertSame(normal, bitmap(closeTip));
		ViewGroup parent = (ViewGroup) closeTip.getParent();
		// Removing and re-adding the view runs detach and attach, after which a press must not
		// draw a recycled bitmap.
		parent.removeView(closeTip);
		parent.addView(closeTip);
		closeTip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(bitmap(closeTip).isRecycled());
		textTip.get().findViewById(R.id.button_spirit).performClick();
		close(textTip);

		m.findViewById(R.id.tips_spirit_a).performClick();
		ActivityController<BrowseImageFileActivity> imageTip = screen(a, BrowseImageFileActivity.class);
		checkViewer(imageTip, "red_square.p");
		// The image tip closes with the back key rather than a button.
		imageTip.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		close(imageTip);

		m.findViewById(R.id.tips_spirit_i).performClick();
		ActivityController<PlayVideoActivity> videoTip = screen(a, PlayVideoActivity.class);
		View v = videoTip.get().getWindow().getDecorView();
		assertTrue(shadowOf((VideoView) v.findViewById(R.id.video)).getVideoPath().endsWith("teal_clip.v"));
		assertEquals("正在加载...", text(v, R.id.loading_text));
		assertTrue(v.findViewById(R.id.mediacontroller_seekbar).isEnabled());
		v.findViewById(R.id.activity_back).performClick();
		close(videoTip);

		m.findViewById(R.id.tips_spirit_v).performClick();
		ActivityController<TopicAudioTipActivity> audioTip = screen(a, TopicAudioTipActivity.class);
		View t = audioTip.get().getWindow().getDecorView();
		SeekBar bar = t.findViewById(R.id.audio_seekbar);
		t.findViewById(R.id.play_bt).performClick();
		idle(600);
		assertEquals(R.drawable.audio_pause, image(t, R.id.play_bt));
		// Acts as a user drag to progress 500, which moves the 4000 ms sound to 2000 ms, half way;
		// idle(0) runs the posted seek.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		idle(0);
		assertEquals(2000, players.get(0).getCurrentPositionRaw());
		idle(500);
		// Playback carries on from the seek point, so progress does not fall back below 500.
		assertTrue(bar.getProgress() >= 500);
		t.findViewById(R.id.play_bt).performClick();
		idle(600);
		assertEquals(R.drawable.audio_play, image(t, R.id.play_bt));
		t.findViewById(R.id.button_spirit).performClick();
		close(audioTip);

		// Going on to the next topic closes a tip still open.
		m.findViewById(R.id.tips_spirit).performClick();
		textTip = screen(a, TopicTipActivity.class);
		pick(a, 0);
		// Moving on while the text tip is open finishes it, which close checks before tearing it
		// down.
		next(a);
		close(textTip);
		// Topic 2 has no image tip, so its label is empty.
		assertEquals("", text(m, R.id.tips_spirit_a_tips));

		// Four more answers reach the end of the paper, after which the activity finishes and
		// submits.
		for (int i = 2; i <= 5; i++) {
			pick(a, 0);
			next(a);
		}
		TestEnv.waitFor(() -> a.isFinishing());
		String uses = "";
		// The first topic's tip list in the stored submission for this student and paper.
		for (JsonElement tip : server.getSubmission("20160001", "1001").getAsJsonArray("topicArray").get(0).getAsJsonObject()
				.getAsJsonArray("littleTipList")) {
			JsonObject o = tip.getAsJsonObject();
			uses += o.get("id").getAsString() + "=" + o.get("littleTipCount").getAsString() + " ";
			// Each tip also reports a duration, which must not be negative.
			assertTrue(Long.parseLong(o.get("littleTipDuration").getAsString()) >= 0);
		}
		// The text tip was opened twice on topic 1 and each other kind once.
		assertEquals("1011=2 1012=1 1013=1 1014=1 ", uses);
	}
}
