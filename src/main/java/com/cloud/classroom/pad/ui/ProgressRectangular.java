/*
 * Horizontal bar that fills a background rectangle the size of the view and draws a progress
 * rectangle over it from the left edge. setProgressAnimal grows the bar one percent every 5 ms,
 * through messages to its own Handler, until it passes the target. setProgress with colours jumps
 * straight to a fraction, and setProgress(float) clears the bar. Pending animation messages are
 * removed whenever a new value is set and on detach.
 */
package com.cloud.classroom.pad.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.cyrevel.math.utils.LogUtil;

public class ProgressRectangular extends View implements Handler.Callback {
	private int backGroundcolor = Color.parseColor("#80808080");
	private float progress = 0;
	private float nowProgress = 0;

	private Paint backGroundPaint;
	private Paint progressPaint;
	private RectF rectF;
	private RectF progressRectF;
	/**
	 * True until the first size change; after that, later size changes are ignored, so rectF and
	 * the stored width and height keep the first size.
	 */
	private boolean canvasIsCreated = true;

	private int viewWidth = 0;
	private int viewHeight = 0;
	private Handler mHandler = new Handler(this);

	public ProgressRectangular(Context context) {
		super(context);
		initPaint(context);
	}

	public ProgressRectangular(Context context, AttributeSet arr) {
		super(context, arr);
		initPaint(context);
	}

	public ProgressRectangular(Context context, AttributeSet arr, int dedStyle) {
		super(context, arr, dedStyle);
		initPaint(context);
	}

	private void initPaint(Context context) {
		backGroundPaint = new Paint();
		progressPaint = new Paint();
		backGroundPaint.setAntiAlias(true);
		progressPaint.setAntiAlias(true);
		backGroundPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStyle(Paint.Style.FILL);
		backGroundPaint.setColor(backGroundcolor);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(rectF, backGroundPaint);
		if (progressRectF != null) {
			canvas.drawRect(progressRectF, progressPaint);
		}
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (canvasIsCreated) {
			viewHeight = h;
			viewWidth = w;
			canvasIsCreated = false;
			rectF = new RectF(0, 0, w, h);
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			nowProgress += 1f;
			LogUtil.v("handleMessage(nowProgress):"+nowProgress);
			// Animated progress is in percent, from 0 to 100. Example: a target of 60 on a 300 px
			// wide view makes the bar 300 * 0.30 = 90 px wide at step 30, and the step that
			// reaches 61 ends the loop.
			if (nowProgress <= progress) {
				float progress3 = nowProgress / 100f;
				progressRectF = new RectF(0, 0, viewWidth * progress3,
						viewHeight);
				invalidate();
				mHandler.sendEmptyMessageDelayed(0, 5);
			} else {
				mHandler.removeMessages(0);
			}
			break;
		}
		return false;
	}
	public void setProgressAnimal(float progress, int progressColor,
			int backGroundcolor) {
		progressPaint.setColor(progressColor);
		// -1 keeps the current background colour; opaque white is also the int -1, so passing
		// white here keeps the current colour as well.
		if(backGroundcolor!=-1){
			backGroundPaint.setColor(backGroundcolor);
		}
		this.progress = progress;
		nowProgress = 0;
		mHandler.removeMessages(0);
		// nowProgress restarts from 0 on each call, and the first step comes 100 ms later.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	public void setProgress(float progress, int progressColor,
			int backGroundcolor) {
		progressPaint.setColor(progressColor);
		if(backGroundcolor!=-1){
			backGroundPaint.setColor(backGroundcolor);
		}
		this.progress = progress;
		nowProgress = 0;
		mHandler.removeMessages(0);
		// Unlike the animated call, progress here is a fraction: 0.4 on a 300 px wide view gives a
		// 120 px bar.
		progressRectF = new RectF(0, 0, viewWidth * progress,
				viewHeight);
		invalidate();
	}
	public void setProgress(float progress) {
		LogUtil.v("setProgress"+progress);
		this.progress = progress;
		nowProgress = progress;
		mHandler.removeMessages(0);
		// The bar is removed and both paints get the default grey, so only the background shows;
		// the value is kept only for getProgress.
		progressRectF =null;
		progressPaint.setColor(backGroundcolor);
		backGroundPaint.setColor(backGroundcolor);
		invalidate();
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending animation steps so the Handler stops invalidating a detached view.
		mHandler.removeMessages(0);
	}
}
