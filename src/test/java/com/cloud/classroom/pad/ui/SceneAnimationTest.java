/*
 * Drives SceneAnimation and ProgressRectangular under Robolectric and reads back the pixels they
 * draw, moving the paused main looper's clock by hand with idleFor. Native graphics mode makes
 * bitmaps and canvases hold real pixels, so getPixel returns the colours that were actually drawn.
 */
package com.cloud.classroom.pad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.cyrevel.pad.schooladmission.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SceneAnimation and ProgressRectangular, which no screen uses, when called. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneAnimationTest {

	/**
	 * Runs every main-looper task that falls due within the next ms milliseconds and moves the
	 * clock that far. idleFor(0) runs only tasks that are already due.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void sceneAnimationCyclesTheFramesAndEnds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(activity);
		int[] frames = {R.drawable.record_voice_decibe1, R.drawable.record_voice_decibe6};
		// Each frame's colour is sampled from its own decoded drawable, so the assertions below
		// need no fixed colour values.
		int[] colours = new int[2];
		for (int i = 0; i < 2; i++) {
			colours[i] = BitmapFactory.decodeResource(activity.getResources(), frames[i]).getPixel(24, 24);
		}
		List<Integer> ends = new ArrayList<>();
		// With these arguments the assertions expect a 30 by 20 bitmap and a frame change every
		// 200 ms. The sequence runs frame 0 at 0 ms, frame 1 at 200, frame 0 at 400, and one end
		// call with 7 at 600.
		SceneAnimation animation = new SceneAnimation(activity, view, frames, 400, 30, 20, 7);
		animation.addSceneAnimationListener(ends::add);

		animation.play();
		idleFor(0);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(20, shown.getHeight());
		assertEquals(colours[0], shown.getPixel(15, 10));
		idleFor(200);
		assertEquals(colours[1], ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(15, 10));
		idleFor(200);
		assertEquals(colours[0], ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(15, 10));
		assertTrue(ends.isEmpty());
		idleFor(200);
		assertEquals(1, ends.size());
		assertEquals(7, (int) ends.get(0));

		// After a restart, stop must keep the listener from firing a second time, even with 1000
		// ms more on the clock.
		animation.play();
		idleFor(200);
		animation.stop();
		idleFor(1000);
		assertEquals(1, ends.size());
	}

	@Test
	public void progressRectangularFillsFromTheLeft() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressRectangular bar = new ProgressRectangular(activity);
		bar.layout(0, 0, 200, 10);
		Bitmap picture = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);

		bar.setProgressAnimal(60, Color.RED, Color.BLUE);
		// After 250 ms the fill has passed pixel 50 but not yet pixel 70. Once the animation
		// finishes it rests at 60 % of 200 px, which puts the edge between pixels 119 and 121.
		idleFor(100 + 30 * 5);
		bar.draw(new Canvas(picture));
		assertEquals(Color.RED, picture.getPixel(50, 5));
		assertEquals(Color.BLUE, picture.getPixel(70, 5));
		idleFor(1000);
		bar.draw(new Canvas(picture));
		assertEquals(Color.RED, picture.getPixel(119, 5));
		assertEquals(Color.BLUE, picture.getPixel(121, 5));

		// setProgress draws at once with no idling: 0.25 of 200 px puts the edge at 50. With -1 as
		// the second colour, the unfilled part keeps the earlier blue.
		bar.setProgress(0.25f, Color.GREEN, -1);
		bar.draw(new Canvas(picture));
		assertEquals(Color.GREEN, picture.getPixel(49, 5));
		assertEquals(Color.BLUE, picture.getPixel(51, 5));
		assertEquals(0.25f, bar.getProgress(), 0);
	}
}
