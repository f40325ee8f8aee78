/*
 * Shows a swipeable set of attachment images, one zoomable page per AttachBean. Each page is a
 * FrameLayout built in code that holds a PhotoView under a centred progress spinner and a percent
 * label. The image is fetched through the Universal Image Loader singleton at screen size, with
 * disk caching but no memory cache, and the loader callbacks hide the indicator and set the
 * bitmap. setListener must be called before pages are built, because each PhotoView takes the
 * listener field's value when it is created.
 */
package com.cloud.classroom.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.classroom.pad.bean.AttachBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPageImageAdapter extends PagerAdapter {

	/**
	 * Replaced by the caller's list in the constructor; page positions index directly into it.
	 */
	private ArrayList<AttachBean> filePath = new ArrayList<AttachBean>();

	/**
	 * Null until setListener is called; pages built earlier keep the value that was current when
	 * they were created.
	 */
	private PhotoViewAttacher.OnPhotoTapListener listener;

	/**
	 * imageLoader的设置
	 */
	private ImageSize mImageSize;

	/**
	 * 显示图片的一些参数的设置
	 */
	private DisplayImageOptions options;

	public ViewPageImageAdapter(Context context, ArrayList<AttachBean> filePath) {
		this.filePath = filePath;

		int width = CommonUtils.getDisplayMetricsWidth(context);
		int height = CommonUtils.getDisplayMetricsHeight(context);
		// The decode target is the full display size, so IN_SAMPLE_INT shrinks large images by an
		// integer sample factor toward these dimensions.
		mImageSize = new ImageSize(width, height);

		// The transparent drawable covers loading and failure; RGB_565 uses 2 bytes per pixel
		// instead of 4 and drops alpha; with cacheInMemory(false), every rebuilt page decodes
		// again from the disk cache.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
				.cacheInMemory(false).build();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the FrameLayout returned by instantiateItem, so removing it from the
		// container is all the cleanup a page needs.
		container.removeView((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getCount() {
		return filePath.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		FrameLayout mFrameLayout = getPageRootView(container.getContext(), position);
		// The same FrameLayout is both the page's view and its key object, which is what
		// isViewFromObject compares by identity.
		container.addView(mFrameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return mFrameLayout;
	}

	private FrameLayout getPageRootView(Context context, final int position) {

		FrameLayout mFrameLayout = new FrameLayout(context);
		mFrameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		final PhotoView photoView = new PhotoView(context);
		photoView.setOnPhotoTapListener(listener);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		final LinearLayout mLinearLayout = new LinearLayout(context);
		FrameLayout.LayoutParams linearLayoutLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutLayoutParams.gravity = Gravity.CENTER;
		mLinearLayout.setLayoutParams(linearLayoutLayoutParams);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// Fully transparent, so only the spinner and label show over the image.
		mLinearLayout.setBackgroundColor(Color.parseColor("#00000000"));

		android.widget.FrameLayout.LayoutParams photoViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		photoViewLayoutParams.gravity = Gravity.CENTER;
		photoView.setLayoutParams(photoViewLayoutParams);

		final ProgressBar progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progressBarLayoutParams);

		// The indicator stays hidden until a progress callback reports a value other than 100.
		progressBar.setVisibility(View.INVISIBLE);
		final TextView textView = new TextView(context);
		android.widget.FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.gravity = Gravity.CENTER;
		textView.setGravity(Gravity.CENTER);

		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setTextSize(CommonUtils.px2dip(context, 50));
		textView.setLayoutParams(textViewLayoutParams);

		textView.setVisibility(View.INVISIBLE);

		mLinearLayout.addView(progressBar);
		mLinearLayout.addView(textView);

		mFrameLayout.addView(photoView);
		mFrameLayout.addView(mLinearLayout);

		// Web URLs go to the loader unchanged; local paths are wrapped with the file scheme so the
		// loader reads them from disk.
		String imageUrl = null;
		if (filePath.get(position).isWebUrl()) {
			imageUrl = filePath.get(position).getBrowFileUrl();
		}
		else {
			imageUrl = ImageDownloader.Scheme.FILE.wrap(filePath.get(position).getBrowFileUrl());
		}
		// loadImage is given no target view, so the image reaches the page only through these
		// callbacks, which close over this page's own views.
		ImageLoader.getInstance().loadImage(imageUrl, mImageSize, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				textView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				textView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				photoView.setImageBitmap(loadedImage);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Percent is computed in float and truncated, for example current 512 of total
				// 2048 gives 0.25 times 100, shown as "25%"; when total is 0, progress stays -1.
				int progress = -1;
				if (total != 0) {
					progress = (int) ((current / (total * 1.0F)) * 100);
				}
				// Exactly 100 hides the indicator; onLoadingComplete hides it as well once the
				// bitmap is ready.
				if (progress == 100) {
					textView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
				else {
					textView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					textView.setText(progress + "%");
				}
			}
		});
		return mFrameLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// The default PagerAdapter answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps
		// existing pages and only adds or removes pages at the end.
		return super.getItemPosition(object);
	}

	/**
	 * Takes effect only for pages instantiated after this call.
	 */
	public void setListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.listener = listener;
	}
}
