/*
 * Captures a view's rendered drawing cache as a bitmap and writes it to a file as PNG. One
 * overload saves to a given file name on the calling thread. The other copies the bitmap and saves
 * it on a new background thread under the application's cache path.
 */
package com.cyrevel.math.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.android.courseware.application.XDDApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShotScreen {
	private static final String TAG = "shotscreen";

	// 获取指定View的截图
	private static Bitmap takeScreenShot(Activity activity, View rootview) {
		// Enabling the cache makes getDrawingCache return the view's current rendering; the cache
		// stays enabled afterwards.
		rootview.setDrawingCacheEnabled(true);
		rootview.buildDrawingCache();
		Bitmap bitmap = rootview.getDrawingCache();

		return bitmap;

	}

	// 保存到png文件
	private static void savePic(Bitmap bitmap, String strFileName) {
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			if (fos != null) {
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

					fos.flush();
				} finally {
					// Closing in finally releases the file even when compress or flush throws.
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			Log.d(TAG, "Exception:FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "IOException:IOException");
			e.printStackTrace();
		}
	}

	public static void shot(Activity activity, String filename, View rootview) {
		savePic(takeScreenShot(activity, rootview), filename);
		System.out.println("截屏成功");
	}

	/**
	 * Returns once the view is drawn into a copy on the calling (UI) thread. The file appears later
	 * under the cache path as "<gameNumber>_<millis>.jpg", with no signal when it is done.
	 */
	public static void shot(final Activity activity, final int gameNumber, final View rootview) {
		// Copying detaches the pixels from the view's drawing cache, which the view can rebuild
		// while the background thread is still writing.
		final Bitmap bitmap = takeScreenShot(activity, rootview).copy(Bitmap.Config.ARGB_8888, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker thread and reads the cache folder from the application's
				// SDFileManager.
				SDFileManager mSDFileManager = XDDApplication.getInstance().getSdFileManager();
				String filePath = mSDFileManager.getCachePath() + File.separator + gameNumber + "_" + System.currentTimeMillis() + ".jpg";
				savePic(bitmap, filePath);
				System.out.println("截屏成功");
			}
		}).start();
	}

}
