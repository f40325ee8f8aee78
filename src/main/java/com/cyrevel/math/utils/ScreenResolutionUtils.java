/*
 * Maps coordinates from a 2048×1536 design canvas onto the device screen with one uniform scale
 * factor, and converts between dp and px. initMobileResolution must run first, because it stores
 * the display metrics and screen size that zoomScale, dip2px, px2dip and aspectRatio read. The
 * scale is computed on the first zoomScale call and cached from then on, so a call made before
 * initialization keeps a scale of 0.
 */
package com.cyrevel.math.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ScreenResolutionUtils {
    private static int TargetScreenWidth = 0;
    private static int TargetScreenHeight = 0;
    private static int DesignScreenWidth = 2048;
    private static int DesignScreenHeight = 1536;

    /**
     * -1 means the scale has not been computed yet.
     */
    private static float zoomScale = -1;
    public static DisplayMetrics displayMetrics = null;

    public static float zoomScale(float size) {
        if (ScreenResolutionUtils.zoomScale == -1) {
            float widthScale = TargetScreenWidth / (DesignScreenWidth * 1.0f);
            float heightScale = TargetScreenHeight / (DesignScreenHeight * 1.0f);
            // The smaller ratio is used so the whole design fits on screen; for 1280×800, width
            // gives 0.625 and height gives 0.5208, so 0.5208 is used.
            if (widthScale <= heightScale) {
                ScreenResolutionUtils.zoomScale = widthScale;
            } else {
                ScreenResolutionUtils.zoomScale = heightScale;
            }
        }
        return ScreenResolutionUtils.zoomScale * size;
    }

    public static float getZoomScale() {
        if (ScreenResolutionUtils.zoomScale == -1)
            zoomScale(0);
        return ScreenResolutionUtils.zoomScale;
    }

    /**
     * Returns -1 until initMobileResolution has run.
     */
    public static int getDisplayMetricsHeight() {
        if (displayMetrics != null)
            return displayMetrics.heightPixels;
        else
            return -1;
    }

    public static int getDisplayMetricsWidth() {
        if (displayMetrics != null)
            return displayMetrics.widthPixels;
        else
            return -1;
    }

    public static void initMobileResolution(Activity context) {
        displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        TargetScreenWidth = displayMetrics.widthPixels;
        TargetScreenHeight = displayMetrics.heightPixels;
    }

    public static RectF getTargetRectF(RectF rf) {
        float left = zoomScale(rf.left);
        float top = zoomScale(rf.top);
        float right = zoomScale(rf.right);
        float bottom = zoomScale(rf.bottom);
        return new RectF(left, top, right, bottom);
    }

    /**
     * The casts truncate toward zero, so 100.9 becomes 100.
     */
    public static Rect getTargetRect(RectF rf) {
        int left = (int) zoomScale(rf.left);
        int top = (int) zoomScale(rf.top);
        int right = (int) zoomScale(rf.right);
        int bottom = (int) zoomScale(rf.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Takes left, top, width and height and returns absolute edges; (10, 20, 100, 50) gives (10,
     * 20, 110, 70).
     */
    public static RectF getDesginRectF(float left, float top, float right, float bottom) {
        right += left;
        bottom += top;
        return new RectF(left, top, right, bottom);
    }

    public static int dip2px(float dpValue) {
        final float scale = displayMetrics.density;
        // Adding 0.5 rounds non-negative results to the nearest pixel; 7 dp at density 1.5 gives
        // 10.5 + 0.5, which is 11.
        return (int) (dpValue * scale + 0.5f);
    }


    public static int px2dip(float pxValue) {
        final float scale = displayMetrics.density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float aspectRatio() {
        return TargetScreenWidth / (TargetScreenHeight * 1.0f);
    }
}
