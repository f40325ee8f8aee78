/*
 * Callbacks a DownloadJob reports through: start, stop, progress as total, downloaded and update
 * sizes, failure with a message, success, finish.
 */
package com.cyrevel.courseware.download;

public interface DownloadJobListener {

    public void onStart(DownloadJob job);

    public void onStop(DownloadJob job);

    public void onLoading(DownloadJob job, long totalSize,
                          long downloadSize, long updateSize);

    public void onFailure(DownloadJob job, String errMsg);

    public void onSuccess(DownloadJob job);

    public void onFinish(DownloadJob job);

}
