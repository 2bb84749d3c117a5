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
    private static int requestTime;// 上次上传所用的秒数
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

    public void uploadFile(final String filePath, final String fileKey, final String url, final Map<String, String> params) {
        new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    byte[] body = com.valmefen.cloudpower.app.utils.UploadUtil.multipart(params,
                            Collections.singletonMap(fileKey, new File(filePath)));
                    listener.initUpload(body.length);
                    HttpURLConnection connection = (HttpURLConnection) new URL(VolleyUtil.rewriteUrl(url)).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                            + com.valmefen.cloudpower.app.utils.UploadUtil.BOUNDARY);
                    OutputStream out = connection.getOutputStream();
                    for (int sent = 0; sent < body.length; sent += 4096) {
                        out.write(body, sent, Math.min(4096, body.length - sent));
                        listener.onUploadProcess(Math.min(sent + 4096, body.length));
                    }
                    out.close();
                    InputStream in = connection.getInputStream();
                    String reply = new String(in.readAllBytes(), "UTF-8");
                    in.close();
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    listener.onUploadDone(connection.getResponseCode(), reply);
                } catch (IOException e) {
                    requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
                    listener.onUploadDone(-1, e.toString());
                }
            }
        }.start();
    }
}
