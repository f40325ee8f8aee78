/*
 * Frame animation driven by its own Handler: every 200 ms the next frame resource is scaled to the
 * given size and set on the ImageView, wrapping round the frame array. Frames keep coming while
 * the elapsed counter stays within duration. Then the listener gets onlyMark, so one listener can
 * tell several animations apart.
 */
package com.cloud.classroom.pad.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cyrevel.math.utils.PictureUtils;

public class SceneAnimation implements Handler.Callback {
	private Activity activity;
	private SceneAnimationListener sceneAnimationListener;
	private Handler handler = new Handler(this);
	private ImageView imageView;
	private int[] frameRess;
	private long duration = 100;
	private int frameIndex = 0;
	private long nowTimer = 0;
	private float width=0;
	private float height=0;
	private int onlyMark=-1;
	public SceneAnimation(Activity activity, ImageView imageView,
			int[] frameRess, long duration,float width,float height,int onlyMark) {
		this.imageView = imageView;
		frameIndex = 0;
		this.width=width;
		this.height=height;
		this.activity = activity;
		this.frameRess = frameRess;
		this.onlyMark=onlyMark;
		// frameRess must hold at least one id; the first frame is shown as the background until
		// play runs.
		this.imageView.setBackgroundResource(frameRess[0]);
		this.duration = duration;
	}

	public void addSceneAnimationListener(
			SceneAnimationListener sceneAnimationListener) {
		this.sceneAnimationListener = sceneAnimationListener;
	}

	public void play() {
		frameIndex = 0;
		nowTimer = 0;
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 0);
	}

	public void stop() {
		frameIndex = 0;
		// Pending frame messages are removed, and the -1 message matches no case, so the listener
		// is not called after stop.
		nowTimer = duration;
		handler.removeMessages(0);
		handler.sendEmptyMessage(-1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The counter grows by a fixed 200 per frame, whatever the real delay. Example:
			// duration 1000 shows frames at counter 0, 200, 400, 600, 800 and 1000, six frames in
			// all, and the tick at 1200 calls the listener.
			if (nowTimer <= duration) {		
				Bitmap bmp=PictureUtils.zoomDrawableToBitmap(activity, frameRess[frameIndex], (int)width, (int)height);
				imageView.setImageBitmap(bmp);
				frameIndex++;
				// Wraps back to the first frame after the last one, so a duration longer than the
				// frame list loops the frames.
				frameIndex %= frameRess.length;
				nowTimer += 200;
				handler.sendEmptyMessageDelayed(0, 200);
			} else {
				if (sceneAnimationListener != null) {
					sceneAnimationListener.onAnimalEnd(onlyMark);
				}
			}
			break;
		case 1:
			imageView.setImageResource(frameRess[frameIndex]);
			break;
		}
		return false;
	}

	public interface SceneAnimationListener {
		public void onAnimalEnd(int mark);
	}


}
