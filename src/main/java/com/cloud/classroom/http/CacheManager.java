/*
 * Saves and loads response objects on disk, one serialized CacheRule file per request. The file
 * name is the uppercase MD5 hex of the URL followed by each param as key=value, plus ".pro", and
 * it sits in CacheConfig's cache directory. put wraps the object in a CacheRule and writes it. get
 * reads the file back and returns the data only when isExpire() reports true. Read, write and cast
 * failures are printed and treated as a miss.
 */
package com.cloud.classroom.http;

import com.cyrevel.math.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 类功能说明：页面缓存管理
 */
public final class CacheManager {
    /**
     * Overwrites any earlier file for the same URL and params. Write errors are only printed, so
     * the caller gets no signal.
     */
    public static void put(String url, HashMap<String, String> params, Object obj) {
        final String key = createKey(url, params);
        final String path = key + ".pro";
        CacheRule cacheRule = new CacheRule(obj);
        writeObject(cacheRule, path);

    }

    public static Object get(String url, HashMap<String, String> params) {
        final String key = createKey(url, params);
        final String path = key + ".pro";
        CacheRule cacheRule = null;
        try {
            cacheRule = (CacheRule) readObject(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.v("get :" + url + " " + key + " " + cacheRule);
        // Null covers a missing file, a read error and a cast failure alike.
        if (cacheRule == null) {
            return null;
        } else if (cacheRule.isExpire()) {
            return cacheRule.getData();
        }
        return null;
    }

    private static String createKey(String url, HashMap<String, String> params) {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.digest(url.getBytes("UTF-8"));
            StringBuilder paramStr = new StringBuilder(url);
            if (params != null && params.size() > 0) {
                Set<Map.Entry<String, String>> set = params.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Params are joined with no separator. For example, URL "a" with {id=5} hashes
                    // the string "aid=5".
                    paramStr.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
            byte[] tempArray = md.digest(paramStr.toString().getBytes("UTF-8"));
            StringBuffer keys = new StringBuffer();
            int i = 0;
            // Each byte becomes two hex digits, so MD5's 16 bytes give a 32-character key. For
            // example, 0x0F becomes "0f" and then "0F" after uppercasing.
            for (i = 0; i < tempArray.length; i++) {
                int number = tempArray[i] & 0xFF; // 加上0xFF才会变成正数
                String str = Integer.toHexString(number); // 转换为十六进制字符串
                if (str.length() == 1) {
                    keys.append("0").append(str); // f这种则变成0f
                } else {
                    keys.append(str);
                }
            }
            return keys.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If hashing throws, the uppercased URL alone, without params, is used as the key.
        return url.toUpperCase();
    }

    /**
     * 写入缓存文件
     * <p/>
     * 参数：@param obj
     * 参数：@param path
     */
    private static void writeObject(Object obj, String path) {
        // Try-with-resources closes the stream even when writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(CacheConfig.getCachePath() + path)))) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 功能：从缓存文件里获取对象
     * 参数：@param path
     * 参数：@return<p>
     */
    private static Object readObject(String path) {
        Object obj = null;
        try {
            LogUtil.v("获取缓存数据:path:" + path);
            File file = new File(CacheConfig.getCachePath() + path);
            // A missing file returns null without raising an exception.
            if (file.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    obj = in.readObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
