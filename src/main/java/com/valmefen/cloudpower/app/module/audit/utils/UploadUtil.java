/*
 * Uploads one file plus text fields as a multipart POST on a new background thread. The body is
 * built in memory by the app-level UploadUtil.multipart, and its size goes to initUpload. The body
 * is written in 4096-byte chunks, with a progress call after each. onUploadDone gets the status
 * code and reply text, or -1 and the error. A single shared instance holds one listener, so set it
 * before uploadFile; every callback runs on the upload thread, not the UI thread.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import com.valmefen.cloudpower.app.utils.VolleyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * 在子线程中以 multipart/form-data 上传一个文件，通过 OnUploadProcessListener 报告大小、进度和结果
 */
public class UploadUtil {

    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    private static final UploadUtil INSTANCE = new UploadUtil();
    /**
     * Whole seconds, truncated: an upload taking 2.9 s records 2.
     */
    private static int requestTime;// 上次上传所用的秒数
    /**
     * One listener for the shared instance; setting a new one also redirects callbacks from an
     * upload already running.
     */
    private OnUploadProcessListener listener;

    public static UploadUtil getInstance() {
        return INSTANCE;
    }

    public static int getRequestTime() {
        return requestTime;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the result arrives only through the listener.
     */
    public void uploadFile(final String filePath, final String fileKey, final String url, final Map<String, String> params) {
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                HttpURLConnection connection = null;
                try {
                    // The whole file is read into memory before sending, so a large file costs its
                    // full size in heap.
                    byte[] body = com.valmefen.cloudpower.app.utils.UploadUtil.multipart(params,
                            Collections.singletonMap(fileKey, new File(filePath)));
                    // initUpload gets the full body size, fields and boundaries included, not only
                    // the file size.
                    listener.initUpload(body.length);
                    // The URL is rewritten the same way Volley requests are.
                    connection = (HttpURLConnection) new URL(VolleyUtil.rewriteUrl(url)).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                            + com.valmefen.cloudpower.app.utils.UploadUtil.BOUNDARY);
                    try (OutputStream out = connection.getOutputStream()) {
                    // A 10000-byte body is written as 4096, 4096 and 1808 bytes and reports 4096,
                    // 8192 and 10000, so the last report equals the size given to initUpload.
                    for (int sent = 0; sent < body.length; sent += 4096) {
                        out.write(body, sent, Math.min(4096, body.length - sent));
                        listener.onUploadProcess(Math.min(sent + 4096, body.length));
                    }
                    }
                    // Reading the code completes the request and waits for the reply.
                    int code = connection.getResponseCode();
                    // Codes of 400 and above read the error stream, which may be null; the reply
                    // then stays empty.
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    String reply = "";
                    if (in != null) {
                        try {
                            // The reply is decoded as UTF-8 whatever the headers say.
                            reply = new String(in.readAllBytes(), "UTF-8");
                        } finally {
                            in.close();
                        }
                    }
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    listener.onUploadDone(code, reply);
                } catch (IOException e) {
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    // Any IOException, such as an unreadable file or a failed connection, is
                    // reported as code -1 with the exception text.
                    listener.onUploadDone(-1, e.toString());
                } finally {
                    if (connection != null) {
                        // Runs after both success and failure.
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
