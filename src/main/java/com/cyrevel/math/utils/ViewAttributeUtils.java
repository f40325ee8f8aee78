/*
 * Positions views inside a FrameLayout using rectangles given in 2048×1536 design coordinates.
 * Each method scales the rectangle through ScreenResolutionUtils and turns it into width, height
 * and left/top margins. It then applies content: a drawable decoded at the scaled size, text sized
 * from the box height, or a typeface. Drawables are decoded synchronously through Universal Image
 * Loader's drawable scheme, so initMobileResolution and the ImageLoader configuration must already
 * be in place, and the decode blocks the calling thread.
 */
package com.cyrevel.math.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.cloud.classroom.pad.ui.AlphaImageView;
import com.cloud.classroom.pad.ui.PaintView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ViewAttributeUtils {
	/**
	 * This variant does not load the image itself; it hands the resource id and the scaled
	 * rectangle to the AlphaImageView.
	 */
	public static ImageView setImageSpirit(RectF rf, String desc, int img, AlphaImageView spirit) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		// LEFT and TOP occupy separate bits, so adding them equals OR-ing them; the margins are
		// then measured from the parent's top-left corner.
		mLayoutParams.gravity = Gravity.LEFT + Gravity.TOP;
		spirit.setLayoutParams(mLayoutParams);
		spirit.setContentDescription(desc);
		// An img of -1 means no image, and only the layout is applied.
		if (img != -1) {
			spirit.setScaleType(ScaleType.FIT_XY);
			Rect imgrf = ScreenResolutionUtils.getTargetRect(rf);
			spirit.setNormalImageBitmap(img, imgrf);
		}
		return spirit;
	}

	/**
	 * Returns the unrounded scaled rectangle, so the caller keeps the exact screen position and
	 * not the truncated Rect used for layout.
	 */
	public static RectF setImageSpirit(RectF rf, String desc, int img, ImageView spirit) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		RectF tRectF = ScreenResolutionUtils.getTargetRectF(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		mLayoutParams.gravity = Gravity.LEFT + Gravity.TOP;
		spirit.setLayoutParams(mLayoutParams);
		spirit.setContentDescription(desc);
			if (img != -1) {
				spirit.setScaleType(ScaleType.FIT_XY);
				String title = ImageDownloader.Scheme.DRAWABLE.wrap(img + "");

				// The target size lets the loader sample the drawable down to the box size rather
				// than decoding it at full resolution.
				ImageSize mImageSize = new ImageSize(tRect.width(), tRect.height());
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(title, mImageSize,
						UrlImageViewHelper.getDisplayImageOptions());
				spirit.setImageBitmap(bmp);
			}
		return tRectF;
	}

	/**
	 * Only the size and position are set on the PaintView; no image is loaded.
	 */
	public static PaintView setImageSpirit(RectF rf, String desc, int img, PaintView spirit) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		mLayoutParams.gravity = Gravity.LEFT + Gravity.TOP;
		spirit.setLayoutParams(mLayoutParams);
		spirit.setContentDescription(desc);
		return spirit;
	}

	public static TextView setTextSpirit(RectF rf, String desc, TextView spirit, int color, int rows) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		mLayoutParams.height = tRect.height();
		mLayoutParams.width = tRect.width();
		spirit.setLayoutParams(mLayoutParams);
		// Text fills 80% of the box height, split across the rows; a 100 px box with 2 rows gives
		// 40 px text.
		float textSize = tRect.height() * 0.8f / (rows * 1.0f);
		spirit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (rows > 1) {
			// Because of precedence, the divisor is rows − 1; a 100 px box with 2 rows gives a gap
			// of 10, and 7 px of extra spacing is added.
			float fontGap = tRect.height() * 0.1f / (rows - 1 * 1.0f);
			spirit.setLineSpacing(fontGap * 0.7f, 1.0f);
		}
		spirit.setText(desc);
		spirit.setTextColor(color);

		spirit.requestLayout();
		return spirit;
	}

	public static TextView setTextSpirit(RectF rf, String desc, TextView spirit, int color, Typeface typeFace) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		mLayoutParams.height = tRect.height();
		mLayoutParams.width = tRect.width();
		spirit.setLayoutParams(mLayoutParams);
		if (typeFace != null)
			spirit.setTypeface(typeFace);
		// A single line at 80% of the box height.
		spirit.setTextSize(TypedValue.COMPLEX_UNIT_PX, tRect.height() * 0.8f);
		spirit.setText(desc);
		spirit.setTextColor(color);

		spirit.requestLayout();
		return spirit;
	}

	/**
	 * Unlike setTextSpirit, this keeps the TextView's existing text size.
	 */
	public static TextView setTopicTipsTextSpirit(RectF rf, String desc, TextView spirit, int color, Typeface typeFace) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		mLayoutParams.height = tRect.height();
		mLayoutParams.width = tRect.width();
		spirit.setLayoutParams(mLayoutParams);
		if (typeFace != null)
			spirit.setTypeface(typeFace);
		spirit.setText(desc);
		spirit.setTextColor(color);
		spirit.requestLayout();
		return spirit;
	}

	/**
	 * Only the scaled width and height are used; the rectangle's position is ignored, and the view
	 * is centred in its parent instead.
	 */
	public static View setFrameLayoutSpirit(RectF rf, String desc, View spirit) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		spirit.setLayoutParams(mLayoutParams);
		// Setting gravity after setLayoutParams still takes effect, because the view holds this
		// same params object and reads it at the next layout.
		mLayoutParams.gravity = Gravity.CENTER;

		return spirit;
	}

	public static ImageView setBackGroundSpirit(String desc, int img, ImageView spirit) {
		// Builds a rectangle the size of the display, only to size the decoded bitmap; the layout
		// itself uses MATCH_PARENT (-1) in both directions.
		RectF rf = ScreenResolutionUtils.getDesginRectF(0, 0, ScreenResolutionUtils.getDisplayMetricsWidth(), ScreenResolutionUtils.getDisplayMetricsHeight());
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(-1, -1);
		spirit.setLayoutParams(mLayoutParams);
		spirit.setContentDescription(desc);
		// CENTER_CROP fills the screen without distortion and crops whatever overflows.
		spirit.setScaleType(ScaleType.CENTER_CROP);
		if (img != -1) {
			String title = ImageDownloader.Scheme.DRAWABLE.wrap(img + "");

			ImageSize mImageSize = new ImageSize(Math.round(rf.width()), Math.round(rf.height()));
			Bitmap bmp = ImageLoader.getInstance().loadImageSync(title, mImageSize, UrlImageViewHelper.getDisplayImageOptions());
			spirit.setImageBitmap(bmp);
		}
		return spirit;
	}

	public static EditText setEditTextSpirit(RectF rf, String defaultStr, int row, EditText inputSpirit) {
		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		inputSpirit.setLayoutParams(mLayoutParams);
		inputSpirit.setText(defaultStr);
		// Text fills 74% of the box height per row, which leaves more room than the 80% used in
		// setTextSpirit.
		float textSize = tRect.height() * 0.74f / (row * 1.0f);
		inputSpirit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (row > 1) {
			// The divisor is row − 1, and the full gap is added here, without the 0.7 factor used
			// in setTextSpirit.
			float fontGap = tRect.height() * 0.1f / (row - 1 * 1.0f);
			inputSpirit.setLineSpacing(fontGap, 1.0f);
		}
		return inputSpirit;
	}

	/**
	 * Applies size and position only.
	 */
	public static View setChildFrameLayoutSpirit(RectF rf, View spirit) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		mLayoutParams.leftMargin = tRect.left;
		mLayoutParams.topMargin = tRect.top;
		spirit.setLayoutParams(mLayoutParams);

		return spirit;
	}

	/**
	 * spiritType selects a screen anchor and replaces the rectangle's position with it. Any other
	 * value keeps the default margins of 0, which places the view at the top-left.
	 */
	public static RectF setImageSpiritSize(RectF rf, String desc, int img, ImageView spirit, int spiritType) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());

		int height = ScreenResolutionUtils.getDisplayMetricsHeight();
		int width = ScreenResolutionUtils.getDisplayMetricsWidth();
		// Type 1 pins the view to the top-right corner.
		if (spiritType == 1) {
			mLayoutParams.leftMargin = width - tRect.width();
			mLayoutParams.topMargin = 0;
		} else if (spiritType == 2) {
			mLayoutParams.leftMargin = 0;
			mLayoutParams.topMargin = height - tRect.height();
		} else if (spiritType == 3) {
			mLayoutParams.leftMargin = width - tRect.width() * 2;
			mLayoutParams.topMargin = 0;
		} else if (spiritType == 4) {
			mLayoutParams.leftMargin = Math.round(width / 2.0f) - tRect.width() * 2;
			mLayoutParams.topMargin = 0;
		} else if (spiritType == 7) {
			mLayoutParams.leftMargin = 0;
			mLayoutParams.topMargin = Math.round(ScreenResolutionUtils.zoomScale(70.0f));
		} else if (spiritType == 8) {
			mLayoutParams.leftMargin = 0;
			mLayoutParams.topMargin = Math.round(tRect.height() / 8.0f);
		} else if (spiritType == 9) {
			mLayoutParams.leftMargin = Math.round(width - tRect.width() * 1.2f);
			mLayoutParams.topMargin = Math.round(height - tRect.height() * 1.2f);
		} else if (spiritType == 10) {
			mLayoutParams.leftMargin = Math.round((width - tRect.width()) / 2.0f);
			mLayoutParams.topMargin = tRect.top;
		}

		spirit.setLayoutParams(mLayoutParams);
		spirit.setContentDescription(desc);
		if (img != -1) {
			spirit.setScaleType(ScaleType.FIT_XY);

			String title = ImageDownloader.Scheme.DRAWABLE.wrap(img + "");

			ImageSize mImageSize = new ImageSize(tRect.width(), tRect.height());
			Bitmap bmp = ImageLoader.getInstance().loadImageSync(title, mImageSize, UrlImageViewHelper.getDisplayImageOptions());
			spirit.setImageBitmap(bmp);
		}
		// The returned rectangle is built from the final margins, so it reflects the chosen anchor
		// and not rf's position.
		RectF tRectF = new RectF(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.leftMargin + tRect.width(), mLayoutParams.topMargin
				+ tRect.height());
		return tRectF;
	}
	
	/**
	 * Centres the text box horizontally on the display at the scaled design top, and keeps the
	 * existing text size.
	 */
	public static TextView setTopicButtonTextSpirit(RectF rf, String desc, TextView spirit, int color, Typeface typeFace) {

		Rect tRect = ScreenResolutionUtils.getTargetRect(rf);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(tRect.width(), tRect.height());
		
		int width = ScreenResolutionUtils.getDisplayMetricsWidth();
		mLayoutParams.leftMargin =Math.round((width-tRect.width())/2.0f);
		mLayoutParams.topMargin = tRect.top;
		
	
		mLayoutParams.height = tRect.height();
		mLayoutParams.width = tRect.width();
		spirit.setLayoutParams(mLayoutParams);
		if (typeFace != null)
			spirit.setTypeface(typeFace);
		spirit.setText(desc);
		spirit.setTextColor(color);

		spirit.requestLayout();
		return spirit;
	}

}
