/*
 * Wraps one MediaPlayer that plays one sound at a time, loaded from a web URL, an external-storage
 * or SDFileManager.rootPath file, or an asset. initPlay releases any earlier player, builds a new
 * one and prepares it asynchronously. The MediaPlayer callbacks in this class then start playback,
 * seeking first if a start position was given, update mState and forward each event to the
 * optional OnPlaySoundListener. A call-state listener registered in the constructor stops playback
 * when a call rings or goes off-hook. stop() releases and nulls the player, so pause, play and
 * seekTo do nothing until the next initPlay.
 */
package com.cloud.classroom.audiorecord;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cloud.classroom.imageload.UrlImageViewHelper;
import com.cyrevel.math.utils.SDFileManager;

public class PlaySound implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private MediaPlayer mediaPlayer;
    private String audioPath = "";
    private OnPlaySoundListener onPlaySoundListener;

    /**
     * Holds one of the PlayMediaRecordState values. The control methods and callbacks set it, and
     * stop() and onCompletion set it back to Stopped.
     */
    private int mState = PlayMediaRecordState.Stopped; // 初始化为停止

    private TelephonyManager mTeleManager;

    /**
     * Length in milliseconds, read in onPrepared. It keeps the previous sound's value until the
     * next prepare finishes.
     */
    private int duration = 0;
    private int currentduration = 0;

    /**
     * Applied to each new player in initPlay. Nothing in this class changes it from false.
     */
    private boolean looping = false;

    /**
     * -1 means no start position. onPrepared reads any other value as thousandths of the duration,
     * then resets it to -1 after seeking.
     */
    private int startPosition = -1;
    private AssetManager mAssetManager;

    public static class PlayMediaRecordState {
        public static final int Stopped = 0;
        public static final int Preparing = 1;
        public static final int Playing = 2;
        public static final int Paused = 3;
    }

    public interface OnPlaySoundListener {
        public void onStartPrepared(String audioPath);

        public void onPrepared(String audioPath, long duration, long currentduration);

        public void onMediaPlay(String audioPath);

        public void onMediaPause(String audioPath);

        public void onCompletion(String audioPath);

        public void onSeekComplete(String audioPath);

        public void onError(String audioPath, String err);
    }

    public boolean isPlayingRecord() {   //是否正在播放声音
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public int getState() {
        return mState;
    }

    /**
     * Any call state other than idle stops and releases the player, including ringing, off-hook
     * and unknown states. Going back to idle does not restart playback.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                default:
                    stop();
                    break;
            }
        }
    };

    public void setOnPlaySoundListener(OnPlaySoundListener onPlaySoundListener) {
        this.onPlaySoundListener = onPlaySoundListener;
    }

    /**
     * Listens for call-state changes from construction onward. The asset manager is kept for the
     * asset branch in initPlay.
     */
    public PlaySound(Context context) {
        mTeleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        mTeleManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        mAssetManager = context.getAssets();
    }

    /**
     * An empty path is ignored and leaves the current player untouched. Otherwise the old player
     * is released first, so only one MediaPlayer is alive at a time. Playback starts later, in
     * onPrepared.
     */
    public void initPlay(String audioPath, int startPosition) {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        this.audioPath = audioPath;
        this.startPosition = startPosition;
        try {
            stop();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(looping);
            // 判断文件音频的url地址还是绝对路径
            if (UrlImageViewHelper.isWebUrl(audioPath) || audioPath.startsWith(Environment.getExternalStorageDirectory().toString())) {
                mediaPlayer.setDataSource(audioPath);
            } else if (audioPath.startsWith(SDFileManager.rootPath)){
            	mediaPlayer.setDataSource(audioPath);
            	
            }else {
                // 否则从assets中读取
                AssetFileDescriptor assetFileDescritor = mAssetManager.openFd(audioPath);
                mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
            }
            // prepareAsync returns at once. onStartPrepared is sent only after the data source was
            // set without error.
            mediaPlayer.prepareAsync();
            if (onPlaySoundListener != null) {
                onPlaySoundListener.onStartPrepared(audioPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a missing asset or a bad path, reports an error and then
            // releases the half-built player.
            setOnErrorListener("音频文件加载失败");
            stop();
        }

    }

    private void setOnErrorListener(String msg) {
        if (onPlaySoundListener != null) {
            onPlaySoundListener.onError(audioPath, msg);
        }
    }

    /**
     * Acts only while the player is actually playing, so a pause during Preparing does nothing.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mState = PlayMediaRecordState.Paused;
            if (onPlaySoundListener != null) {
                onPlaySoundListener.onMediaPause(audioPath);
            }
        }
    }

    /**
     * Resumes only from Paused. A stopped or completed sound needs initPlay again.
     */
    public void play() {
        if (mState == PlayMediaRecordState.Paused) {
            mediaPlayer.start();
            mState = PlayMediaRecordState.Playing;
            if (onPlaySoundListener != null) {
                onPlaySoundListener.onMediaPlay(audioPath);
            }
        }
    }

    /**
     * MediaPlayer.stop() throws IllegalStateException in states such as unprepared. The exception
     * is ignored so that reset and release still run.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {

            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            mState = PlayMediaRecordState.Stopped;
        }
    }

    /**
     * Reads the live position. The currentduration field is only a snapshot taken in onPrepared.
     */
    public int getCurrentduration() {

        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // 媒体服务停止
                setOnErrorListener("媒体服务停止工作");
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                setOnErrorListener("音频文件格式错误");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                // 不支持拖动
                setOnErrorListener("音频文件不支持拖动播放");
                break;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // 一般错误
                setOnErrorListener("媒体播放器错误");
                break;
        }
        stop();
        return true;
    }

    /**
     * 播放器已经准备好
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        duration = mediaPlayer.getDuration();
        currentduration = mediaPlayer.getCurrentPosition();
        if (onPlaySoundListener != null) {
            onPlaySoundListener.onPrepared(audioPath, duration, currentduration);
        }
        // startPosition is taken as thousandths of the duration. For example, 250 with a 120000 ms
        // sound gives 250 * 120000 / 1000f = 30000, so playback starts at 30 s.
        if (startPosition > 0 && startPosition < duration) {
            seekTo((int) (startPosition * duration / 1000f));
            mState = PlayMediaRecordState.Playing;
            startPosition = -1;
        } else {
            try {
                // A failed start releases the player and reports an error.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    mState = PlayMediaRecordState.Playing;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stop();
                if (onPlaySoundListener != null) {
                    onPlaySoundListener.onError(audioPath, "加载音频文件出错失败");
                }
            }
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the state changes here. The player stays allocated, so getCurrentduration can still
        // read it.
        mState = PlayMediaRecordState.Stopped;
        if (onPlaySoundListener != null) {
            onPlaySoundListener.onCompletion(audioPath);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Playback resumes after every seek completes, so a seek while paused also resumes the
        // sound.
        mState = PlayMediaRecordState.Playing;
        mediaPlayer.start();
        if (onPlaySoundListener != null) {
            onPlaySoundListener.onSeekComplete(audioPath);
        }
    }

    /**
     * Moves to newposition milliseconds and starts playing. Errors, for example seeking before
     * prepare, are only printed.
     */
    public void seekTo(int newposition) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(newposition);
                mediaPlayer.start();
                mState = PlayMediaRecordState.Playing;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAudioPath() {
        return audioPath;
    }


}
