package com.cyrevel.math.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * 图片工具: a tinted copy of a bitmap for the pressed state, and a drawable drawn at a given size.
 */
public class PictureUtils {

	/**
	 * A new bitmap of the same size: the original with color laid over its visible pixels
	 * (transparent pixels stay transparent). The original is left as it is; null gives null.
	 */
	public static Bitmap getAlphaBitmap(Bitmap bitmap, int color) {
		if (bitmap == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);
		return result;
	}

	/**
	 * Draws the drawable resource resId into a new width x height bitmap. A size of 0 or less
	 * falls back to the drawable's own size.
	 */
	public static Bitmap zoomDrawableToBitmap(Context context, int resId, int width, int height) {
		Drawable drawable = context.getResources().getDrawable(resId);
		if (width <= 0) {
			width = Math.max(1, drawable.getIntrinsicWidth());
		}
		if (height <= 0) {
			height = Math.max(1, drawable.getIntrinsicHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
