/*
 * Applies the same uniform-scale mapping from a 1280×660 design canvas. Callers must fill
 * TargetScreenWidth and TargetScreenHeight before the first scale call, because the scale is
 * cached from whatever values are present at that moment. Because these fields are public,
 * assigning -1 to zoomScale forces the next call to recompute the scale.
 */
package com.cyrevel.math.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

public class ScreenUtils {
	public static int TargetScreenWidth = 0;
	public static int TargetScreenHeight = 0;
	public static int DesignScreenWidth = 1280;
	public static int DesignScreenHeight = 660;
	public static float zoomScale = -1;

	private static void initZoomScale(Context context) {
		if (zoomScale == -1) {

			float widthScale = TargetScreenWidth / (DesignScreenWidth * 1.0f);

			float heightScale = TargetScreenHeight / (DesignScreenHeight * 1.0f);
			// Takes the smaller ratio so that the design fits; on 2560×1320, width gives 2.0 and
			// height gives 2.0.
			if (widthScale <= heightScale) {
				zoomScale = widthScale;
			} else {
				zoomScale = heightScale;
			}
		}

	}

	public static float zoomScale(Context context, float size) {
		initZoomScale(context);
		return zoomScale * size;
	}

	/**
	 * Uses the height ratio alone, and recomputes it on every call; a height of 1320 doubles the
	 * size.
	 */
	public static float textScale(Context context, float size) {
		float heightScale = TargetScreenHeight / (DesignScreenHeight * 1.0f);
		return heightScale * size;
	}

	public static RectF getTargetRectF(Context context, RectF rf) {
		float left = zoomScale(context, rf.left);
		float top = zoomScale(context, rf.top);
		float right = zoomScale(context, rf.right);
		float bottom = zoomScale(context, rf.bottom);
		return new RectF(left, top, right, bottom);
	}

	public static Rect getTargetRect(Context context, RectF rf) {
		int left = (int) zoomScale(context, rf.left);
		int top = (int) zoomScale(context, rf.top);
		int right = (int) zoomScale(context, rf.right);
		int bottom = (int) zoomScale(context, rf.bottom);
		return new Rect(left, top, right, bottom);
	}
}
