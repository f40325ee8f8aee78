/*
 * Status overlay that inflates one frame layout and shows one of three panels at a time: loading,
 * error or no data. Each set...State call makes the whole view visible, hides the other two panels
 * and passes the text and image to the chosen panel. Each panel is a small holder over views found
 * by id. Click listeners for the error and no-data panels go on the panels' root layouts.
 */
package com.cloud.classroom.pad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevel.pad.schooladmission.R;

public class LoadingCommonView extends LinearLayout {
	private ErrorLayout mError;
	private NodataLayout mNodata;
	private LoadingLayout mLoading;
	private LayoutInflater mInflater;
	private FrameLayout mContainer;

	public LoadingCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChilderView(context);
	}

	public LoadingCommonView(Context context) {
		super(context);
		initChilderView(context);
	}

	private void initChilderView(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added so that it fills this view in both directions.
		mContainer = (FrameLayout) mInflater.inflate(R.layout.loading_common_layout, null);
		addView(mContainer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mLoading = new LoadingLayout(mContainer);
		mError = new ErrorLayout(mContainer);
		mNodata = new NodataLayout(mContainer);
	}

	public void setErrorLayoutClick(OnClickListener listener){
		mError.layout.setOnClickListener(listener);
	}

	public void setNoDataLayoutClick(OnClickListener listener){
		mNodata.layout.setOnClickListener(listener);
	}

	public void setLoadingState(String text) {
		setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		mError.setVisibility(View.GONE);
		mNodata.setVisibility(View.GONE);
		// The null literal selects the Bitmap overload of setData, which leaves the image alone
		// when the bitmap is null.
		mLoading.setData(null, text);
	}

	/**
	 * A resourceId of -1 keeps whatever image the error panel already shows.
	 */
	public void setErrorState(int resourceId, String text) {
		setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
		mError.setVisibility(View.VISIBLE);
		mNodata.setVisibility(View.GONE);
		mError.setData(resourceId, text);
	}

	public void setNodataState(int resourceId, String text) {
		setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
		mNodata.setVisibility(View.VISIBLE);
		mNodata.setData(resourceId, text);
	}

	/**
	 * Despite its name, resourceId is a Bitmap here; a null bitmap leaves the current image in
	 * place.
	 */
	public void setNodataState(Bitmap resourceId, String text) {
		setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
		mNodata.setVisibility(View.VISIBLE);
		mNodata.setData(resourceId, text);
	}
	
	/**
	 * Shared holder for one panel; each subclass fills in the views its layout has, and any field
	 * left unset stays null.
	 */
	private class BaseLayout {
		protected RelativeLayout layout;
		protected ImageView mImageView;
		protected TextView mText;
		protected TextView  mHint;
		public void setVisibility(int status) {
			layout.setVisibility(status);
		}
		/**
		 * Nothing changes when the text is null or empty, not even the image. Otherwise the text
		 * and image views are shown, the image is replaced unless resId is -1, and the hint is
		 * shown when the panel has one. Example: setData(-1, "Retry") shows both views but keeps
		 * the old image.
		 */
		public void setData(int resId, String text) {
			if(!TextUtils.isEmpty(text)){
				mText.setVisibility(VISIBLE);
				mImageView.setVisibility(VISIBLE);
				if(resId != -1) {
					mImageView.setImageResource(resId);
				}
				mText.setText(text);
				if(mHint!=null)mHint.setVisibility(VISIBLE);
			}
		}

		/**
		 * Text and image are handled separately here: empty text leaves the text view as it was,
		 * and a null bitmap leaves the image view as it was.
		 */
		public void setData(Bitmap bmp, String text) {
			if(text!=null&&!text.equals("")) {
				mText.setVisibility(VISIBLE);
				mText.setText(text);
			}
			if(bmp!=null) {
				mImageView.setVisibility(VISIBLE);
				mImageView.setImageBitmap(bmp);
			}
		}
	}

	private class NodataLayout extends BaseLayout {
		public NodataLayout(View v) {
			layout = (RelativeLayout) v.findViewById(R.id.nodata_layout);
			mImageView = (ImageView) v.findViewById(R.id.nodata_image);
			mText = (TextView) v.findViewById(R.id.nodata_text);
		}
	}

	private class ErrorLayout extends BaseLayout {
		public ErrorLayout(View v) {
			mHint = (TextView) v.findViewById(R.id.loading_error_text_hint);
			layout = (RelativeLayout) v.findViewById(R.id.loading_error_layout);
			mText = (TextView) v.findViewById(R.id.loading_error_text);
			mImageView = (ImageView) v.findViewById(R.id.loading_error_image);
		}
	}

	/**
	 * mImageView is left null here; setLoadingState reaches this panel only through the Bitmap
	 * setData with a null bitmap, which never touches the image.
	 */
	private class LoadingLayout extends BaseLayout {
		public LoadingLayout(View v) {
			layout = (RelativeLayout) v.findViewById(R.id.loading_layout);
			mText = (TextView) v.findViewById(R.id.loading_text);
		}
	}

}
