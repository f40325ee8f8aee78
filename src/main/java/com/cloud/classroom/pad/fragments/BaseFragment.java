/*
 * Abstract base for fragments that turns lifecycle and show/hide events into fragmentVisiable and
 * fragmentInVisiable calls. It keeps one progress dialog and one common dialog, starts activities,
 * and routes broadcasts to subclass hooks. A subclass calls registBaseReceiver for its own actions
 * and for download/upload progress, and setOnGetUserInfoListener for account changes. onDestroy
 * unregisters both receivers. Download and upload requests go to queues held by the application
 * singleton, and their progress comes back as broadcasts that ApplicationBaseReceiver turns into
 * listener calls when the fragment implements the matching interface. It also builds ImageViews
 * placed absolutely from design rectangles.
 */
package com.cloud.classroom.pad.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.courseware.application.BaseActivity;
import com.android.courseware.application.UserAccountManage;
import com.android.courseware.application.XDDApplication;
import com.baidu.mobstat.StatService;
import com.cloud.classroom.pad.bean.AttachBean;
import com.cloud.classroom.pad.bean.UserModule;
import com.cloud.classroom.pad.ui.CommonDialog;
import com.cloud.classroom.pad.ui.ProgressCommonDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cyrevel.courseware.download.DownLoadFileBean;
import com.cyrevel.courseware.download.DownLoadFileListener;
import com.cyrevel.courseware.download.DownLoadListener;
import com.cyrevel.courseware.upload.UpLoadFileBean;
import com.cyrevel.courseware.upload.UpLoadFileJobListener;
import com.cyrevel.courseware.upload.UpLoadFileListener;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.math.utils.ScreenUtils;
import com.cyrevel.pad.schooladmission.R;

/**
 * Fragment基础类
 */
public abstract class BaseFragment extends Fragment {
    public String fragmentClass = "";      //Fragment所在类名
    /**
     * True only from onCreate until the first onResume, so the first resume always reports the
     * fragment visible, even when it starts hidden.
     */
    private boolean isCreate = false;

    /**
     * Returns the runtime subclass name, not the fragmentClass field.
     */
    public String getFragmentClass() {
        return getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("fagment", getClass().getSimpleName() + "--onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("fagment", getClass().getSimpleName() + "--onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isCreate = true;
        Log.v("fagment", getClass().getSimpleName() + "--onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("fagment", getClass().getSimpleName() + "--onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing through a transaction arrive here, while onResume and onPause skip
        // hidden fragments, so each visibility change is reported once.
        super.onHiddenChanged(hidden);

        if (hidden) {
            Log.v("fagment", getClass().getSimpleName() + "--onPause");
            fragmentInVisiable();
        } else {
            Log.v("fagment", getClass().getSimpleName() + "--onResume");
            fragmentVisiable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);

        // On the first resume after onCreate, fragmentVisiable runs whatever isHidden returns; on
        // later resumes it runs only for a shown fragment.
        if (isCreate) {
            Log.v("fagment", getClass().getSimpleName() + "--onResume");
            fragmentVisiable();
            isCreate = false;
        } else if (!isHidden()) {
            Log.v("fagment", getClass().getSimpleName() + "--onResume");
            fragmentVisiable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);

        // A hidden fragment already got fragmentInVisiable from onHiddenChanged, so the call is
        // skipped here to avoid repeating it.
        if (!isHidden()) {
            Log.v("fagment", getClass().getSimpleName() + "--onPause");
            fragmentInVisiable();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("fagment", getClass().getSimpleName() + "--onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing on detach keeps the dialog, which was built with the activity, from staying
        // on screen after the fragment leaves it.
        dismissProgressDialog();
        Log.v("fagment", getClass().getSimpleName() + "--onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fragmentInVisiable runs here even if onPause already ran it, so subclasses must tolerate
        // a repeated call.
        fragmentInVisiable();
        Log.v("fagment", getClass().getSimpleName() + "--onDestroy");
        releaseResources();
        // Unregistering here, before onDetach, is possible because getActivity still returns the
        // host activity at this point.
        unregistApplicationBaseReceiver();
    }

    /**
     * 释放资源
     */
    public abstract void releaseResources();

    /**
     * 返回当前用户对象
     *
     * @return
     */
    protected UserModule getUserModule() {
        return XDDApplication.getInstance().getUserModule();
    }

    /**
     * 显示进度框
     */
    private ProgressCommonDialog dialog = null;

    /**
     * Only one dialog is kept, and its message is set only when it is created: a second call with
     * different text while it exists shows the old text, and after dismissProgressDialog clears
     * the field the next call uses the new message.
     */
    public void showProgressDialog(String message) {
        if (dialog == null) {
            dialog = new ProgressCommonDialog(getActivity(), R.style.Dialog);
            dialog.setMessage(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 打开Activity页面
     *
     * @param pClass
     */
    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(getActivity(), pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * 打开Activity页面，并获得返回值
     *
     * @param pClass
     */
    protected void openActivityForResult(Class<?> pClass, Bundle pBundle,
                                         int requestCode) {
        // Extras are attached only when a bundle is given; the no-bundle overload passes null.
        Intent intent = new Intent(getActivity(), pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        // Started through the activity, so the result goes to the host activity's onActivityResult
        // with this requestCode rather than through the fragment's own startActivityForResult.
        getActivity().startActivityForResult(intent, requestCode);
    }

    protected void openActivityForResult(Class<?> pClass, int requestCode) {
        openActivityForResult(pClass, null, requestCode);
    }

    /**
     * 打开Activity，通过Action启动
     *
     * @param pAction
     */
    protected void openActivity(String pAction) {
        openActivity(pAction, null);
    }

    protected void openActivity(String pAction, Bundle pBundle) {
        // An implicit intent built from the action string alone; if no activity handles it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(pAction);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        startActivity(intent);
    }

    /**
     * 隐藏软件盘
     *
     * @param edittext
     */
    public void hideSoftInputFromWindow(EditText edittext) {
        // A null EditText is ignored; otherwise the keyboard is hidden using the field's window
        // token.
        if (edittext != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }

    /**
     * 显示提交对话框
     *
     * @param title   标题
     * @param message 信息
     */
    private CommonDialog commonDialog = null;

    /**
     * All showCommitDialog overloads share one commonDialog that is set up only when first
     * created, so only the first call's title, message, button texts and listener take effect;
     * later calls just show it again if it is hidden.
     */
    public void showCommitDialog(Context context, String title, String message,
                                 String okText, CommonDialog.OnCommonDialog listener) {
        showCommitDialog(context, title, message, okText, "", listener);
    }

    public void showCommitDialog(Context context, String title, String message,
                                 String okText) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(context);
            commonDialog.setTitle(title);
            commonDialog.setMsg(message);
            commonDialog.setOkButtonText(okText);
            // The default listener dismisses the dialog whichever button is pressed.
            commonDialog.setListener(new CommonDialog.OnCommonDialog() {

                @Override
                public void OnClick(boolean isOk, CommonDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    public void showCommitDialog(Context context, String title, String message,
                                 String okText, String cancelText,
                                 CommonDialog.OnCommonDialog listener) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(context);
            commonDialog.setTitle(title);
            commonDialog.setMsg(message);
            commonDialog.setCancleText(cancelText);
            commonDialog.setOkButtonText(okText);
            commonDialog.setListener(listener);
        }
        if (!commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    /**
     * 打开登录界面
     */
    protected void startLoginActivity() {
        UserAccountManage.startLoginActivity(getActivity(), getClass()
                .getSimpleName(), true);
    }

    // 用户账号变化接口
    private AccountChangeReceiver mAccountChangeReceiver;
    /**
     * Receives onChangeUserInfo or onSwitchAccount from AccountChangeReceiver; it can stay null,
     * in which case account broadcasts are ignored.
     */
    private UserAccountManage.OnUserInfoListener mOnUserInfoListener;

    public void setOnGetUserInfoListener(
            UserAccountManage.OnUserInfoListener mOnUserInfoListener) {
        // The account receiver is registered with the activity on every call, before the listener
        // is stored.
        registAccountReceiver();
        this.mOnUserInfoListener = mOnUserInfoListener;
    }

    // 实现receiver部分函数
    private DownLoadFileListener downLoadFileListener;
    /**
     * Set only by registBaseReceiver and only when the fragment itself implements the matching
     * interface; while null, those broadcasts are not passed to a listener.
     */
    private UpLoadFileListener upLoadFileListener;
    private ApplicationBaseReceiver mApplicationBaseReceiver;

    /**
     * 注册广播
     *
     * @param broadcastReceiverAction 注册自定义Action
     * @param needDownLoadReceiver    是否打开下载响应
     * @param needUploadReceiver      是否打开上传响应
     */
    public void registBaseReceiver(String[] broadcastReceiverAction,
                                   boolean needDownLoadReceiver, boolean needUploadReceiver) {
        // Nothing is registered when both flags are false and the array is null; an empty array
        // still registers the receiver, with a filter that has no actions.
        if (needDownLoadReceiver || needUploadReceiver
                || broadcastReceiverAction != null) {
            IntentFilter filter = new IntentFilter();
            // 添加用户自定义的Action
            addReceiverAction(filter, broadcastReceiverAction);
            if (needDownLoadReceiver) {
                // The flag alone does not hook callbacks: a fragment that does not implement
                // DownLoadFileListener still has the download actions in its filter, but they
                // reach only onReceiver.
                if (this instanceof DownLoadFileListener) {
                    downLoadFileListener = (DownLoadFileListener) this;
                }
                addReceiverAction(filter,
                        BaseActivity.BroadcastDownLoadReceiverActions);
            }

            if (needUploadReceiver) {
                if (this instanceof UpLoadFileListener) {
                    upLoadFileListener = (UpLoadFileListener) this;
                }
                addReceiverAction(filter,
                        BaseActivity.BroadcastUpLoadReceiverActions);
            }
            // The same receiver instance is reused, so another call registers it again with the
            // new filter.
            if (mApplicationBaseReceiver == null) {
                mApplicationBaseReceiver = new ApplicationBaseReceiver();
            }
            getActivity().registerReceiver(mApplicationBaseReceiver, filter);
        }
    }

    /**
     * 为IntentFilter添加Action
     *
     * @param filter
     * @param broadcastReceiverAction
     */
    private void addReceiverAction(IntentFilter filter,
                                   String[] broadcastReceiverAction) {
        // Null or empty arrays add nothing, and blank entries are skipped: {"a", "", null} adds
        // only "a".
        if (broadcastReceiverAction != null
                && broadcastReceiverAction.length > 0) {
            for (String receiever : broadcastReceiverAction) {
                if (!TextUtils.isEmpty(receiever)) {
                    filter.addAction(receiever);
                }
            }
        }
    }

    /**
     * 注册用户账号变化广播
     */
    private void registAccountReceiver() {
        // These two action strings must match the ones AccountChangeReceiver compares against.
        if (mAccountChangeReceiver == null) {
            mAccountChangeReceiver = new AccountChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("SwitchAccountAction");
        filter.addAction("UpdateUserInformationAction");

        getActivity().registerReceiver(mAccountChangeReceiver, filter);
    }

    /**
     * 释放ApplicationBaseReceiver资源
     */
    public void unregistApplicationBaseReceiver() {
        // Each field is cleared after unregistering, so a second call does nothing; both steps
        // need getActivity to be non-null.
        if (mApplicationBaseReceiver != null) {
            getActivity().unregisterReceiver(mApplicationBaseReceiver);
            mApplicationBaseReceiver = null;
        }
        if (mAccountChangeReceiver != null) {
            getActivity().unregisterReceiver(mAccountChangeReceiver);
            mAccountChangeReceiver = null;
        }
    }

    /**
     * Fragment所在页面得到焦点时调用
     */
    public abstract void fragmentVisiable();

    /**
     * Fragment所在页面失去焦点时调用
     */
    public abstract void fragmentInVisiable();

    /**
     * Fragment对应可以处理的广播的Action，以便在onReceiver中做相应的处理
     *
     * @param intent
     */
    public abstract void onReceiver(Intent intent);

    /**
     * 下载文件
     *
     * @param downloadURL
     */
    protected void downLoadFile(String downloadURL, String fileDes,
                                String downloadFileType) {
        downLoadFile(downloadURL, fileDes, downloadFileType, false);
    }

    protected void downLoadFile(String downloadURL, String fileDes,
                                String downloadFileType, boolean directlyOpen) {
        // The URL goes through CommonUtils.nullToString before the bean is built; the remaining
        // three bean fields are passed as empty strings.
        DownLoadListener downloadInterface = XDDApplication.getInstance().getDownloadInterface();
        downloadURL = CommonUtils.nullToString(downloadURL);
        DownLoadFileBean mDownFileBean = new DownLoadFileBean(downloadURL,
                fileDes, "", "", "");
        mDownFileBean.setDirectlyOpen(directlyOpen);
        downloadInterface.addToDownloadQueue(mDownFileBean);
    }

    /**
     * 上传文件
     *
     * @param mAttachBean
     * @param webFlordName
     */
    protected void upLoadFile(AttachBean mAttachBean, String webFlordName) {
        // Queues the attachment's local path with the server folder name on the application's
        // upload queue.
        UpLoadFileJobListener uploadInterface = XDDApplication.getInstance().getUploadInterface();
        UpLoadFileBean mupLoadFileBean = new UpLoadFileBean(
                mAttachBean.getSdCardFileSDPath(), webFlordName);
        uploadInterface.addToDownloadQueue(mupLoadFileBean);
    }

    /**
     * 上传文件
     *
     * @param sdCardFileSDPath
     * @param webFlordName
     */
    protected void upLoadFile(String sdCardFileSDPath, String webFlordName) {
        UpLoadFileJobListener uploadInterface = XDDApplication.getInstance().getUploadInterface();
        UpLoadFileBean upLoadFileBean = new UpLoadFileBean(sdCardFileSDPath,
                webFlordName);
        uploadInterface.addToDownloadQueue(upLoadFileBean);
    }

    /**
     * 获得指定控件
     *
     * @param designRectF
     * @param description
     * @param resourceId
     * @return
     */
    public ImageView getSpirit(RectF designRectF, String description,
                               int resourceId, int id) {
        // 控件坐标和大小
        Rect targetRect = ScreenUtils.getTargetRect(getActivity(), designRectF);
        // 创建对象
        ImageView spirit = new ImageView(getActivity());
        // 布局属性
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                targetRect.width(), targetRect.height());
        // The view is placed absolutely: margins from the target rectangle and TOP|LEFT gravity
        // only take effect inside a FrameLayout parent.
        params.leftMargin = targetRect.left;
        params.topMargin = targetRect.top;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        spirit.setLayoutParams(params);
        // 辅助信息：用户辅助功能、单元测试等
        spirit.setContentDescription(description);
        spirit.setScaleType(ImageView.ScaleType.FIT_XY);
        // 图片内容
        String imageUrl = ImageDownloader.Scheme.DRAWABLE.wrap(resourceId
                + "");
        /* 按控件目标尺寸同步加载图片 */
        Rect targetRectF = ScreenUtils.getTargetRect(getActivity(),
                designRectF);
        // The bitmap is decoded at the on-screen target size computed from the same design
        // rectangle.
        ImageSize imageSize = new ImageSize(targetRectF.width(),
                targetRectF.height());

        // The load runs synchronously on the calling thread, using options kept in memory cache
        // only.
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(imageUrl,
                imageSize, getDisplayImageOptions());
        spirit.setImageBitmap(bmp);
        // Passing -1 makes the drawable id the view id: getSpirit(r, "d", 5, -1) gives id 5; the
        // three-argument overload passes resourceId as the id.
        if (id != -1) {
            spirit.setId(id);
        } else {
            spirit.setId(resourceId);
        }

        return spirit;
    }

    public ImageView getSpirit(RectF designRectF, String description,
                               int resourceId) {
        return getSpirit(designRectF, description, resourceId, resourceId);
    }

    // 控件图片的加载配置
    private DisplayImageOptions normalImageViewOptions = null;

    /**
     * Built once on first use and then reused for every getSpirit call on this instance.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        if (normalImageViewOptions == null) {
            normalImageViewOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.transparent) // 设置图片下载期间显示的图片
                    .showImageOnFail(R.drawable.transparent) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 在内存中缓存
                    .cacheOnDisk(false) // 不在本地sd卡中缓存
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .resetViewBeforeLoading(false) // 加载前不重置图片状态
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    // 设置图片的解码类型
                    .build();
        }
        return normalImageViewOptions;
    }

    // 用于实现View点击动画
    private static Animation viewZoomAnimal1;

    /**
     * The animation is static, so one Animation object is shared by all fragment instances; each
     * call replaces its listener, so only the most recently started view gets onAnimationEndClick
     * when it ends.
     */
    protected void viewZoomAnimal(final View view) {
        if (viewZoomAnimal1 == null) {
            viewZoomAnimal1 = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.view_zoom_1);
        }
        viewZoomAnimal1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onAnimationEndClick(view);// 动画结束
            }
        });
        // onAnimationEndClick is an empty hook that subclasses override to act after the zoom
        // finishes.
        view.startAnimation(viewZoomAnimal1);// 开始动画
    }

    /**
     * 动画结束后默认处理
     */
    protected void onAnimationEndClick(View view) {

    }

    /**
     * 用户受到通知命令时响应函数
     */
    public class ApplicationBaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Download and upload dispatch run first, then onReceiver gets every intent, including
            // the download and upload ones.
            dispacthDownLoadAction(intent);
            dispacthUpLoadAction(intent);
            onReceiver(intent);
        }

        /**
         * 上传文件处理
         *
         * @param intent
         */
        private void dispacthUpLoadAction(Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            action = CommonUtils.nullToString(action);
            // Only intents carrying upload_file_path are handled as uploads; any other intent
            // leaves this method here.
            if (bundle == null || !bundle.containsKey("upload_file_path"))
                return;
            String sdCardfilePath = bundle.getString("upload_file_path");
            String fileUrl = bundle.getString("upload_file_webUrl");
            if (action.equals("upload_finish_action")) {
                if (upLoadFileListener != null) {
                    upLoadFileListener.onUpLoadSuccess(sdCardfilePath, fileUrl);
                }
            } else if (action.equals("upload_start_action")) {
                if (upLoadFileListener != null) {
                    upLoadFileListener.onUpLoadStart(sdCardfilePath);
                }
            } else if (action.equals("upload_error_action")) {
                if (upLoadFileListener != null) {
                    upLoadFileListener.onUpLoadFailure(sdCardfilePath);
                }
            } else if (action.equals("upload_loading_action")) {
                // 判断数据是否合法
                if (bundle != null && bundle.containsKey("upload_progress")
                        && upLoadFileListener != null
                        && bundle.containsKey("upload_file_size")
                        && bundle.containsKey("upload_current_file_size")) {
                    // A progress broadcast is used only when upload_progress, upload_file_size and
                    // upload_current_file_size are all present and a listener is set; otherwise it
                    // is dropped.
                    long fileSize = bundle.getLong("upload_file_size");
                    long fileCurrentSize = bundle
                            .getLong("upload_current_file_size");
                    upLoadFileListener.onUpLoadLoading(sdCardfilePath,
                            fileSize, fileCurrentSize);
                }
            }
        }

        /**
         * 下载文件处理
         *
         * @param intent
         */
        private void dispacthDownLoadAction(Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            action = CommonUtils.nullToString(action);
            // Only intents carrying download_url are handled as downloads, so the later null and
            // key checks always pass.
            if (bundle == null || !bundle.containsKey("download_url"))
                return;
            String url = "";
            if (bundle != null && bundle.containsKey("download_url")) {
                url = bundle.getString("download_url");
            }
            if (action.equals("download_stop_action")) {
                if (downLoadFileListener != null) {
                    downLoadFileListener.onDownLoadStop(url);
                }
            } else if (action.equals("download_start_action")) {
                if (downLoadFileListener != null) {
                    downLoadFileListener.onDownLoadStart(url);
                }
            } else if (action.equals("download_finish_action")) {
                if (downLoadFileListener != null) {
                    downLoadFileListener.onDownLoadFinish(url);
                }
            } else if (action.equals("download_error_action")) {
                if (downLoadFileListener != null) {
                    downLoadFileListener.onDownLoadFailure(url, "下载失败");
                }
            } else if (action.equals("download_scuess_action")) {
                if (downLoadFileListener != null) {
                    downLoadFileListener.onDownLoadSuccess(url);
                }
            } else if (action.equals("download_loading_action")) {
                // 判断数据是否合法
                if (bundle != null && bundle.containsKey("download_file_size")
                        && bundle.containsKey("download_file_current_size")
                        && bundle.containsKey("download_file_speed")) {
                    // All three of size, current size and speed must be present, or the progress
                    // broadcast is dropped.
                    long fileSize = bundle.getLong("download_file_size");
                    long fileCurrentSize = bundle
                            .getLong("download_file_current_size");
                    long speed = bundle.getLong("download_file_speed");
                    if (downLoadFileListener != null) {
                        downLoadFileListener.onDownLoadLoading(url, fileSize,
                                fileCurrentSize, speed);
                    }
                }
            }
        }
    }

    // 用户账号变化广播
    public class AccountChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction is not null-checked, which relies on the filter only admitting the two
            // account actions.
            if (intent.getAction().equals(
                    "UpdateUserInformationAction")) {
                if (mOnUserInfoListener != null)
                    mOnUserInfoListener.onChangeUserInfo();
            } else if (intent.getAction().equals(
                    "SwitchAccountAction")) {
                if (mOnUserInfoListener != null)
                    mOnUserInfoListener.onSwitchAccount();
            }
        }
    }
}
