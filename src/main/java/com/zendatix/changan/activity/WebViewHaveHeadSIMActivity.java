/*
 * Runs a simpler titled browser that loads the intent's linkUrl, or a default portal address, with
 * JavaScript on and no URL rewriting, bridge or sharing. Page titles build titleHistory, which
 * sets the header text and decides whether the close link shows. The back button and the system
 * back key pop that list in step with the WebView's own history. onCreate binds the views before
 * initWebView, which uses them.
 */
package com.zendatix.changan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WebViewHaveHeadSIMActivity extends BaseActivity implements View.OnClickListener {


    private WebView webView;
    private ImageButton backButton;
    private TextView titleView, closeView;
    /**
     * Page titles, newest last, with consecutive repeats skipped; set to null when the activity
     * exits through goBack or onBackPressed.
     */
    private List<String> titleHistory;

    private String linkUrl;  //待加载的网页


    private void initWebView() {
        linkUrl = getIntent().getStringExtra("linkUrl");
        // A missing or empty extra falls back to the default portal address.
        if (CommonUtils.isEmpty(linkUrl)) {
            linkUrl = "http://www.webportal.example/";
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.loadUrl(linkUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
                // Example: A then B gives [A, B]; after back removes B, A's title arrives again,
                // matches the last entry and is not added again.
                if (titleHistory.isEmpty() || !title.equals(titleHistory.get(titleHistory.size() - 1))) {
                    titleHistory.add(title); // going back reports the page's title again
                }
                // The close link appears only when there is more than one title to step back
                // through.
                if (titleHistory != null && titleHistory.size() > 1) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        titleHistory = new ArrayList<>();
        webView = (WebView) findViewById(R.id.webView);
        titleView = (TextView) findViewById(R.id.titleView);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        closeView = (TextView) findViewById(R.id.closeView);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(this);
    }

    /**
     * Removes the current title and shows the previous one right away. When the WebView has no
     * history, it destroys the WebView, finishes, and drops the list.
     */
    void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (titleHistory != null && titleHistory.size() > 1) {
                titleHistory.remove(titleHistory.size() - 1);
                titleView.setText(titleHistory.get(titleHistory.size() - 1));
                if (titleHistory.size() > 1) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            }
        } else {
            webView.destroy();
            finish();
            if (titleHistory != null) {
                titleHistory.clear();
                titleHistory = null;
            }
        }
    }

    /**
     * Same steps as goBack, triggered by the system back key.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (titleHistory != null && titleHistory.size() > 1) {
                titleHistory.remove(titleHistory.size() - 1);
                titleView.setText(titleHistory.get(titleHistory.size() - 1));
                if (titleHistory.size() > 1) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            }
        } else {
            webView.destroy();
            finish();
            if (titleHistory != null) {
                titleHistory.clear();
                titleHistory = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                goBack();
                break;
            case R.id.closeView:
                // Finishes at once, whatever the in-page history.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_have_head);
        initViews();
        initWebView();
    }

}
