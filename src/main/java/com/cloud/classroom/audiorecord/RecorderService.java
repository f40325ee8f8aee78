package com.cloud.classroom.audiorecord;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;

/**
 * A bound service that records the microphone to a file with MediaRecorder. Recording starts
 * with setOnProgressListener and stops when the service is unbound or destroyed. The listener is
 * called on the main thread.
 */
public class RecorderService extends Service {

    /** How often the level is reported while recording, in ms. */
    private static final long DECIBEL_INTERVAL = 200;

    public interface onRecordMessageListener {
        /**
         * @param tag 1: recording runs; below 0: recording failed, msg says why
         */
        public void Message(int tag, String msg);

        public void OnDecibel(double decibel);
    }

    public class RecorderServiceBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    private final IBinder binder = new RecorderServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private onRecordMessageListener listener;

    private final Runnable decibelTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            double decibel = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) {
                listener.OnDecibel(decibel);
            }
            handler.postDelayed(this, DECIBEL_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts recording to filePath and reports to listener.
     */
    public void setOnProgressListener(onRecordMessageListener listener, String filePath) {
        stopRecord();
        this.listener = listener;
        try {
            File folder = new File(filePath).getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecord();
            if (listener != null) {
                listener.Message(-1, "录音失败,请检查录音权限");
            }
            return;
        }
        if (listener != null) {
            listener.Message(1, "开始录音");
        }
        handler.postDelayed(decibelTask, DECIBEL_INTERVAL);
    }

    private void stopRecord() {
        handler.removeCallbacks(decibelTask);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was recorded
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopRecord();
        listener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stopRecord();
        listener = null;
        super.onDestroy();
    }
}
