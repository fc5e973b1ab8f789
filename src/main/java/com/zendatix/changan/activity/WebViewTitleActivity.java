/*
 * Shows the web page named by the "linkUrl" extra with JavaScript enabled, keeps link navigation
 * inside the WebView and puts each page's title in the title bar. Both the title-bar back button
 * and the system back key first step back through the WebView history and leave the page only when
 * no history is left.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.changan.R;

/**
 * 带标题栏的网页（协议、政策等），地址来自 "linkUrl"
 */
public class WebViewTitleActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_title);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes tapped links load in this WebView rather than in an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // This runs for each page loaded, so the title follows navigation inside the
                // WebView.
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                // Routing through onBackPressed gives the button the same history-first behaviour
                // as the system key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
