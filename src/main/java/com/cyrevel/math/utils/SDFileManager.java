/*
 * Holds fixed folder paths (root, download, cache) under the app's private data directory and
 * creates them. It also offers static helpers that empty a folder tree, create a single folder,
 * and read the size of external storage. createFolder makes the three folders only when
 * CommonUtils.getSDCardState() returns "0", and it creates the root before its children. The paths
 * are built once, from rootPath, when the instance is constructed.
 */
package com.cyrevel.math.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class SDFileManager {
    public static String rootPath = "/data/data/com.cyrevel.pad.schooladmission" + File.separator + "schooladMission";
    // 下载路径
    private String downLoadPath = rootPath + File.separator + "downLoad";
    // 缓存路径
    private String cachePath = rootPath + File.separator + "cache";

    public void createFolder() {
        if (CommonUtils.getSDCardState().equals("0")) {
            createSingleFolder(rootPath);
            createSingleFolder(downLoadPath);
            createSingleFolder(cachePath);
        }
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     * Recursively deletes files, but every directory stays in place, including folderPath itself.
     */
    public static void deleteFolder(String folderPath) {
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File childfile : files) {
                if (childfile.isDirectory()) {
                    deleteFolder(childfile.getAbsolutePath());
                } else {
                    childfile.delete();
                }
            }
        }
    }

    public static void createSingleFolder(String path) {
        File file = new File(path);
        // Skips an empty path, the literal text "null", and a path that already exists; mkdirs
        // also creates missing parent folders.
        if (!(TextUtils.isEmpty(path)) && !path.equals("null") && !file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Returns the size in bytes of the external storage root, or null when it is not mounted or
     * StatFs rejects the path, so callers must check for null.
     */
    public static SDCardInfo getSDCardInfo() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File pathFile = Environment.getExternalStorageDirectory();
            try {
                StatFs statfs = new StatFs(pathFile.getPath());

                // 获取SDCard上BLOCK总数
                long nTotalBlocks = statfs.getBlockCount();

                // 获取SDCard上每个block的SIZE
                long nBlocSize = statfs.getBlockSize();

                // 获取可供程序使用的Block的数量
                long nAvailaBlock = statfs.getAvailableBlocks();

                // 获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)
                long l = statfs.getFreeBlocks();

                SDCardInfo info = new SDCardInfo();
                // Bytes are blocks multiplied by block size; for example, 1000 blocks of 4096
                // bytes give 4,096,000.
                info.total = nTotalBlocks * nBlocSize;
                // free counts only the blocks available to apps, not the reserved ones.
                info.free = nAvailaBlock * nBlocSize;
                return info;
            } catch (IllegalArgumentException e) {
                LogUtil.v("log", e.toString());
            }
        }

        return null;
    }

    public static class SDCardInfo {
        public long total;
        public long free;
    }
}
