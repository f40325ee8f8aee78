/*
 * Upload callbacks keyed by file path: start, byte progress, success with the web URL, and
 * failure.
 */
package com.cyrevel.courseware.upload;

public interface UpLoadFileListener {
    void onUpLoadStart(String filePath);

    void onUpLoadLoading(String filePath, long totalSize, long currSize);

    void onUpLoadSuccess(String filePath, String fileUrl);

    void onUpLoadFailure(String filePath);
}
