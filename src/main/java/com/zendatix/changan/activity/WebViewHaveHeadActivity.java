/*
 * Hosts a titled in-app browser that loads the URL passed in the intent, rewrites it according to
 * substring rules, and lets the page be shared to WeChat chats or the timeline. onCreate binds the
 * views before configuring the WebView, because initWebView reads webView and the title views.
 * Titles reported by the page feed titleHistory, which drives the header text, the close link and
 * back navigation. Page scripts reach the activity through the bridge registered as "czb", which
 * can replace the single extra header sent on later navigations or open navigation in an installed
 * map app. Share data (title, URL, thumbnail, scene) is kept in fields and read when a share
 * option is tapped.
 */
package com.zendatix.changan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.DeviceUtils;
import com.zendatix.changan.util.ImageUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.util.SignUtils;
import com.zendatix.changan.util.ToastUtils;
import com.zendatix.changan.util.map.MapAppHelper;
import com.zendatix.changan.models.UserModel;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带有头部的webView
 *
 * 添加分享功能
 */
public class WebViewHaveHeadActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageButton backButton;
    private TextView titleView, closeView;
    /**
     * Stack of page titles, newest last, with consecutive repeats folded into one entry; it
     * becomes null once the activity exits through goBack or onBackPressed.
     */
    private List<String> titleHistory;
    /**
     * Headers for the first load only; later navigations send extraHeaderKey and extraHeaderValue
     * instead.
     */
    private Map<String, String> extraHeaders;
    /**
     * Set from the isChargePage extra and read only by buildUrl, which then appends a channelId
     * parameter.
     */
    private boolean chargePage = false;

    private ImageButton shareButton;
    private Dialog shareDialog;

    private String linkUrl;  //待加载的网页

    /**
     * Single header sent with every in-page navigation while both parts are non-empty; it starts
     * as Referer set to the intent URL and can be replaced by page script.
     */
    private String extraHeaderKey;
    private String extraHeaderValue;

    private String shareTitle;
    private String shareDescription;
    private String imageUrl;
    /**
     * Null until loadThumbnail or shareToWeChat sets it; the download path writes it from a
     * background thread.
     */
    private Bitmap thumbnail = null;
    /**
     * Copied from the intent URL before any parameters are appended, so shares carry the plain
     * link.
     */
    private String shareUrl;

    private IWXAPI wxApi;

    /**
     * Exposed to page JavaScript under the name "czb"; its methods are called on a WebView
     * background thread, not the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void setExtraInfoHead(String key, String value) {
            Log.d("WebViewHaveHeadActivity", "key = " + key + ", value = " + value);
            // Takes effect on the next link the page follows, through shouldOverrideUrlLoading;
            // the first load has already used extraHeaders.
            extraHeaderKey = key;
            extraHeaderValue = value;
        }

        @JavascriptInterface
        public void startNavigate(String startLat, String startLng, String endLat, String endLng) {
            Log.d("WebViewHaveHeadActivity", "startLat = " + startLat + ", startLng = " + startLng + ", endLat = " + endLat + ", endLng = " + endLng);
            // 依次优先使用百度地图、高德地图、腾讯地图导航
            if (MapAppHelper.isInstalled(WebViewHaveHeadActivity.this, "com.baidu.BaiduMap")
                    || MapAppHelper.isInstalled(WebViewHaveHeadActivity.this, "com.autonavi.minimap")
                    || MapAppHelper.isInstalled(WebViewHaveHeadActivity.this, "com.tencent.map")) {

                if (MapAppHelper.isInstalled(WebViewHaveHeadActivity.this, "com.baidu.BaiduMap")) {
                    MapAppHelper.openBaiduNavi(WebViewHaveHeadActivity.this, endLat, endLng);
                } else if (MapAppHelper.isInstalled(WebViewHaveHeadActivity.this, "com.autonavi.minimap")) {
                    MapAppHelper.openGaodeNavi(WebViewHaveHeadActivity.this, endLat, endLng);
                } else if (MapAppHelper.isInstalled(WebViewHaveHeadActivity.this, "com.tencent.map")) {
                    MapAppHelper.openTencentNavi(WebViewHaveHeadActivity.this, startLat, startLng, endLat, endLng);
                }
            } else {
                ToastUtils.show(WebViewHaveHeadActivity.this, "请先安装导航软件");
            }
        }
    }

    /**
     * Set by the share dialog buttons right before shareToWeChat reads it; defaults to a chat
     * session.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;

    /**
     * With no image URL, the bundled icon is decoded at once. Otherwise the download runs on a new
     * thread and thumbnail stays null until it finishes, so a share tapped before then falls back
     * to the default icon in shareToWeChat.
     */
    private void loadThumbnail() {
        if (CommonUtils.isEmpty(imageUrl)) {  //默认显示这张缩略图
            thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.push_icon_5);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    thumbnail = ImageUtils.getBitmap(imageUrl);
                }
            }).start();
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        linkUrl = getIntent().getStringExtra("linkUrl");
        // Taken before linkUrl is rewritten below, so the shared link has no appId, uuid or
        // signature.
        shareUrl = linkUrl;
        chargePage = getIntent().getBooleanExtra("isChargePage", false);

        extraHeaders = new HashMap<>();
        // Referer is the unmodified intent URL, even when linkUrl is rewritten below.
        extraHeaders.put("Referer", this.linkUrl);

        extraHeaderKey = "Referer";
        extraHeaderValue = linkUrl;

        // Rules are tested in order and the first substring match wins: a URL containing both
        // "czb365" and "alipay" gets the app id appended rather than being left unchanged. A URL
        // matching no rule gets appId, uuid and signature query parameters from buildUrl.
        if (CommonUtils.isEmpty(linkUrl)) {
            linkUrl = "http://www.webportal.example/";
        } else {
            if (isUBICarServiceURL(linkUrl)) {
                // The app id is appended directly, with no separator or parameter name.
                linkUrl = linkUrl + UserModel.getInstance().getmAppId();
                Log.e("WebViewHaveHeadActivity", "webUrl = " + linkUrl);

                String ua = webView.getSettings().getUserAgentString(); //获取到当前AndroidWebView的ua
                Log.d("WebViewHaveHeadActivity", "ua = " + ua);
                // Adds the extra user-agent marker only for these pages; later loads in this
                // WebView keep it.
                webView.getSettings().setUserAgentString(ua + ";" + "PJKJAndroid");
                Log.d("WebViewHaveHeadActivity", "UserAgent = " + webView.getSettings().getUserAgentString());
            } else if (isInsuranceURL(linkUrl) || isAlipayURL(linkUrl)) {
                // 保持原地址
            } else if (isFengxianURL(linkUrl)) {
                linkUrl = linkUrl + UserModel.getInstance().getmAppId();
            } else {
                linkUrl = buildUrl(linkUrl);
            }
        }


        Log.e("WebViewHaveHeadActivity", "webUrl = " + linkUrl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置缓存模式

        // Private app directory, used as the geolocation database path set below.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();// 设置定位的数据库路径
        webSettings.setDefaultTextEncodingName("utf-8");

        // The cache is wiped each time this activity sets up its WebView, so LOAD_DEFAULT only
        // reuses entries fetched after this point.
        webView.clearCache(true);
        webSettings.setGeolocationDatabasePath(dir);
        // Registered before loadUrl so the first page already sees the bridge.
        webView.addJavascriptInterface(new JsBridge(), "czb");
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, true);
            }
        };
        webView.setWebChromeClient(wvcc);
        webView.loadUrl(linkUrl, extraHeaders);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show(WebViewHaveHeadActivity.this, "未找到拨号应用");
                    }
                    return true;
                } else if (url.startsWith("alipays://") || url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtils.show(WebViewHaveHeadActivity.this, url.startsWith("alipays://") ? "请先安装支付宝" : "请先安装微信");
                        return true;
                    }
                    return true;
                } else if (!TextUtils.isEmpty(extraHeaderKey) && !TextUtils.isEmpty(extraHeaderValue)) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put(extraHeaderKey, extraHeaderValue);
                    webView.loadUrl(url, extraHeaders);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Asks the user for each origin; the callback is invoked with retain set to false,
                // so the choice is not remembered and the prompt returns next time.
                showErrorDialog("", origin + " 请求获取您的位置", "允许", "拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                });
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
                // The latest page title also becomes the share title.
                shareTitle = title;
                // titleHistory is null after the activity has exited, so late title callbacks then
                // only update the header text.
                if (titleHistory != null) {
                    // Example: visiting A then B gives [A, B]; pressing back removes B, and when A
                    // reports its title again it matches the last entry and is not added a second
                    // time.
                    if (titleHistory.isEmpty() || !title.equals(titleHistory.get(titleHistory.size() - 1))) {
                        titleHistory.add(title); // going back reports the page's title again
                    }
                    // The close link shows only when there is more than one title, meaning an
                    // earlier page exists.
                    if (titleHistory.size() > 1) {
                        closeView.setVisibility(View.VISIBLE);
                    } else {
                        closeView.setVisibility(View.GONE);
                    }
                }
            }


        });
    }

    /**
     * Must run before initWebView, which uses webView, titleView and closeView.
     */
    private void initViews() {
        titleHistory = new ArrayList<>();
        webView = (WebView) findViewById(R.id.webView);
        titleView = (TextView) findViewById(R.id.titleView);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        closeView = (TextView) findViewById(R.id.closeView);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
    }

    /**
     * Pops the current title and shows the previous one without waiting for the page to report it;
     * with one title or none left, the list is kept as is. When the WebView has no history,
     * destroys it, finishes, and drops titleHistory so later callbacks skip it.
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
                // Closes straight away, whatever the in-page history.
                webView.destroy();
                finish();
                break;
            //分享
            case R.id.shareButton:
                // Starts the thumbnail fetch on the first share; the dialog opens without waiting
                // for it.
                if (this.thumbnail == null) {
                    loadThumbnail();
                }
                showShareDialog();
                break;
            case R.id.wxFriendShare:
                // scene must be set before shareToWeChat, which reads it; the timeline case below
                // works the same way.
                scene = SendMessageToWX.Req.WXSceneSession;
                shareToWeChat();
                dismissShareDialog();
                break;
            case R.id.wxFriendGroup:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                shareToWeChat();
                dismissShareDialog();
                break;
            case R.id.cancelShare:
                dismissShareDialog();
                break;
            case R.id.ll_share_Rootview:
                dismissShareDialog();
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


    private String buildUrl(String url) {
        String appId = String.valueOf(UserModel.getInstance().getmAppId());
        //channelId：ca_加渠道号
        String uuid = AppConfig.uuid;
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceUtils.getUuid();
        }
        String signature = generateSignature(appId);
        String encryptUrl;
        if (url.contains("?")) {
            encryptUrl = url + "&appId=" + appId + "&uuid=" + uuid + "&signature=" + signature;
        } else {
            encryptUrl = url + "?appId=" + appId + "&uuid=" + uuid + "&signature=" + signature;
        }
        // Charge pages also get the fixed channel value ca_9999, placed after the other
        // parameters.
        if (chargePage) {
            encryptUrl += "&channelId=" + "ca_9999";
        }
        return encryptUrl;
    }

    private boolean isFengxianURL(String url) {
        return url.contains("rain_insurance");
    }

    private boolean isUBICarServiceURL(String url) {
        return url.contains("czb365");
    }

    private boolean isInsuranceURL(String url) {
        return url.contains("1an");
    }

    private boolean isAlipayURL(String url) {
        return url.contains("alipay");
    }

    /**
     * Builds the signing input from appId and the device uuid. Keys are sorted (appId before
     * uuid); string values lose their spaces and are URL-encoded, and booleans become True or
     * False. The values are joined with no separators and signed by SignUtils with the user's
     * secret key. If any step throws, the literal "signature" is returned.
     */
    public String generateSignature(String appId) {
        String signature = "signature";
        try {
            JSONObject json = new JSONObject();
            json.put("appId", appId);
            json.put("uuid", DeviceUtils.getUuid());
            Iterator<String> iter = json.keys();
            ArrayList<String> keys = new ArrayList<>();
            while (iter.hasNext()) {
                String key = iter.next();
                keys.add(key);
            }

            Collections.sort(keys);
            String encryptString = "";
            for (String key : keys) {
                Object entry = json.get(key);
                if (entry instanceof String) {
                    String value = (String) entry;
                    // Converts a "/Date(ms)/" value: for "/Date(1500000000000)/", substring(6,
                    // length - 2) leaves "1500000000000", which is then formatted as
                    // yyyyMMddHHmmss in the device's default time zone.
                    if (value.contains("/Date(")) {
                        String milliseconds = value.substring(6, value.length() - 2);
                        value = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(Long.parseLong(milliseconds)));
                    }

                    LogUtils.d("encryptString noEncode", value);
                    entry = URLEncoder.encode(value.replaceAll(" ", ""), "UTF-8");
                } else if (entry instanceof Boolean) {
                    entry = (Boolean) entry ? "True" : "False";
                }
                encryptString += entry;
            }

            signature = SignUtils.sign(encryptString,UserModel.getInstance().getSecretKey());
        } catch (Exception e) {
        }

        return signature;
    }

    /**
     * ************************************ 微信分享 *****************************************
     */
    /**
     * 分享到微信
     */
    private void shareToWeChat() {
        //初始化WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // Shares the plain intent URL, not the rewritten linkUrl.
        webpage.webpageUrl = shareUrl;

//用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象，填写标题、描述
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title is the latest one the page reported through onReceivedTitle.
        msg.title = shareTitle;
        msg.description = shareDescription;
//没有缩略图时使用默认图片
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(this.getResources(), R.drawable.push_icon_5);
        }

        // The thumbnail is scaled to 150x150 before being converted to bytes for the message.
        Bitmap thumb = Bitmap.createScaledBitmap(thumbnail, 150, 150, true);
        msg.thumbData = ImageUtils.bitmapToByteArray(thumb, false);

//构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;//分享到聊天界面 WXSceneSession ，分享到朋友圈 WXSceneTimeline
//调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 隐藏分享的窗
     */
    public void dismissShareDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

    }

    /**
     * 显示分享的窗
     */
    public void showShareDialog() {
        // The dialog is built once and then reused; its buttons route back into onClick.
        if (shareDialog == null) {
            shareDialog = new Dialog(WebViewHaveHeadActivity.this, R.style.sharedialog);
            shareDialog.setCanceledOnTouchOutside(true);
            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.x = 120;
            params.y = 100;
            window.setAttributes(params);
            shareDialog.setContentView(R.layout.share_dialog);
            shareDialog.findViewById(R.id.wxFriendShare).setOnClickListener(this);
            shareDialog.findViewById(R.id.wxFriendGroup).setOnClickListener(this);
            shareDialog.findViewById(R.id.cancelShare).setOnClickListener(this);
            shareDialog.findViewById(R.id.ll_share_Rootview).setOnClickListener(this);
        }
        shareDialog.show();
    }
}
