/*
 * Schedules per-topic and whole-test timeouts, plus a one-second tick, on one Handler and forwards
 * each to a TimeOutListener on the thread that created the presenter.
 */
package com.android.courseware.schooladmission.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class TimerPresenter implements Handler.Callback {
	private Handler handler = new Handler(this);
	private final int OneSecondTime = 1;
	private final int TopicTime = 2;
	private final int TestPaperTime = 3;
	private TimeOutListener listener;

	public TimerPresenter(TimeOutListener listener) {
		this.listener = listener;
	}

	/**
	 * Posts a timeout carrying id after time milliseconds and starts a tick that repeats every
	 * second; both stay pending until removeTopicTimer clears them.
	 */
	public void addTopicTimer(String id, long time) {
		TimeBean timeBean = new TimeBean(id);

		Message message = new Message();
		message.what = TopicTime;

		Bundle bundle = new Bundle();
		bundle.putSerializable("TimeBean", timeBean);

		message.setData(bundle);

		handler.sendMessageDelayed(message, time);
		handler.sendEmptyMessage(OneSecondTime);

	}

	public void addTestPaperTimer(long time) {
		handler.sendEmptyMessageDelayed(TestPaperTime, time);
	}

	public void removeTopicTimer() {
		handler.removeMessages(OneSecondTime);
		handler.removeMessages(TopicTime);
	}

	public void removeTestPaperTimer() {
		handler.removeMessages(TestPaperTime);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case OneSecondTime:
			// Scheduling the next tick before calling the listener keeps the tick going until
			// removeTopicTimer removes the pending message.
			handler.sendEmptyMessageDelayed(OneSecondTime, 1000);
			if (listener != null) {
				listener.topicTimeOneSecond();
			}
			break;
		case TopicTime:

			Bundle bundle = msg.getData();
			TimeBean timeBean = null;

			if (bundle != null) {
				if (bundle.containsKey("TimeBean")) {
					timeBean = (TimeBean) bundle.getSerializable("TimeBean");
				}
			}

			// A topic timeout without a TimeBean in its Bundle is ignored.
			if (listener != null && timeBean != null) {
				listener.topicTimeOut(timeBean.id);
			}
			break;

		case TestPaperTime:
			if (listener != null) {
				listener.testTimeOut();
			}
			break;
		default:

			break;
		}

		return false;
	}

	/**
	 * Carries the topic id through the message Bundle so topicTimeOut can report which topic
	 * expired.
	 */
	public class TimeBean implements Serializable {
		private static final long serialVersionUID = 3091241171563499398L;
		private String id = "";

		public TimeBean(String id) {
			this.id = id;
		}

	}

	public interface TimeOutListener {
		public void topicTimeOneSecond();

		public void topicTimeOut(String id);
		
		public void testTimeOut();
	}
}
