/*
 * Shows a web page in an in-app WebView, taking the title and URL from the launching intent's
 * "title" and "URL" extras. Back simply finishes.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

/**
 * 以 "title" 为标题显示 "URL" 指向的网页
 */
public class AboutOAActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_oa);
        ((TextView) findViewById(R.id.title_center_tv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_about);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(VolleyUtil.rewriteUrl(getIntent().getStringExtra("URL")));
    }
}
