/*
 * Started Android service that turns upload requests arriving as intents into UpLoadFileJob runs
 * and reports their events as broadcasts. onStartCommand hands the request's bean to
 * addToDownloadQueue. That method looks up an earlier job for the same file path and uses its
 * state to decide whether to post it again. Each new job gets the shared mUpJobListener, which
 * moves jobs answered with code 0 to the completed list. The listener also turns every job event
 * into a broadcast that carries the file path.
 */
package com.cyrevel.courseware.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.android.courseware.application.XDDApplication;
import com.cyrevel.math.utils.LogUtil;

import java.util.ArrayList;

public class UpLoadFileService extends Service {
    /**
     * Callers start the service with this action and put the UpLoadFileBean under
     * EXTRA_UPLOADLIST_DATA. Any other action is only logged.
     */
    public static final String ACTION_ADD_TO_UPLOAD = "add_to_upload";
    /**
     * Broadcast actions sent by the send*Broadcast methods below. Each broadcast carries the file
     * path under UpLoadFilePath.
     */
    public static final String UPLOAD_START_ACTION = "upload_start_action";//开始
    public static final String UPLOAD_LOADING_ACTION = "upload_loading_action";//上传中
    public static final String UPLOAD_FINISH_ACTION = "upload_finish_action";//完成
    public static final String UPLOAD_ERROR_ACTION = "upload_error_action";//失败
    public static final String UpLoadCode = "upload_code";
    public static final String UpLoadFilePath = "upload_file_path";
    public static final String UPLOAD_PROGRESS = "upload_progress";
    public static final String UPLOAD_FILE_SIZE = "upload_file_size";
    public static final String UPLOAD_FILE_CURRENT_SIZE = "upload_current_file_size";

    public static final String UpLoadFileWebUrl = "upload_file_webUrl";
    public static final int UPLOAD_NOTIFY_ID = 6612669;
    public static final String EXTRA_UPLOADLIST_DATA = "upload_data";

    private static final String log = UpLoadFileService.class.getSimpleName();

    /**
     * Returns null, so the service cannot be bound and is reached only through start intents.
     */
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
        // A system restart of the sticky service passes a null intent, which has no action.
        String action = intent != null ? intent.getAction() : null;
        LogUtil.v(log + "---" + action);
        // Any action other than ACTION_ADD_TO_UPLOAD, including the null of a restart, adds
        // nothing.
        if (ACTION_ADD_TO_UPLOAD.equals(action)) {
            UpLoadFileBean entry = (UpLoadFileBean) intent.getSerializableExtra(EXTRA_UPLOADLIST_DATA);
            addToDownloadQueue(entry, startId);
        }
        // The superclass's default result is returned, and nothing in this class calls stopSelf.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The bean must be non-null, because its path is read at once. An earlier job for the same
     * path decides what happens. A job in state start matches no branch, so the request is
     * dropped.
     */
    private void addToDownloadQueue(UpLoadFileBean mDownFileBean, int startId) {
        String filePath = mDownFileBean.getFilePath();
        UpLoadFileJob oldUpLoadFileJob = checkcompletehandlers(filePath);
        if (oldUpLoadFileJob != null) {
            UpLoadFileBean mFileBean = oldUpLoadFileJob.getFileBean();
            // An upload already in progress is not restarted, and the user only sees a toast.
            if (mFileBean.getnState() == UpLoadFileBean.UpLoadFileState.uploading) {
                showToast("文件正在上传请稍后...");
            } else if (mFileBean.getnState() == UpLoadFileBean.UpLoadFileState.error) {//上传失败 再发请求
                // Failed and finished jobs are posted again and held once in the queue. A waiting
                // job is posted again only if it is not queued already.
                getQueuedUploads().remove(oldUpLoadFileJob);
                getQueuedUploads().add(oldUpLoadFileJob);
                oldUpLoadFileJob.postSingleFile();
            } else if (mFileBean.getnState() == UpLoadFileBean.UpLoadFileState.scuess) {//上传成功 再发一次
                // The successful job leaves the completed list and is posted again from the queue,
                // keeping its bean and listener.
                getCompletedUpLoadFileJobloads().remove(oldUpLoadFileJob);
                getQueuedUploads().add(oldUpLoadFileJob);
                oldUpLoadFileJob.postSingleFile();
            } else if (mFileBean.getnState() == UpLoadFileBean.UpLoadFileState.wait) {//等待
                if (!getQueuedUploads().contains(oldUpLoadFileJob)) {
                    getQueuedUploads().add(oldUpLoadFileJob);
                    oldUpLoadFileJob.postSingleFile();
                }
            }
        } else {
            // The listener is attached before posting, so the new job's first callback already
            // reaches the broadcasts.
            UpLoadFileJob upLoadFileJob = new UpLoadFileJob(mDownFileBean);
            upLoadFileJob.setListener(mUpJobListener);
            getQueuedUploads().add(upLoadFileJob);
            upLoadFileJob.postSingleFile();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(XDDApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在等待和已完成的上传列表中查找该文件的记录
     */
    private UpLoadFileJob checkcompletehandlers(String filePath) {
        // Queued jobs are searched first and the first exact path match is returned, so a queued
        // job wins over a completed one with the same path.
        ArrayList<UpLoadFileJob> mUpLoadFileJobs = getQueuedUploads();
        for (UpLoadFileJob mUpLoadFileJob : mUpLoadFileJobs) {
            UpLoadFileBean mFileBean = mUpLoadFileJob.getFileBean();
            if (mFileBean.getFilePath().equals(filePath)) {
                return mUpLoadFileJob;
            }
        }
        mUpLoadFileJobs = getCompletedUpLoadFileJobloads();
        for (UpLoadFileJob mUpLoadFileJob : mUpLoadFileJobs) {
            UpLoadFileBean mFileBean = mUpLoadFileJob.getFileBean();
            if (mFileBean.getFilePath().equals(filePath)) {
                return mUpLoadFileJob;
            }
        }
        return null;
    }

    private UploadJobListener mUpJobListener = new UploadJobListener() {
        @Override
        public void onSuccess(UpLoadFileJob job, String strCode, String fileUrl) {
            // Only code "0" moves the job to the completed list. Any other code, including the -1
            // of an unusable reply, leaves the job queued, and the finish broadcast still goes
            // out.
            if (strCode != null && strCode.equals("0")) {//上传成功
                getQueuedUploads().remove(job);
                getCompletedUpLoadFileJobloads().add(job);
            }
            sendFinishBroadcast(job, strCode, fileUrl);
        }

        @Override
        public void onStart(UpLoadFileJob job) {
            sendStartBroadcast(job);
        }

        @Override
        public void onLoading(UpLoadFileJob job, long totalSize, long currSize) {
            int counts = 0;
            // Uses float math: 300 of 1200 bytes gives 25, and a total of 0 or less leaves 0.
            if (totalSize > 0) {
                counts = (int) (currSize * 100f / totalSize);
            }
            sendLoadingBroadcast(job, counts, totalSize, currSize);
        }

        @Override
        public void onFailure(UpLoadFileJob job, String strMsg) {
            // The failed job stays in the queue in state error, so adding the same path again
            // posts it anew.
            sendErrorBroadcast(job);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.v(log + "---" + "onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * 等待上传集合
     */
    public ArrayList<UpLoadFileJob> getQueuedUploads() {
        // The service holds no list itself, and every call fetches the list from the application
        // object.
        return XDDApplication.getInstance().getQueuedUploads();
    }


    /**
     * Also fetched from the application object. Only jobs answered with code "0" are added to it
     * here.
     */
    public ArrayList<UpLoadFileJob> getCompletedUpLoadFileJobloads() {
        return XDDApplication.getInstance().getCompletedUpLoadFileJobloads();
    }

    /**
     * 发送上传开始广播
     */
    public void sendStartBroadcast(UpLoadFileJob info) {
        Intent it = new Intent(UPLOAD_START_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(UpLoadFilePath, info.getFileBean().getFilePath());
        it.putExtras(bundle);
        sendBroadcast(it);
    }

    /**
     * 发送上传中广播
     */
    public void sendLoadingBroadcast(UpLoadFileJob info, int counts, long totalSize, long currSize) {
        Intent it = new Intent(UPLOAD_LOADING_ACTION);
        Bundle bundle = new Bundle();
        bundle.putInt(UPLOAD_PROGRESS, counts);
        bundle.putLong(UPLOAD_FILE_SIZE, totalSize);
        bundle.putLong(UPLOAD_FILE_CURRENT_SIZE, currSize);
        bundle.putString(UpLoadFilePath, info.getFileBean().getFilePath());
        it.putExtras(bundle);
        sendBroadcast(it);
    }

    /**
     * 发送上传失败广播
     */
    public void sendErrorBroadcast(UpLoadFileJob info) {
        Intent it = new Intent(UPLOAD_ERROR_ACTION);
        Bundle bundle = new Bundle();
        // Failure broadcasts carry code -1 and no server message.
        bundle.putString(UpLoadCode, "-1");
        bundle.putString(UpLoadFilePath, info.getFileBean().getFilePath());
        it.putExtras(bundle);
        sendBroadcast(it);
    }

    /**
     * 发送完成广播
     */
    public void sendFinishBroadcast(UpLoadFileJob info, String strCode, String fileUrl) {
        Intent it = new Intent(UPLOAD_FINISH_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(UpLoadCode, strCode);
        // fileUrl is empty whenever the reply was unusable, and then the code is -1.
        bundle.putString(UpLoadFileWebUrl, fileUrl);
        bundle.putString(UpLoadFilePath, info.getFileBean().getFilePath());
        it.putExtras(bundle);
        sendBroadcast(it);
    }

}
