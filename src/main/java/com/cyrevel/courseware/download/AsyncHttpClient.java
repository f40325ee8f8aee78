/*
 * Streams a URL into a file on a new thread. It writes to a ".tmp" copy beside the target and
 * renames it only after the whole body has arrived. download calls onStart at once; the worker
 * then runs transfer and always queues sendFinish after it. The handler therefore receives
 * progress, then success or failure, then finish. The finally block removes the temporary file on
 * every path that does not end in a rename.
 */
package com.cyrevel.courseware.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a FileHttpResponseHandler's file on a worker thread. The bytes go to a
 * ".tmp" file beside it, renamed to the final name when the transfer is complete.
 */
public class AsyncHttpClient {

    private static final int TIMEOUT_CONNECT = 30000;
    private static final int TIMEOUT_READ = 40000;
    /** Least time between two progress callbacks, in ms. */
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * onStart runs at once on the calling thread, so the caller sees the transfer started when
     * this returns; the other callbacks follow as the handler describes.
     */
    public void download(final String url, final FileHttpResponseHandler handler) {
        handler.onStart();
        new Thread(new Runnable() {
            public void run() {
                transfer(url, handler);
                handler.sendFinish();
            }
        }, "AsyncHttpClient").start();
    }

    private void transfer(String url, FileHttpResponseHandler handler) {
        File file = handler.getFile();
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECT);
            conn.setReadTimeout(TIMEOUT_READ);
            int code = conn.getResponseCode();
            // Any status outside 200–299 fails before a file is made.
            if (code / 100 != 2) {
                handler.sendFailure(new IOException("HTTP " + code), "服务器响应错误(" + code + ")");
                return;
            }
            // This is -1 when the server sends no length; then no progress is reported during the
            // loop and the size check is skipped.
            long total = conn.getContentLength();
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            long current = 0;
            long startTime = System.currentTimeMillis();
            long lastTime = startTime;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // An interrupt returns without success or failure, so the handler sees only
                // onFinish, and finally drops the partial file.
                if (handler.isInterrupt()) {
                    return;
                }
                out.write(buffer, 0, len);
                current += len;
                long now = System.currentTimeMillis();
                // Progress is throttled to one call per 100 ms and never sent for the last block;
                // the full count is reported after the rename instead.
                if (total > 0 && current < total && now - lastTime >= PROGRESS_INTERVAL) {
                    lastTime = now;
                    handler.sendProgress(total, current, speed(current, now - startTime));
                }
            }
            out.close();
            out = null;
            if (handler.isInterrupt()) {
                return;
            }
            if (total > 0 && current != total) {
                handler.sendFailure(new IOException("incomplete"), "文件下载不完整");
                return;
            }
            // An old file is deleted first so the rename does not meet an existing file.
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                handler.sendFailure(new IOException("rename " + tmp), "文件保存失败");
                return;
            }
            done = true;
            if (current > 0) {
                handler.sendProgress(current, current,
                        speed(current, System.currentTimeMillis() - startTime));
            }
            handler.sendSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendFailure(e, "网络异常,请稍后再试");
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            // done is true only after a successful rename, so every failure or interrupt deletes
            // the .tmp file.
            if (!done) {
                tmp.delete();
            }
        }
    }

    /** Kilobytes per second. */
    private static long speed(long bytes, long ms) {
        // Example: 2,097,152 bytes in 2000 ms gives 2,097,152,000 / 1024 / 2000 = 1024 KB/s; zero
        // elapsed time gives 0.
        return ms <= 0 ? 0 : bytes * 1000 / 1024 / ms;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
