// Stand-in for the outside xUtils library, written from this project's callers only.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data request with HttpURLConnection on a background thread and reports
 * to the callback on the main thread.
 */
public class HttpUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils, whose send returns a handler that can cancel the request, this stub returns
     * nothing and accepts only a String callback, so a started upload cannot be stopped.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each request gets a new thread here, whereas xUtils runs its requests on a shared thread
        // pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = execute(method, url, params, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final Exception e) {
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e
                                    : new HttpException(msg, e), msg);
                        }
                    });
                }
            }
        }, "HttpUtils-send").start();
    }

    private ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) throws IOException, HttpException {
        String boundary = "----HttpUtilsBoundary" + System.nanoTime();
        // Each part is a header (bytes) followed by its content: a File or the text bytes.
        List<byte[]> heads = new ArrayList<byte[]>();
        List<Object> bodies = new ArrayList<Object>();
        long length = 0;
        for (Object[] p : params.getBodyParams()) {
            String name = (String) p[0];
            Object value = p[1];
            if (value == null) {
                continue;
            }
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF);
            head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (value instanceof File) {
                File file = (File) value;
                head.append("; filename=\"").append(file.getName()).append('"').append(CRLF);
                head.append("Content-Type: application/octet-stream").append(CRLF);
                length += file.length();
                bodies.add(file);
            } else {
                head.append(CRLF).append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
                byte[] text = ((String) value).getBytes(UTF8);
                length += text.length;
                bodies.add(text);
            }
            head.append(CRLF);
            byte[] headBytes = head.toString().getBytes(UTF8);
            heads.add(headBytes);
            length += headBytes.length + 2;
        }
        byte[] tail = ("--" + boundary + "--" + CRLF).getBytes(UTF8);
        final long total = length + tail.length;

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            // The timeouts are fixed at fifteen seconds to connect and sixty to read, whereas
            // xUtils lets callers configure them.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            long written = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            for (int i = 0; i <= heads.size(); i++) {
                List<Object> chunks = new ArrayList<Object>();
                if (i < heads.size()) {
                    chunks.add(heads.get(i));
                    chunks.add(bodies.get(i));
                    chunks.add(CRLF.getBytes(UTF8));
                } else {
                    chunks.add(tail);
                }
                for (Object chunk : chunks) {
                    InputStream in = chunk instanceof File ? new FileInputStream((File) chunk)
                            : new ByteArrayInputStream((byte[]) chunk);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            written += n;
                            int percent = (int) (written * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final long current = written;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(total, current, true);
                                    }
                                });
                            }
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String msg = "HTTP " + code + " " + conn.getResponseMessage();
                throw new HttpException(msg, null);
            }
            return new ResponseInfo<String>(code, readAll(conn.getInputStream()));
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }
}
