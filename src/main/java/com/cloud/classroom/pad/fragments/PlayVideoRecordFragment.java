/*
 * Plays one video, whose path, title and seek-bar permission come from the fragment arguments,
 * behind a custom title bar and controller. A thumbnail shows while VideoView prepares the file.
 * onPrepared then calls doPauseResume, which starts playback because the state is STATE_PREPARED.
 * mCurrentState tracks the player state, and doPauseResume branches on it for play, pause, restart
 * and reload. A Handler drives two self-timed messages: UPDATE_PROGRESS refreshes the seek bar and
 * time labels every 500 ms only while playing, and DISMISS_BAR hides the bars. Completion finishes
 * the host activity, and onDestroy stops playback and drops pending messages.
 */
package com.cloud.classroom.pad.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.cloud.classroom.pad.ui.LoadingCommonView;
import com.cyrevel.pad.schooladmission.R;

import java.util.Formatter;
import java.util.Locale;

public class PlayVideoRecordFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {

    private LoadingCommonView loadingView;
    private RelativeLayout mTitleBar;
    private FrameLayout titleView;
    private TextView titleName;
    private TextView mediacontroller_time_current;// 当前播放时间
    private TextView mediacontroller_time_total;// 文件总时间
    private SeekBar mediacontroller_seekbar;
    private ImageView mediacontroller_play_pause;
    private View media_controller;
    private VideoView mVideoView;

    private ImageView video_thumbnail_image;

    private Formatter mFormatter;
    /**
     * Handler message codes: DISMISS_BAR hides the bars, and UPDATE_PROGRESS refreshes the
     * progress display and re-posts itself while playing.
     */
    private static final int DISMISS_BAR = 1;
    private static final int UPDATE_PROGRESS = 0;

    /**
     * True while the user drags the seek bar; setProgress then skips its update so the timer
     * doesn't move the thumb under the finger.
     */
    private boolean mDragging = false;

    private SeekBarProgressChangeEvent mSeekBarProgressChangeEvent;

    /* 这里按照视频的播放状态定义状态值,类似于Android的播放器 */
    private static final int STATE_ERROR = -1;
    private static final int STATE_INIT = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private static final int STATE_PLAY_FINISH = 5;
    /**
     * Moves INIT to PREPARING in startVideo, to PREPARED in onPrepared, to PLAYING or PAUSED in
     * doPauseResume, and to PLAY_FINISH or ERROR in the player listeners.
     */
    private int mCurrentState = STATE_INIT;
    private String currentPath = "";// 视频路径
    private String title = "";// 标题
    /**
     * Built with this fragment as its Callback, so every message is routed to handleMessage on the
     * thread that created the fragment.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Set in onCreateView so the first onResume skips the resume step; playback then starts from
     * onPrepared instead.
     */
    private Boolean isFirstCreate = false;

    private StringBuilder mFormatBuilder;
    /**
     * When false, the seek bar stays disabled and gets no listener, so the viewer can only play or
     * pause.
     */
    private boolean canUseSeekBar = false;

    public static PlayVideoRecordFragment newInstance(String videoPath, String title, boolean canUseSeekBar) {
        PlayVideoRecordFragment fragment = new PlayVideoRecordFragment();
        Bundle b = new Bundle();
        b.putBoolean("canUseSeekBar", canUseSeekBar);
        b.putString("Title", title);
        b.putString("VideoPath", videoPath);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the defaults stay: empty path, empty title and no seeking.
            currentPath = args.getString("VideoPath");
            title = args.getString("Title");
            canUseSeekBar = args.getBoolean("canUseSeekBar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        mTitleBar = (RelativeLayout) view.findViewById(R.id.titlebar);
        titleView = (FrameLayout) view.findViewById(R.id.activity_back);
        titleName = (TextView) view.findViewById(R.id.titleName);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        initView(view);

        mDragging = false;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        initVideoViewListener();

        // A tap on the video area toggles the bars. When they are hidden, it shows them and starts
        // progress updates at once and again after 500 ms. When they are visible, it stops
        // progress updates and posts DISMISS_BAR to hide them 500 ms later.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (media_controller.getVisibility() == View.GONE) {
                    mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                    mTitleBar.setVisibility(View.VISIBLE);
                    media_controller.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500L);
                } else if (media_controller.getVisibility() == View.VISIBLE) {
                    mHandler.removeMessages(UPDATE_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(DISMISS_BAR, 500L);
                }
            }
        });
        isFirstCreate = true;
        // Also starts loading the video through startVideo.
        showVideoThumbnail(currentPath);
        return view;

    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        loadingView = (LoadingCommonView) view.findViewById(R.id.loadingcommon);
        video_thumbnail_image = (ImageView) view.findViewById(R.id.video_thumbnail_image);
        media_controller = view.findViewById(R.id.media_controller);
        // Uses mTitleBar, so initView must run after mTitleBar is looked up in onCreateView.
        mTitleBar.setVisibility(View.VISIBLE);
        media_controller.setVisibility(View.VISIBLE);
        mediacontroller_seekbar = (SeekBar) view.findViewById(R.id.mediacontroller_seekbar);
        mediacontroller_seekbar.setEnabled(false);
        // The seek bar works in thousandths of the duration; setProgress and the seek listener
        // both scale by 1000.
        mediacontroller_seekbar.setMax(1000);
        mSeekBarProgressChangeEvent = new SeekBarProgressChangeEvent();
        if (canUseSeekBar) {
            mediacontroller_seekbar.setEnabled(true);
            mediacontroller_seekbar.setOnSeekBarChangeListener(mSeekBarProgressChangeEvent);
        }
        mediacontroller_time_total = (TextView) view.findViewById(R.id.mediacontroller_time_total);// 视频总时间
        mediacontroller_time_current = (TextView) view.findViewById(R.id.mediacontroller_time_current);
        mVideoView = (VideoView) view.findViewById(R.id.video);
        mediacontroller_play_pause = (ImageView) view.findViewById(R.id.mediacontroller_play_pause);
        mediacontroller_play_pause.setOnClickListener(this);
    }

    /**
     * 加载视频缩略图路径
     */
    public void showVideoThumbnail(String videoPath) {
        // The placeholder is shown first and then replaced by the image loaded from the video
        // path. doPauseResume hides it once playback starts from the prepared state.
        video_thumbnail_image.setImageResource(R.drawable.moren_video);
        UrlImageViewHelper.setUrlDrawable(video_thumbnail_image, videoPath, 3);
        video_thumbnail_image.setVisibility(View.VISIBLE);
        startVideo(videoPath);
    }

    /**
     * 开始播放视频
     */
    public void startVideo(String videoPath) {
        currentPath = videoPath;
        // Preparation runs asynchronously; the onPrepared listener later sets STATE_PREPARED and
        // starts playback.
        mVideoView.setVideoPath(currentPath);
        mVideoView.requestFocus();

        loadingView.setLoadingState("正在加载...");
        mCurrentState = STATE_PREPARING;
    }

    /**
     * 把毫秒转成分秒格式
     */
    private String stringForTime(int timeMs) {
        // For example, 3725000 ms is 3725 s: 5 seconds, (3725/60)%60 = 2 minutes and 1 hour,
        // giving "1:02:05". 65000 ms gives "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // mFormatter appends to mFormatBuilder, so the builder is emptied first; without this the
        // strings would pile up across calls.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * videoView事件监听
     */
    private void initVideoViewListener() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                mCurrentState = STATE_PREPARED;
                // Because the state is now PREPARED, this call hides the thumbnail and starts
                // playback, so the video plays without a tap.
                doPauseResume(-1);

            }

        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Fills the bar, marks the video finished and closes the host activity.
                mediacontroller_seekbar.setProgress(1000);
                mCurrentState = STATE_PLAY_FINISH;
                updatePausePlayButton();
                getActivity().finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Updates the button, hides the loading view and marks the error state. Returning
                // false lets VideoView apply its own error handling.
                updatePausePlayButton();
                loadingView.setVisibility(View.GONE);
                mCurrentState = STATE_ERROR;
                return false;
            }
        });

    }

    /**
     * 进度
     */
    private int setProgress() {
        int position = 0;
        // Returns 0 without touching the bar while dragging or after the video view is cleared.
        if (mVideoView == null || mDragging) {
            return position;
        }

        position = mVideoView.getCurrentPosition();
        int duration = mVideoView.getDuration();
        long pos;
        if (mediacontroller_seekbar != null) {
            if (duration > 0) {
                if (position != duration) {
                    // 1000L makes the product a long, so a long position can't overflow an int.
                    // For example, position 30000 of duration 120000 gives 250.
                    pos = 1000L * position / duration;
                    mediacontroller_seekbar.setProgress((int) pos);
                } else {
                    mediacontroller_seekbar.setProgress(1000);
                }

            }

            // The buffer percentage runs from 0 to 100; times 10 it fits the 0–1000 bar.
            int percent = mVideoView.getBufferPercentage();
            if (position != duration) {
                mediacontroller_seekbar.setSecondaryProgress(percent * 10);
            } else {
                mediacontroller_seekbar.setSecondaryProgress(1000);
            }
        }
        // Reaching the end (position equals duration) stops the update chain, and both labels then
        // show the full duration.
        if (position != duration) {
            if (mediacontroller_time_total != null)
                mediacontroller_time_total.setText(stringForTime(duration));
            if (mediacontroller_time_current != null)
                mediacontroller_time_current.setText(stringForTime(position));
        } else {
            mHandler.removeMessages(UPDATE_PROGRESS);
            if (mediacontroller_time_total != null)
                mediacontroller_time_total.setText(stringForTime(duration));
            if (mediacontroller_time_current != null)
                mediacontroller_time_current.setText(stringForTime(duration));

        }
        return position;
    }

    /**
     * 更新播放按钮状态
     *
     */
    private void updatePausePlayButton() {
        // The icon reflects the VideoView's actual playing state rather than mCurrentState: the
        // pause image while playing, otherwise the play image.
        if (mVideoView.isPlaying()) {
            mediacontroller_play_pause.setImageResource(R.drawable.pause);
        } else {
            mediacontroller_play_pause.setImageResource(R.drawable.play);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_PROGRESS:
                // The message re-posts itself only while playing, so pausing ends the chain and
                // doPauseResume starts a new one on resume.
                if (mCurrentState == STATE_PLAYING) {
                    setProgress();
                    mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500L);
                }
                break;
            case DISMISS_BAR:
                mTitleBar.setVisibility(View.GONE);
                media_controller.setVisibility(View.GONE);
                mHandler.removeMessages(DISMISS_BAR);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediacontroller_play_pause:
                doPauseResume(-1);
                break;
        }

    }

    /**
     * SeekBar监听事件
     */
    class SeekBarProgressChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores changes made by setProgress, so timer updates of the bar never trigger a
            // seek.
            if (!fromUser)
                return;
            long duration = mVideoView.getDuration();
            // For example, duration 120000 ms with progress 250 seeks to 30000 ms.
            long newposition = (duration * progress) / 1000L;
            mVideoView.seekTo((int) newposition);
            if (mediacontroller_time_current != null) {
                mediacontroller_time_current.setText(stringForTime((int) newposition));

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
            // Refreshes the bar from the new position as soon as the drag ends, instead of waiting
            // for the next timer tick.
            setProgress();
            updatePausePlayButton();

        }
    }

    /**
     * 暂停video
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses only real playback, leaving STATE_PAUSED, so onResume can continue from the same
        // point.
        if (mVideoView != null && mVideoView.isPlaying()) {
            doPauseResume(-1);
        }
    }

    /**
     * 重新播放video
     */
    @Override
    public void onResume() {
        super.onResume();
        // Later resumes call doPauseResume when the video is idle. That continues a paused or
        // finished video, or reloads the path if it was still preparing or had failed.
        if (isFirstCreate) {
            isFirstCreate = false;
        } else {
            if (mVideoView != null && !mVideoView.isPlaying()) {
                doPauseResume(-1);
            }
        }
    }

    /**
     * 停止播放
     */
    private void StopVideoView() {
        // Stops and releases the player only while it is playing. Setting mVideoView to null makes
        // doPauseResume and setProgress return early afterwards.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    /**
     * 播放或暂停video
     */
    private void doPauseResume(int seekTo) {
        // Each caller in this file passes -1, so the seek steps below are skipped and playback
        // continues from the current position.
        if (mVideoView == null)
            return;
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mCurrentState = STATE_PAUSED;
            mHandler.removeMessages(UPDATE_PROGRESS);
        } else {
            if (mCurrentState == STATE_PREPARED) {
                video_thumbnail_image.setVisibility(View.GONE);
                if (seekTo > 0) {
                    mVideoView.seekTo(seekTo);
                }
                mVideoView.start();
                setProgress();
                mCurrentState = STATE_PLAYING;
                mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500L);
            } else if (mCurrentState == STATE_PLAY_FINISH) {
                if (seekTo > 0) {
                    mVideoView.seekTo(seekTo);
                }
                mVideoView.start();
                setProgress();
                mCurrentState = STATE_PLAYING;
                mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500L);
            } else if (mCurrentState == STATE_PAUSED) {
                if (seekTo > 0) {
                    mVideoView.seekTo(seekTo);
                }
                mVideoView.start();
                setProgress();
                mCurrentState = STATE_PLAYING;
                mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500L);
            } else {
                // Covers INIT, PREPARING and ERROR: the path is loaded again and playback waits
                // for onPrepared.
                startVideo(currentPath);
            }
        }
        updatePausePlayButton();
    }

    /**
     * 销毁video
     */
    @Override
    public void onDestroy() {
        StopVideoView();
        // Drops queued messages so no handler callback touches the views after the fragment is
        // destroyed.
        mHandler.removeMessages(DISMISS_BAR);
        mHandler.removeMessages(UPDATE_PROGRESS);
        super.onDestroy();
    }

    @Override
    public void fragmentVisiable() {

    }

    @Override
    public void fragmentInVisiable() {

    }

    @Override
    public void onReceiver(Intent intent) {

    }

    @Override
    public void releaseResources() {

    }

}
