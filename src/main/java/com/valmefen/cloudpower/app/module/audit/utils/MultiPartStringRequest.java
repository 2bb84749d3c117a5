/*
 * Volley request that sends text fields and files as one multipart/form-data body and delivers the
 * reply as a string. Callers add fields and files before the request is queued. getBody then hands
 * both maps to UploadUtil.multipart, and the content type names the same UploadUtil.BOUNDARY so
 * the server can split the parts.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valmefen.cloudpower.app.utils.UploadUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 multipart/form-data 发送文字字段和文件的请求，回复为字符串
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final Response.Listener<String> listener;
    /**
     * Keyed by form field name, so adding the same name twice keeps only the last value; the same
     * holds for files. HashMap order does not follow insertion order, so the order of the parts is
     * not fixed.
     */
    private final Map<String, String> stringUploads = new HashMap<String, String>();
    private final Map<String, File> fileUploads = new HashMap<String, File>();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public void addStringUpload(String param, String content) {
        stringUploads.put(param, content);
    }

    @Override
    public Map<String, String> getStringUploads() {
        // Returns the live map, not a copy.
        return stringUploads;
    }

    @Override
    public void addFileUpload(String param, File file) {
        fileUploads.put(param, file);
    }

    @Override
    public Map<String, File> getFileUploads() {
        return fileUploads;
    }

    @Override
    public String getBodyContentType() {
        // Must name the same boundary that UploadUtil.multipart writes between the parts.
        return "multipart/form-data; boundary=" + UploadUtil.BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The body, files included, is built afresh each time Volley asks for it.
            return UploadUtil.multipart(getStringUploads(), getFileUploads());
        } catch (IOException e) {
            // An IOException while reading files becomes an AuthFailureError, the only checked
            // type getBody may throw, so the request fails as a Volley error.
            throw new AuthFailureError("multipart body: " + e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes using the charset named in the response headers, as HttpHeaderParser
            // resolves it.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default.
            parsed = new String(response.data);
        }
        // Cache metadata is taken from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on its delivery thread, the main thread by default.
        listener.onResponse(response);
    }
}
