/*
 * Covers two utilities. RichMediaToolsUtils builds a camera intent and later reports the output
 * file it chose. ShotScreen writes a view to disk as a PNG. Native graphics mode is needed for
 * both, so the camera intent's output path and the saved picture's pixels are real and can be
 * checked.
 */
package com.cyrevel.math.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.courseware.application.XDDApplication;
import com.cyrevel.pad.schooladmission.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/** The camera intent and the photo's path on its result; a view saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndScreenshotTest {

	@Test
	public void cameraIntentAndPhotoPath() throws Exception {
		TestEnv.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RichMediaToolsUtils tools = new RichMediaToolsUtils(activity);
		List<String> paths = new ArrayList<>();
		tools.setOnTakePhotoListener(paths::add);

		// With storage removed, cameraTakePhoto must start nothing; the camera is launched only
		// when storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tools.cameraTakePhoto();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tools.cameraTakePhoto();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The photo's file is chosen before the camera runs and passed as EXTRA_OUTPUT. It is a
		// .jpg in the cache folder.
		String photo = ((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertEquals(XDDApplication.getInstance().getSdFileManager().getCachePath(), new File(photo).getParent());
		assertTrue(photo.endsWith(".jpg"));

		// A cancelled result must not call the listener.
		tools.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(paths.isEmpty());
		// An OK result with an empty Intent still reports the path chosen up front, since the
		// camera writes to that file rather than returning data.
		tools.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
		assertEquals(1, paths.size());
		assertEquals(photo, paths.get(0));
	}

	@Test
	public void shotWritesTheViewAsPng() throws Exception {
		TestEnv.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout board = new FrameLayout(activity);
		board.setBackgroundColor(Color.BLUE);
		View mark = new View(activity);
		mark.setBackgroundColor(Color.RED);
		board.addView(mark, new FrameLayout.LayoutParams(20, 30));
		activity.setContentView(board, new ViewGroup.LayoutParams(80, 60));
		// Measuring and laying out by hand gives the board its 80 by 60 size before the shot.
		board.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		board.layout(0, 0, 80, 60);

		File file = new File(XDDApplication.getInstance().getSdFileManager().getCachePath(), "board.png");
		ShotScreen.shot(activity, file.getPath(), board);
		byte[] bytes = Files.readAllBytes(file.toPath());
		// These eight bytes are the standard PNG signature, showing that the file was written as a
		// PNG.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
				Arrays.copyOf(bytes, 8));
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(80, png.getWidth());
		assertEquals(60, png.getHeight());
		// Pixel (10, 10) lies inside the 20 by 30 red child at the top left, and (50, 40) lies
		// outside it, on the blue background.
		assertEquals(Color.RED, png.getPixel(10, 10));
		assertEquals(Color.BLUE, png.getPixel(50, 40));
	}
}
