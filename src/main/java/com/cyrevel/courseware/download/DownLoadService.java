/*
 * Accepts download requests as Intents carrying a DownLoadFileBean and turns each into a
 * DownloadJob kept in the application-wide lists of XDDApplication. A job starts at once only
 * while fewer than MaxDownLoadStackSize queued jobs are in start or loading state. One shared
 * DownloadJobListener is registered on the jobs it creates or reuses. Each success, failure, stop
 * or finish callback rebroadcasts the event and, if a slot is free, starts the next queued job
 * still in init state. Progress and state reach the UI only through the broadcasts built by the
 * two sendBroadcast overloads, keyed by the DOWNLOAD_* extra names.
 */
package com.cyrevel.courseware.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.android.courseware.application.XDDApplication;
import com.cyrevel.math.utils.LogUtil;

import java.util.ArrayList;

/**
 * Keeps at most MaxDownLoadStackSize jobs started or loading; the queued and completed lists
 * live in XDDApplication, not here.
 */
public class DownLoadService extends Service {
    /**
     * The only action onStartCommand acts on; the bean must be attached under
     * EXTRA_DOWNLOADLIST_DATA.
     */
    public static final String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
    public static final String ACTION_ADD_HISTORY_TO_DOWNLOAD = "add_history_to_download";
    public static final String EXTRA_DOWNLOADLIST_DATA = "downloadlist_data";

    /**
     * Every broadcast carries the job URL under DOWNLOAD_URL, and all but the loading one also
     * carry the bean under DOWNLOAD_FILEBEAN.
     */
    public static final String DOWNLOAD_START_ACTION = "download_start_action";
    public static final String DOWNLOAD_STOP_ACTION = "download_stop_action";
    public static final String DOWNLOAD_LOADING_ACTION = "download_loading_action";
    public static final String DOWNLOAD_ERROR_ACTION = "download_error_action";
    public static final String DOWNLOAD_SCUESS_ACTION = "download_scuess_action";
    public static final String DOWNLOAD_FINISH_ACTION = "download_finish_action";
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_FILEBEAN = "download_filebean";
    public static final String DOWNLOAD_PROGRESS = "download_progress";
    public static final String DOWNLOAD_FILESIZE = "download_file_size";
    public static final String DOWNLOAD_FILE_CURRENT_SIZE = "download_file_current_size";
    public static final String DOWNLOAD_FILE_SPEED = "download_file_speed";
    public static final int MaxDownLoadStackSize = 3;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = 0;
        // The system passes a null Intent when it restarts the service, so there is nothing to
        // enqueue and only the default result is returned.
        if (intent == null) {
            ret = super.onStartCommand(intent, flags, startId);
        } else {
            String action = intent.getAction();
            LogUtil.v("DownloadService.onStart - " + action);

            // Other actions are logged and fall through to the default result without queuing
            // anything.
            if (action.equals(ACTION_ADD_TO_DOWNLOAD)) {
                DownLoadFileBean entry = (DownLoadFileBean) intent.getSerializableExtra(EXTRA_DOWNLOADLIST_DATA);
                addToDownloadQueue(entry, startId);
            }
            ret = super.onStartCommand(intent, flags, startId);
        }
        return ret;
    }


    /**
     * Looks the URL up through XDDApplication.checkDownloadJobStack, so a repeated request reuses
     * the existing job instead of adding a second one.
     */
    private void addToDownloadQueue(DownLoadFileBean mDownFileBean, int startId) {
        String newUrl = mDownFileBean.getDownloadURL();
        DownloadJob oldDownloadJob = XDDApplication.getInstance().checkDownloadJobStack(newUrl);
        if (oldDownloadJob!=null){
            oldDownloadJob.registerDownloadJobListener(mDownloadJobListener);
        }
        // Counted before any state change below, so the job being handled is included only if it
        // is already in start or loading.
        int downLoadingJobCount = getDownLoadingJobCount();

        // An existing job in start state matches none of the branches, so a request for it does
        // nothing beyond the listener registration.
        if (oldDownloadJob != null) {
            // A second request for a loading job acts as a pause toggle: stopDownLoad interrupts
            // the handler, and a later request for the then paused job runs it again.
            if (oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.loading) {
                oldDownloadJob.stopDownLoad();//下载的暂停下载，等待下次加入下载队列
            } else if (oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.error
                    || oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.paused
                    || oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.finish) {
                // With all slots taken the job keeps its state. startNewJobLoading restarts only
                // init jobs, so a paused or failed job here waits for another request.
                if (downLoadingJobCount < MaxDownLoadStackSize) {
                    oldDownloadJob.add(mDownFileBean.getDownloadURL());
                }
            } else if (oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.scuess) {
                if (downLoadingJobCount < MaxDownLoadStackSize) {
                    oldDownloadJob.add(mDownFileBean.getDownloadURL());
                }
            } else if (oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.init) {
                if (downLoadingJobCount < MaxDownLoadStackSize) {
                    oldDownloadJob.add(mDownFileBean.getDownloadURL());
                }
            }
        } else {
            DownloadJob downloadJob = new DownloadJob(mDownFileBean);
            downloadJob.registerDownloadJobListener(mDownloadJobListener);
            // Added to the shared queued list before starting, so getDownLoadingJobCount and
            // startNewJobLoading see it. When all slots are busy it stays there in init state
            // until a callback frees one.
            XDDApplication.getInstance().getQueuedDownloads().add(downloadJob);
            if (downLoadingJobCount < MaxDownLoadStackSize) {
                downloadJob.add(mDownFileBean.getDownloadURL());
            } else {
                // Example: with three jobs loading, the new one is only queued, and the toast and
                // start broadcast go out only when the bean allows notifications.
                if (downloadJob.getFileBean().isShowNotification()) {
                    showToast("已经加入下载队列");
                    sendBroadcast(downloadJob.getDownLoadFileUrl(), DOWNLOAD_START_ACTION,
                            downloadJob.getFileBean());
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.v("DownloadService.onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Starts the first job in list order whose state is init, at most one per call; error, paused
     * or finished jobs are not picked here.
     */
    protected void startNewJobLoading() {
        ArrayList<DownloadJob> mQueuedDownloads = XDDApplication.getInstance().getQueuedDownloads();
        for (DownloadJob oldDownloadJob : mQueuedDownloads) {
            if (oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.init) {
                oldDownloadJob.startDownLoad();
                break;
            }
        }
    }

    private DownloadJobListener mDownloadJobListener = new DownloadJobListener() {
        @Override
        public void onSuccess(DownloadJob mDownloadJob) {
            // remove relies on DownloadJob.equals, which compares URLs, so the first queued job
            // with the same URL is the one removed.
            XDDApplication.getInstance().getQueuedDownloads().remove(mDownloadJob);
            XDDApplication.getInstance().getCompletedDownloads().add(mDownloadJob);
            sendBroadcast(mDownloadJob.getDownLoadFileUrl(), DOWNLOAD_SCUESS_ACTION,
                    mDownloadJob.getFileBean());
            // The job set its state to scuess before calling back, so it no longer counts against
            // the limit and its slot can go to the next init job.
            if (getDownLoadingJobCount() < MaxDownLoadStackSize) {
                startNewJobLoading();
            }
        }

        @Override
        public void onLoading(DownloadJob mDownloadJob, long totalSize,
                              long currentSize, long Speed) {
            // Percentage from the two sizes in float arithmetic; for example 512 of 2048 bytes
            // gives 25.
            int progress = (int) ((currentSize * 100.0f) / (totalSize * 1.0f));
            sendBroadcast(mDownloadJob.getDownLoadFileUrl(), DOWNLOAD_LOADING_ACTION,
                    progress, totalSize, currentSize, Speed);
        }

        @Override
        public void onFailure(DownloadJob mDownloadJob, String strMsg) {
            // The failed job stays in the queued list with state error, so it neither counts as
            // loading nor is picked by startNewJobLoading.
            sendBroadcast(mDownloadJob.getDownLoadFileUrl(), DOWNLOAD_ERROR_ACTION,
                    mDownloadJob.getFileBean());
            if (getDownLoadingJobCount() < MaxDownLoadStackSize) {
                startNewJobLoading();
            }
        }

        @Override
        public void onStart(DownloadJob mDownloadJob) {
            sendBroadcast(mDownloadJob.getDownLoadFileUrl(), DOWNLOAD_START_ACTION,
                    mDownloadJob.getFileBean());
        }

        @Override
        public void onStop(DownloadJob mDownloadJob) {
            sendBroadcast(mDownloadJob.getDownLoadFileUrl(), DOWNLOAD_STOP_ACTION,
                    mDownloadJob.getFileBean());
            int jobCount = XDDApplication.getInstance().getQueuedDownloads().size();
            if (getDownLoadingJobCount() < MaxDownLoadStackSize) {
                startNewJobLoading();
            }
        }

        @Override
        public void onFinish(DownloadJob mDownloadJob) {
            // Sent for every handler finish. If the transfer ended short without an error, the job
            // has already set its state to paused, so the slot check below no longer counts it.
            sendBroadcast(mDownloadJob.getDownLoadFileUrl(), DOWNLOAD_FINISH_ACTION,
                    mDownloadJob.getFileBean());
            int jobCount = XDDApplication.getInstance().getQueuedDownloads().size();
            if (getDownLoadingJobCount() < MaxDownLoadStackSize) {
                startNewJobLoading();
            }
        }

    };

    /**
     * Builds an Intent with the given action and puts the URL and the bean in its extras; this is
     * the form used for start, stop, error, success and finish events.
     */
    public void sendBroadcast(String url, String action, DownLoadFileBean mFileBean) {
        Intent it = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString(DOWNLOAD_URL, url);
        bundle.putSerializable(DOWNLOAD_FILEBEAN, mFileBean);
        it.putExtras(bundle);
        sendBroadcast(it);
    }

    /**
     * Progress variant: carries the URL, both sizes, the speed and the integer percent, but no
     * bean.
     */
    public void sendBroadcast(String url, String action, int progress,
                              long totalSize, long currentSize, long speed) {
        Intent it = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString(DOWNLOAD_URL, url);
        bundle.putLong(DOWNLOAD_FILESIZE, totalSize);
        bundle.putLong(DOWNLOAD_FILE_CURRENT_SIZE, currentSize);
        bundle.putLong(DOWNLOAD_FILE_SPEED, speed);
        bundle.putInt(DOWNLOAD_PROGRESS, progress);
        it.putExtras(bundle);
        sendBroadcast(it);
    }

    /**
     * A job takes a slot from its start on, before its first progress callback too.
     */
    public int getDownLoadingJobCount() {
        // Only the queued list is scanned; completed jobs are never counted.
        ArrayList<DownloadJob> mQueuedDownloads = XDDApplication.getInstance().getQueuedDownloads();
        int index = 0;
        for (DownloadJob oldDownloadJob : mQueuedDownloads) {
            if (oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.loading
                    || oldDownloadJob.getDownLoadState() == DownLoadFileBean.DownLoadState.start) {
                index++;
            }
        }

        return index;
    }

    /**
     * Unlike DownloadJob.showToast, this shows the message regardless of the bean's
     * showNotification flag; the caller checks that itself.
     */
    private void showToast(String msg) {
        Toast.makeText(XDDApplication.getInstance().getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }


}
