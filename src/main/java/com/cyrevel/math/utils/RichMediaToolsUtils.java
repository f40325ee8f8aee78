/*
 * Launches the system camera to write a photo into a file and passes that file's path to a
 * listener once the result comes back. cameraTakePhoto builds a path under the cache folder, and
 * takephoto starts the capture activity with request code 43. The hosting activity must forward
 * its onActivityResult here so that the stored photoPath reaches the listener set through
 * setOnTakePhotoListener. The context must be an Activity, because it is cast for
 * startActivityForResult.
 */
package com.cyrevel.math.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.courseware.application.XDDApplication;

import java.io.File;
import java.util.ArrayList;

public class RichMediaToolsUtils {
    private final int TakePhoto = 43;
    /**
     * Only cameraTakePhoto sets this, so after a direct takephoto call the listener receives the
     * previous path, or "".
     */
    private String photoPath = "";
    private Context mContext;
    private OnTakePhotoListener mOnTakePhotoListener;

    public RichMediaToolsUtils(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void cameraTakePhoto() {
        photoPath = XDDApplication.getInstance().getSdFileManager().getCachePath()
                + File.separator + CommonUtils.getBitmapFilePath();
        takephoto(photoPath);
    }

    public void takephoto(String filePath) {
        // Capture starts only when external storage is mounted; otherwise nothing happens and no
        // callback follows.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File out = new File(filePath);
                Uri uri = Uri.fromFile(out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                ((Activity) mContext).startActivityForResult(intent, TakePhoto);

            } catch (Exception e) {
                // Failures, including a context that is not an Activity, are only printed.
                e.printStackTrace();

            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture produces no callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TakePhoto:
                if (mOnTakePhotoListener != null) {
                    mOnTakePhotoListener.onPhotoPath(photoPath);
                }
                break;
        }

    }

    public void setOnTakePhotoListener(OnTakePhotoListener onTakePhotoListener) {
        mOnTakePhotoListener = onTakePhotoListener;
    }

    public interface OnGetPhotoListener {
        public void onPhoto(ArrayList<String> pics);

    }

    public interface OnTakePhotoListener {
        public void onPhotoPath(String photoPath);
    }
}
