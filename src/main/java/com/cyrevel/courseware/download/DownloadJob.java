/*
 * Runs one transfer for a DownLoadFileBean and reports it to every registered DownloadJobListener.
 * add first checks storage and reports success at once when the target file already exists.
 * Otherwise it starts an AsyncHttpClient download whose handler callbacks update the bean's state
 * and the size, progress and speed fields, then notify the listeners. startDownLoad and
 * stopDownLoad toggle the handler's interrupt flag around this. DownLoadService reads the state
 * written into the bean to count busy slots and pick the next job.
 */
package com.cyrevel.courseware.download;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.courseware.application.XDDApplication;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;

import java.util.ArrayList;

/**
 * 下载类
 */
public class DownloadJob {
    private static final String log = "logi";
    /**
     * Checked for duplicates on registration; each handler callback walks it in order.
     */
    private ArrayList<DownloadJobListener> mDownloadJobListeners = new ArrayList<DownloadJobListener>();
    private DownLoadFileBean mFileBean;
    /**
     * Percent from 0 to 100, derived from the two sizes in setDownloadedSize or set to 100 on
     * success.
     */
    private int mProgress;
    private long mTotalSize;
    private long mDownloadedSize;
    private long mDownSpeed;
    private AsyncHttpClient mAsyncHttpClient;
    /**
     * Replaced by a new handler on each add that reaches the network, so stopDownLoad affects only
     * the latest transfer.
     */
    private FileHttpResponseHandler fHandler;
    private String errorStr;

    public DownloadJob(DownLoadFileBean mFileBean) {
        super();
        this.mFileBean = mFileBean;
        mProgress = 0;
    }

    /**
     * 获得下载的状态
     *
     * @return
     */
    public int getDownLoadState() {
        return mFileBean.getDownLoadState();
    }

    /**
     * 获得下载的url地址
     *
     * @return
     */
    public String getDownLoadFileUrl() {
        return mFileBean.getDownloadURL();
    }

    /**
     * 获得文件下载的路径
     *
     * @return
     */
    public String getDownLoadFilesPath() {
        return mFileBean.getDownLoadFilePath();
    }

    /**
     * 获得文件下载的名称
     *
     * @return
     */
    public String getDownLoadFilesName() {
        return mFileBean.getsFileName();
    }

    /**
     * 设置文件下载状态
     */
    public void setDownLoadStste(int mDownLoadStste) {
        mFileBean.setDownLoadState(mDownLoadStste);
    }

    public DownLoadFileBean getFileBean() {
        return mFileBean;
    }

    /**
     * The url argument is not read; the job always downloads the bean's own URL.
     */
    public void add(String url) {
        String sSDCardstate = CommonUtils.getSDCardState();
        // Any storage state other than "0" is reported to each listener as a failure, with the
        // state string as the message, and the bean's state is left unchanged.
        if (!"0".equals(sSDCardstate)) {
            mDownSpeed = 0;
            for (int index = 0; index < mDownloadJobListeners.size(); index++) {
                mDownloadJobListeners.get(index).onFailure(DownloadJob.this,
                        sSDCardstate);
            }
        } else {
            // An existing file at the cache path counts as a finished download: no request is made
            // and listeners get onSuccess directly.
            if (CommonUtils
                    .isFileExist(CommonUtils.getLocalCacheFilePath(mFileBean.getDownloadURL(), mFileBean.getRelativePath(), mFileBean.getModularName()))) {
                showToast(mFileBean.getsFileDes() + "下载成功");
                setDownLoadStste(DownLoadFileBean.DownLoadState.scuess);
                // For a job that never received progress both sizes are 0, so this holds and the
                // progress is set to 100.
                if (mTotalSize == mDownloadedSize) {
                    setProgress(100);
                    mDownSpeed = 0;
                    setDownLoadStste(DownLoadFileBean.DownLoadState.scuess);
                }

                for (int index = 0; index < mDownloadJobListeners.size(); index++) {
                    mDownloadJobListeners.get(index).onSuccess(
                            DownloadJob.this);
                }
            } else {
                // A fresh client and handler on each call; the handler writes to the bean's folder
                // and file name, which were fixed when the bean was built.
                mAsyncHttpClient = new AsyncHttpClient();
                fHandler = new FileHttpResponseHandler(
                        mFileBean.getsFileFolder(), mFileBean.getsFileName()) {

                    @Override
                    public void onProgress(long totalSize, long currentSize, long speed) {
                        super.onProgress(totalSize, currentSize, speed);

                        LogUtil.v(log, "DownloadJob onProgress" + totalSize + "---" + currentSize);
                        // Set on every progress callback; the service counts this loading state,
                        // and start before it, against MaxDownLoadStackSize.
                        setDownLoadStste(DownLoadFileBean.DownLoadState.loading);
                        // setDownloadedSize computes the percent from the total stored by the
                        // previous callback, because setTotalSize runs after it; the first
                        // callback therefore yields 0 while the stored total is still 0.
                        setDownloadedSize(currentSize);
                        setTotalSize(totalSize);
                        setDownSpeed(speed);

                        for (int i = 0; i < mDownloadJobListeners.size(); i++) {
                            mDownloadJobListeners.get(i).onLoading(
                                    DownloadJob.this, totalSize, currentSize, speed);
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LogUtil.v(log, "DownloadJob onStart");
                        DownloadJob.this.showToast("开始下载" + mFileBean.getsFileDes());
                        // start is set before the listeners run, so the service already counts
                        // this job as holding a slot when it broadcasts the start.
                        setDownLoadStste(DownLoadFileBean.DownLoadState.start);
                        setProgress(0);
                        for (int i = 0; i < mDownloadJobListeners.size(); i++) {
                            mDownloadJobListeners.get(i).onStart(
                                    DownloadJob.this);
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LogUtil.v(log, "DownloadJob onFinish");
                        LogUtil.v(log, "DownloadJob onFinish" + mDownloadedSize);
                        // A transfer that ends short counts as paused, unless onFailure already
                        // marked it error or onSuccess marked it done.
                        if (mTotalSize > mDownloadedSize
                                && mFileBean.getDownLoadState() != DownLoadFileBean.DownLoadState.scuess) {
                            showToast(mFileBean.getsFileDes() + "暂停下载");
                            mDownSpeed = 0;
                            // A paused job is run again by the service only when the same URL is
                            // requested again, not by startNewJobLoading.
                            if (mFileBean.getDownLoadState() != DownLoadFileBean.DownLoadState.error) {
                                setDownLoadStste(DownLoadFileBean.DownLoadState.paused);
                            }
                        }

                        // Listeners are told after the state update, so when the state became
                        // paused, error or scuess, the service's slot count already leaves this
                        // job out.
                        for (int i = 0; i < mDownloadJobListeners.size(); i++) {
                            mDownloadJobListeners.get(i).onFinish(
                                    DownloadJob.this);
                        }

                    }
                    @Override
                    public void onFailure(Throwable error, String strMsg) {
                        // Records the message in errorStr and sets error before notifying, so the
                        // service no longer counts this job as loading when it looks for a free
                        // slot.
                        super.onFailure(error);
                        LogUtil.v(log, "DownloadJob onFailure");
                        if (!TextUtils.isEmpty(strMsg)) {
                            showToast(mFileBean.getsFileDes()
                                    + "下载失败," + strMsg);
                        } else {
                            showToast(mFileBean.getsFileDes() + "下载失败");
                        }
                        setDownLoadStste(DownLoadFileBean.DownLoadState.error);
                        setErrorStr(strMsg);
                        mDownSpeed = 0;
                        for (int i = 0; i < mDownloadJobListeners.size(); i++) {
                            mDownloadJobListeners.get(i).onFailure(
                                    DownloadJob.this, strMsg);
                        }

                    }

                    @Override
                    public void onSuccess(byte[] binaryData) {
                        super.onSuccess(binaryData);
                        LogUtil.v(log, "DownloadJob onSuccess");
                        showToast(mFileBean.getsFileDes() + "下载成功");
                        // Set to scuess before the size check so the state is right even when the
                        // sizes differ; only equal sizes also force progress to 100 and zero the
                        // speed.
                        setDownLoadStste(DownLoadFileBean.DownLoadState.scuess);
                        if (mTotalSize == mDownloadedSize) {
                            setProgress(100);
                            setDownloadedSize(mTotalSize);
                            mDownSpeed = 0;
                            setDownLoadStste(DownLoadFileBean.DownLoadState.scuess);
                        }

                        for (int i = 0; i < mDownloadJobListeners.size(); i++) {
                            mDownloadJobListeners.get(i).onSuccess(
                                    DownloadJob.this);
                        }
                    }

                };
                mAsyncHttpClient.download(mFileBean.getDownloadURL().trim(), fHandler);
            }
        }
    }

    /**
     * 开始下载
     */
    public void startDownLoad() {
        // Clears the interrupt flag on the previous handler before add replaces it with a new one.
        if (fHandler != null) {
            fHandler.setInterrupt(false);
        }

        this.add(mFileBean.getDownloadURL());
    }

    /**
     * 停止下载
     */
    public void stopDownLoad() {
        // Has no effect before add has created a handler, for example while the job is still
        // queued in init state.
        if (fHandler != null) {
            fHandler.setInterrupt(true);
        }
    }

    /**
     * 注册一个DownloadJobListener
     */
    public void registerDownloadJobListener(DownloadJobListener listener) {
        // A listener already registered is not added again, so its callbacks fire once.
        if (!mDownloadJobListeners.contains(listener)) {
            mDownloadJobListeners.add(listener);
        }
    }

    /**
     * 注销一个DownloadJobListener
     */
    public void unregisterDownloadJobListener(DownloadJobListener listener) {
        mDownloadJobListeners.remove(listener);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public String getTotalSize() {
        return CommonUtils.convertStorage(mTotalSize);
    }

    /**
     * Example: 300 of 1200 gives 25; a zero total yields 0 instead of dividing by zero.
     */
    public void setDownloadedSize(long downloadedSize) {
        mDownloadedSize = downloadedSize;
        if (mTotalSize == 0) {
            mProgress = 0;
        } else {
            mProgress = (int) (mDownloadedSize * 100 / mTotalSize);
        }
    }

    public String getDownloadedSize() {
        return CommonUtils.convertStorage(mDownloadedSize);
    }

    public String getDownSpeed() {
        // Integer division, so 2560 gives 2M/S, while 1024 itself is shown as 1024K/S.
        if (mDownSpeed > 1024) {
            return mDownSpeed / 1024 + "M/S";
        } else {
            return mDownSpeed + "K/S";
        }

    }

    public void setDownSpeed(long downSpeed) {
        this.mDownSpeed = downSpeed;
    }

    private void showToast(String msg) {
        // Every toast from this job is suppressed when the bean's showNotification flag is false.
        if(mFileBean.isShowNotification()) {
            Toast.makeText(XDDApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two jobs are equal when their bean URLs match, which is what ArrayList.remove on the
        // queued list relies on in the service.
        DownloadJob otherJob = (DownloadJob) o;
        return otherJob.getDownLoadFileUrl().equals(this.getDownLoadFileUrl());
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public String getErrorStr() {
        return errorStr;
    }


    @Override
    public String toString(){
        return mFileBean.getDownloadURL();
    }
}
