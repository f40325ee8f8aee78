/*
 * Events an UpLoadFileJob forwards: start, byte progress, success with result code and URL, and
 * failure with a message.
 */
package com.cyrevel.courseware.upload;

public interface UploadJobListener {

    public void onSuccess(UpLoadFileJob job, String code, String fileUrl);

    public void onStart(UpLoadFileJob job);

    public void onLoading(UpLoadFileJob job, long totalSize, long currSize);

    public void onFailure(UpLoadFileJob job, String strMsg);

}
