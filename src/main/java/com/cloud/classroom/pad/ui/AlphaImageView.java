/*
 * Shows a bitmap decoded from a drawable resource and swaps in a tinted copy while the view is
 * pressed. setNormalImageBitmap has to run first: it loads the bitmap at the target rectangle's
 * size through the shared ImageLoader and builds the pressed copy. onTouchEvent then swaps between
 * the two on down, up and cancel. The pressed copy is recycled on detach and rebuilt from the
 * normal bitmap on the next attach.
 */
package com.cloud.classroom.pad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyrevel.math.utils.PictureUtils;

public class AlphaImageView  extends ImageView
{
	/**
	 * Passed to PictureUtils.getAlphaBitmap to make the pressed copy from the normal bitmap.
	 */
	private final int alphaColor=Color.parseColor("#88111111");	
	private Bitmap	originalBitmap;
	private Bitmap pressBitmap;
	private Rect targetRectF;
	public AlphaImageView(Context context)
	{
		super(context);
	}
	
	public AlphaImageView(Context context,AttributeSet   attrs)
	{
		super(context,attrs);
	}
	
	public AlphaImageView(Context context,AttributeSet   attrs,int   defStyle)
	{
		super(context,attrs,defStyle);
	}
	
	public Rect getTargetRectF()
	{
		return targetRectF;
	}
	
		
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			setImageBitmap(pressBitmap);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setImageBitmap(originalBitmap);
			break;
		}
		// Only the shown image changes here; the event still reaches the superclass, so its click
		// and long-click handling still run.
		return super.onTouchEvent(event);
	}
	
	public void setNormalImageBitmap(int  resid,Rect   targetRectF)
	{
		this.targetRectF=targetRectF;
		// The resource id is wrapped as a drawable-scheme URI so the image loader can decode it,
		// scaled for the size given by the rectangle's width and height.
		String drawableUrl = ImageDownloader.Scheme.DRAWABLE
				.wrap(resid+"");
		ImageSize imageSize=new ImageSize(targetRectF.width(), targetRectF.height());
		originalBitmap=ImageLoader.getInstance().loadImageSync(drawableUrl,imageSize,UrlImageViewHelper.getDisplayImageOptions());			
		pressBitmap=PictureUtils.getAlphaBitmap(originalBitmap, alphaColor);
		setImageBitmap(originalBitmap);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The tinted copy recycled at the last detach is made again.
		if (pressBitmap != null && pressBitmap.isRecycled()) {
			pressBitmap = PictureUtils.getAlphaBitmap(originalBitmap, alphaColor);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only pressBitmap is recycled; originalBitmap is kept so the attach handler can rebuild
		// the tinted copy from it.
		if(pressBitmap!=null)
		{
			pressBitmap.recycle();
		}
	}
	
	
}
