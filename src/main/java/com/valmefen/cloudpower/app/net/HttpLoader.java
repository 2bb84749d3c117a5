package com.valmefen.cloudpower.app.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.utils.VolleyUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * GET 请求，回复用 Gson 解析成继承 JSONObject 的 bean 后回调
 */
public class HttpLoader {

    public interface ResponseListener {
        void onGetResponseSuccess(int requestCode, JSONObject bean);

        void onGetResponseError(int requestCode, VolleyError e);
    }

    public static Request<?> get(String url, Map<String, String> params, Class<?> beanClass,
                                 int requestCode, ResponseListener listener) {
        return get(url, params, beanClass, requestCode, listener, false);
    }

    /**
     * @param shouldCache 是否让 Volley 缓存这个回复
     */
    public static Request<?> get(String url, Map<String, String> params, final Class<?> beanClass,
                                 final int requestCode, final ResponseListener listener, boolean shouldCache) {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
            }
        }
        StringRequest request = new StringRequest(Request.Method.GET, fullUrl.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onGetResponseSuccess(requestCode, (JSONObject) new Gson().fromJson(response, beanClass));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onGetResponseError(requestCode, error);
            }
        });
        request.setShouldCache(shouldCache);
        VolleyUtil.getRequestQueue(MyApplication.getContextObject()).add(request);
        return request;
    }

    public static void cancelRequest(Object tag) {
        VolleyUtil.getRequestQueue(MyApplication.getContextObject()).cancelAll(tag);
    }
}
