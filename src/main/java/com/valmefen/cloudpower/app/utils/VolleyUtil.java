/*
 * Keeps one Volley request queue for the app, built on an HTTP stack that sends every http or
 * https request to StringUrl.baseUrl and adds the saved session cookie. The stack calls rewriteUrl
 * for each request and reads the cookie again for each connection, so the queue itself never has
 * to be rebuilt after a login.
 */
package com.valmefen.cloudpower.app.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.valmefen.cloudpower.app.contants.StringUrl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 全局唯一的请求队列：每个请求都发往 StringUrl.baseUrl 指定的服务器，并带上登录时保存的会话 Cookie
 */
public class VolleyUtil {

    private static RequestQueue requestQueue;
    private static Context appContext;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        final Context app = context.getApplicationContext();
        // The queue is reused while the application context stays the same; a different one
        // replaces both fields and builds a new queue.
        if (requestQueue == null || appContext != app) {
            appContext = app;
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return VolleyUtil.rewriteUrl(originalUrl);
                }
            }) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    // Read on every connection rather than once, so a cookie saved after the queue
                    // was built is still sent.
                    String cookie = (String) SPUtils.get(app, "cookie", "");
                    if (cookie.length() > 0) {
                        // Only the part before the first semicolon is sent; a stored value like
                        // "sid=abc; Path=/" goes out as "sid=abc".
                        connection.setRequestProperty("Cookie", cookie.split(";")[0]);
                    }
                    return connection;
                }
            };
            requestQueue = Volley.newRequestQueue(app, stack);
        }
        return requestQueue;
    }

    /**
     * 把 http(s) 地址的协议和主机（含端口）换成 StringUrl.baseUrl 的；其他地址（如 content://）不变
     */
    public static String rewriteUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("//") + 2);
        String path = hostEnd < 0 ? "" : url.substring(hostEnd + 1);
        StringBuilder encoded = new StringBuilder(StringUrl.baseUrl);
        for (char c : path.toCharArray()) {
            if (c < 0x80) {
                encoded.append(c);
            } else {
                // non-ASCII characters are sent UTF-8 percent-encoded, as Android's HTTP stack does
                for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    encoded.append(String.format("%%%02X", b & 0xFF));
                }
            }
        }
        return encoded.toString();
    }
}
