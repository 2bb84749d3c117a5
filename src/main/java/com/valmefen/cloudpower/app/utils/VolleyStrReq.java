/*
 * A Volley string request that always sends its own fixed Accept and Content-Type headers
 * declaring JSON in UTF-8; the method, the URL and both listeners pass straight to StringRequest.
 */
package com.valmefen.cloudpower.app.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 收发 JSON 的字符串请求
 */
public class VolleyStrReq extends StringRequest {

    public VolleyStrReq(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call and nothing from the superclass is kept, so only these
        // two headers go out.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json;charset=utf-8");
        return headers;
    }
}
