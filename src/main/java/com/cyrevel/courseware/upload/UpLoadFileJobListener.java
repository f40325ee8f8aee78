/*
 * Declares access to lists of upload jobs (queued, completed, all), the bean of a job, and adding
 * a bean to the queue.
 */
package com.cyrevel.courseware.upload;

import java.util.ArrayList;

public interface UpLoadFileJobListener {
    public ArrayList<UpLoadFileJob> getQueuedDownloads();

    public ArrayList<UpLoadFileJob> getCompletedDownloads();

    public ArrayList<UpLoadFileJob> getAllDownloads();

    public UpLoadFileBean getDownFileBean(UpLoadFileJob info);

    public void addToDownloadQueue(UpLoadFileBean urlData);
}
