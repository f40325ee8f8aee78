package com.cyrevel.math.utils;

import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 计时火箭动画: the rocket climbs the timer bar from its start place at the bottom until its top
 * reaches the top of the bar, in the topic's time. The rects are the screen rects of the two
 * views (as ViewAttributeUtils.setImageSpirit returns them).
 */
public class AnimalControl {
	private View rocket;
	private View timerBar;
	private RectF rocketRectF;
	private RectF timerRectF;
	private ObjectAnimator animator;

	public AnimalControl(View rocket, View timerBar, RectF rocketRectF, RectF timerRectF) {
		this.rocket = rocket;
		this.timerBar = timerBar;
		this.rocketRectF = rocketRectF;
		this.timerRectF = timerRectF;
	}

	/**
	 * Starts the climb from the bottom; a running climb is dropped first.
	 * 
	 * @param duration
	 *            毫秒
	 */
	public void startAnimal(long duration) {
		stopAnimal(false);
		float distance = timerRectF.top - rocketRectF.top;
		animator = ObjectAnimator.ofFloat(rocket, View.TRANSLATION_Y, 0f, distance);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(Math.max(0, duration));
		animator.start();
	}

	/**
	 * Stops the climb. keepPosition true leaves the rocket where it is; false puts it back at the
	 * bottom of the bar.
	 */
	public void stopAnimal(boolean keepPosition) {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!keepPosition) {
			rocket.setTranslationY(0);
		}
	}
}
