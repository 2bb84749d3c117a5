/*
 * Volley HurlStack that passes every request URL through VolleyUtil.rewriteUrl before opening the
 * connection; the multipart body comes from the request, not from this stack.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import com.android.volley.toolbox.HurlStack;
import com.valmefen.cloudpower.app.utils.VolleyUtil;

/**
 * 发送 multipart 请求的 HttpStack：请求体由 MultiPartStringRequest 生成，地址指向 StringUrl.baseUrl 的服务器
 */
public class MultiPartStack extends HurlStack {

    public MultiPartStack() {
        super(new UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return VolleyUtil.rewriteUrl(originalUrl);
            }
        });
    }
}
