package com.cyrevel.courseware.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Receives a download made by AsyncHttpClient into the file folder/fileName. onStart runs in
 * AsyncHttpClient.download; the other callbacks run on the thread that made the handler (the main
 * thread when that thread has no Looper), in the order onProgress..., onSuccess or onFailure,
 * onFinish. An interrupted transfer ends with onFinish alone. The callbacks here do nothing;
 * users override the ones they need.
 */
public class FileHttpResponseHandler {

    private final File file;
    private final Handler handler;
    private volatile boolean interrupt = false;

    public FileHttpResponseHandler(String folder, String fileName) {
        file = new File(folder, fileName);
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * true stops a running transfer at the next block; the partial file is dropped.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public void onStart() {
    }

    /**
     * @param speed kilobytes per second
     */
    public void onProgress(long totalSize, long currentSize, long speed) {
    }

    /**
     * The data is in the file; binaryData is empty.
     */
    public void onSuccess(byte[] binaryData) {
    }

    public void onFailure(Throwable error, String strMsg) {
    }

    public void onFailure(Throwable error) {
    }

    public void onFinish() {
    }

    File getFile() {
        return file;
    }

    boolean isInterrupt() {
        return interrupt;
    }

    void sendProgress(final long totalSize, final long currentSize, final long speed) {
        handler.post(new Runnable() {
            public void run() {
                onProgress(totalSize, currentSize, speed);
            }
        });
    }

    void sendSuccess() {
        handler.post(new Runnable() {
            public void run() {
                onSuccess(new byte[0]);
            }
        });
    }

    void sendFailure(final Throwable error, final String strMsg) {
        handler.post(new Runnable() {
            public void run() {
                onFailure(error, strMsg);
            }
        });
    }

    void sendFinish() {
        handler.post(new Runnable() {
            public void run() {
                onFinish();
            }
        });
    }
}
