/*
 * Uploads one local file as a multipart POST through xUtils HttpUtils and mirrors the request into
 * its UpLoadFileBean state and its own byte counters. postSingleFile builds and sends the request.
 * The xUtils callbacks then set the bean's state, update progress, and forward each event to the
 * single UploadJobListener set beforehand. On HTTP success the reply is parsed as JSON and reduced
 * to a result code and a file URL. A code of "-1" with an empty URL stands for any reply that
 * cannot be used.
 */
package com.cyrevel.courseware.upload;

import android.text.TextUtils;

import com.android.courseware.application.XDDApplication;
import com.cloud.classroom.pad.bean.UserModule;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.LogUtil;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadFileJob implements Serializable {
    private static final long serialVersionUID = -330825189113742513L;
    /**
     * mTotalSize and mUploadedSize are byte counts. mProgress is a 0 to 100 percentage derived
     * from them in setUploadedSize.
     */
    private long mTotalSize;
    private long mUploadedSize;
    private int mProgress;
    private HttpUtils mHttpUtils;
    private UploadJobListener mListener;
    private UpLoadFileBean mFileBean;
    private String errorStr;

    public UpLoadFileJob(UpLoadFileBean bean) {
        mFileBean = bean;
        mProgress = 0;
    }

    public UpLoadFileBean getFileBean() {
        return mFileBean;
    }

    public void setListener(UploadJobListener listener) {
        this.mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public String getTotalSize() {
        return CommonUtils.convertStorage(mTotalSize);
    }

    /**
     * Set the total first, because progress is computed from the current total. For example, 512
     * of 2048 bytes gives 512*100/2048 = 25. A total of zero gives 0 instead of dividing by zero.
     * The multiplication happens in long before narrowing to int.
     */
    public void setUploadedSize(long downloadedSize) {
        this.mUploadedSize = downloadedSize;
        if (mTotalSize == 0) {
            mProgress = 0;
        } else {
            mProgress = (int) (mUploadedSize * 100 / mTotalSize);
        }
    }

    public String getDownloadedSize() {
        return CommonUtils.convertStorage(mUploadedSize);
    }

    public void setErrorStr(String strErr) {
        this.errorStr = strErr;
    }

    public String getErrorStr() {
        return errorStr;
    }

    /**
     * When the file is missing, nothing is sent and no callback fires. Otherwise the request is
     * sent asynchronously and the method returns at once, so every result arrives through the
     * callbacks below. The listener must already be set to receive them.
     */
    public void postSingleFile() {
        File mFile = new File(mFileBean.getFilePath());
        if (mFile.exists()) {
            mHttpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // Starts as the file length and is replaced by the total that xUtils reports in
            // onLoading.
            mTotalSize = mFile.length();
            // The user module must be non-null here, because its user id is read for operatorId.
            UserModule mUserModule = XDDApplication.getInstance().getUserModule();
            // 上传文件 参数
            params.addBodyParameter("mediaFile", mFile);
            params.addBodyParameter("appType", "HD");
            params.addBodyParameter("version", "1.0");
            params.addBodyParameter("clientVersion", XDDApplication.getInstance().getPackageVersion());
            params.addBodyParameter("clientPackage", XDDApplication.getInstance().getPackageName());
            params.addBodyParameter("systemVersion", CommonUtils.getAndroidVersion());
            params.addBodyParameter("operatorId", mUserModule.getUserId());
            mHttpUtils.send(HttpRequest.HttpMethod.POST, mFileBean.getUrl(), params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    LogUtil.v("UpLoadFileJob onStart");
                    // Progress is reset to 0 so that a job posted again does not show the previous
                    // run's percentage.
                    mFileBean.setnState(UpLoadFileBean.UpLoadFileState.start);
                    setProgress(0);
                    if (mListener != null) {
                        mListener.onStart(UpLoadFileJob.this);
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    LogUtil.v("UpLoadFileJob onProgress" + total + "---" + current);
                    mFileBean.setnState(UpLoadFileBean.UpLoadFileState.uploading);
                    // The total is set before the uploaded size so that setUploadedSize divides by
                    // this call's total.
                    setTotalSize(total);
                    setUploadedSize(current);
                    if (mListener != null) {
                        mListener.onLoading(UpLoadFileJob.this, total, current);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.v("onSuccess" + responseInfo);
                    // This runs before the reply is parsed, so the temporary thumbnail is deleted
                    // even when the reply is rejected below.
                    isThumbnailsImage();

                    // The bean's state becomes scuess on every HTTP success, including the cases
                    // below where the listener receives code -1.
                    mFileBean.setnState(UpLoadFileBean.UpLoadFileState.scuess);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            mListener.onSuccess(UpLoadFileJob.this, "-1", "");
                        }
                        return;
                    }

                    String resultCode = jsonObject.optString("resultCode");
                    String fileUrl = jsonObject.optString("filePath");
                    if (TextUtils.isEmpty(fileUrl) || !fileUrl.startsWith("http://")) {
                        if (mListener != null) {
                            mListener.onSuccess(UpLoadFileJob.this, "-1", "");
                        }
                        return;
                    }
                    if (mListener != null) {
                        mListener.onSuccess(UpLoadFileJob.this, resultCode, fileUrl);
                    }
                }

                @Override
                public void onFailure(HttpException error, String strMsg) {
                    LogUtil.v("onFailure" + strMsg);
                    errorStr = strMsg;
                    // The xUtils message is kept so it can be read later through getErrorStr.
                    mFileBean.setnState(UpLoadFileBean.UpLoadFileState.error);
                    setErrorStr(strMsg);
                    if (mListener != null) {
                        mListener.onFailure(UpLoadFileJob.this, strMsg);
                    }
                }
            });
        }
    }

    /**
     * 上传成功后，删除生成的缩略图临时文件
     */
    protected void isThumbnailsImage() {
        // Only a file whose name starts with MOOC_Thumbnails_ is removed. The delete result is
        // ignored, and any exception is printed and swallowed so that success handling continues.
        try {
            File file = new File(mFileBean.getFilePath());
            if (file.exists()) {
                if (file.getName().startsWith("MOOC_Thumbnails_")) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
