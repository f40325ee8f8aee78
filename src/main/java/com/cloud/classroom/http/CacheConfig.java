/*
 * Holds the directory for cache files: the app's internal files directory plus "cache/".
 * initCacheConfig must run before CacheManager is used, or getCachePath returns null.
 */
package com.cloud.classroom.http;

import android.content.Context;

import java.io.File;

/**
 * 类功能说明：缓存配置文件
 */
public final class CacheConfig {
    private static String cachePath = null;

    public static void initCacheConfig(Context context) {
        cachePath = context.getFilesDir().getPath() + File.separator + "cache" +
                File.separator;
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }

    }

    public static String getCachePath() {
        return cachePath;
    }
}
