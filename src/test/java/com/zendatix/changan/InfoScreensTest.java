/*
 * Tests the feedback form, the system message list, the points history and the two web screens
 * with a header under Robolectric, each against an in-process StubServer and a signed-in user.
 * Some tests seed server state directly, such as uploaded trips kept under the user's appId.
 * Others check what the server kept, such as feedback texts and messages. The web tests reach the
 * WebView's clients and its JavaScript object named czb through Robolectric's ShadowWebView,
 * calling the object's methods by reflection.
 */
package com.zendatix.changan;

import static com.zendatix.changan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zendatix.changan.activity.FeedbackActivity;
import com.zendatix.changan.activity.PointDetailActivity;
import com.zendatix.changan.activity.SystemMessageActivity;
import com.zendatix.changan.activity.UserSettingActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.activity.WebViewHaveHeadSIMActivity;
import com.zendatix.changan.util.DeviceUtils;
import com.zendatix.changan.util.SignUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;
import stub.server.StubState;

/** Feedback, system messages, points, and the web pages with a header (address, links, JS bridge, sharing, SIM page). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The page both header-screen tests open; it has no query, which the signed-address assertion
     * relies on.
     */
    private static final String PAGE = "https://api.telematics.example/ccag/modules/renewalTicket/apply.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800000001");

    /**
     * Both web screens read the address to load from the linkUrl extra.
     */
    private <T extends android.app.Activity> T page(Class<T> type, String link) {
        return TestSupport.launch(new Intent(app, type).putExtra("linkUrl", link));
    }

    private static ShadowWebView web(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    /**
     * Clicks submit without idling; callers either wait for the screen to finish or read the toast
     * that validation shows at once.
     */
    private FeedbackActivity sendFeedback(String text) {
        FeedbackActivity feedback = TestSupport.launch(new Intent(app, FeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText(text);
        feedback.findViewById(R.id.submitButton).performClick();
        return feedback;
    }

    @Test
    public void feedbackNeedsTextAndTheServerKeepsWhatWasSent() {
        FeedbackActivity empty = sendFeedback("");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Empty text is refused on the screen: a toast appears and the form stays open.
        assertFalse(empty.isFinishing());

        FeedbackActivity feedback = sendFeedback("导航页字太小, 看不清");
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // Only the second, non-empty text reached the server.
        assertEquals(Collections.singletonList("导航页字太小, 看不清"), user.feedback);
    }

    @Test
    public void systemMessagesListWhatTheServerWroteOnEarlierEvents() {
        // Sending feedback and saving a nickname each make the server add a system message, giving
        // two.
        TestSupport.waitFor(sendFeedback("希望增加油耗统计")::isFinishing);
        UserSettingActivity settings = TestSupport.launch(new Intent(app, UserSettingActivity.class));
        ((EditText) settings.findViewById(R.id.nick_name_edit)).setText("小李");
        settings.findViewById(R.id.save_nick_name_button).performClick();
        TestSupport.waitFor(() -> "小李".equals(user.nickName));

        SystemMessageActivity messages = TestSupport.launch(new Intent(app, SystemMessageActivity.class));
        ListView list = (ListView) messages.findViewById(R.id.message_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Rows run newest first, so row 0 is the later message, the one about the nickname change.
        assertEquals(user.messages.get(1).optString("message"), row(list, 0));
        assertEquals(user.messages.get(0).optString("message"), row(list, 1));
        assertTrue(row(list, 0).contains("小李"));
    }

    private static String row(ListView list, int i) {
        // Builds the row view afresh from the adapter instead of reading a laid-out child, so any
        // position can be read.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    /** A trip as the journey SDK uploads it, reduced to what points are made of: two fixes, metres apart northwards. */
    private void uploadedTrip(long startMs, double metres) throws Exception {
        // One degree of latitude spans about 111194.93 m on a sphere of radius 6371 km, so adding
        // metres divided by it moves the second fix that far north; the two fixes are ten minutes
        // (600000 ms) apart.
        JSONArray fixes = new JSONArray()
                .put(new JSONObject().put("lat", 29.56).put("lng", 106.55).put("time", startMs).put("pointType", 3))
                .put(new JSONObject().put("lat", 29.56 + metres / 111194.93).put("lng", 106.55).put("time", startMs + 600_000).put("pointType", 4));
        // Trips are kept per appId, and the list is created on the first upload.
        server.state.tripsByAppId.computeIfAbsent(user.appId, id -> new ArrayList<>()).add(new JSONObject().put("journey_data", fixes));
    }

    private static String points(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.integral_tv)).getText().toString();
    }

    @Test
    public void pointsShowTheTotalAndPagesOfTripRecordsTheFooterAndThePullReload() throws Exception {
        // Trips an hour apart, so their times put the records in a fixed order.
        long hour = 3600_000L, start = 1_780_000_000_000L;
        for (int i = 1; i <= 25; i++) {
            uploadedTrip(start + i * hour, i * 1000 + 400); // i km and a bit: i points
        }
        PointDetailActivity history = TestSupport.launch(new Intent(app, PointDetailActivity.class));
        ListView list = (ListView) history.findViewById(R.id.point_record_lv);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Trip i earns i points, so 25 trips total 1 + 2 + … + 25 = 325.
        assertEquals("325", text(history, R.id.points_tv));
        assertEquals(20 + 1, list.getAdapter().getCount()); // a full page and the footer
        // The newest trip, trip 25, heads the list.
        assertEquals("+25", points(list, 0));

        // Clicking the footer at position 20 loads the next page; with all 25 rows in, the footer
        // is gone.
        list.getAdapter().getView(20, null, list).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("+1", points(list, 24));

        // A 3600 m trip counts 4 points where 1400 m counted 1, so kilometres are rounded; the
        // total becomes 325 + 4 = 329.
        uploadedTrip(start + 30 * hour, 3600);
        // A pull reload starts again from the first page: 20 rows and the footer, with the new
        // trip on top.
        pullDown(history.findViewById(R.id.pull_refresh));
        TestSupport.waitFor(() -> "329".equals(text(history, R.id.points_tv)));
        assertEquals(20 + 1, list.getAdapter().getCount());
        assertEquals("+4", points(list, 0));
    }

    @Test
    public void aFailedPullReloadKeepsTheRowsShown() throws Exception {
        for (int i = 1; i <= 25; i++) {
            uploadedTrip(1_780_000_000_000L + i * 3600_000L, i * 1000 + 400);
        }
        PointDetailActivity history = TestSupport.launch(new Intent(app, PointDetailActivity.class));
        ListView list = (ListView) history.findViewById(R.id.point_record_lv);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Signing the same phone in on another device ends this session, so the reload is refused
        // with a toast.
        server.state.signIn(user.phone, "another-phone", ""); // the reload is refused: signed in elsewhere
        pullDown(history.findViewById(R.id.pull_refresh));
        TestSupport.waitFor(() -> "该账号已在其他设备登录，您需要重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused reload leaves the earlier first page in place.
        assertEquals(20 + 1, list.getAdapter().getCount());
        assertEquals("+25", points(list, 0));
    }

    private static void pullDown(View layout) {
        // All four events share one timestamp; only their y positions change.
        long now = android.os.SystemClock.uptimeMillis();
        // Down at y 10, moves to 60 and then 600, and up at 600: a 590-pixel drag downwards, which
        // the test relies on the layout taking as a pull.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 100, step[1], 0));
        }
    }

    @Test
    public void pageLoadsSignedForTheUserWithItsAddressAsReferer() {
        ShadowWebView web = web(page(WebViewHaveHeadActivity.class, PAGE));
        // The signature is SignUtils.sign over the appId followed by the device uuid, keyed with
        // the user's secret.
        String signature = SignUtils.sign(user.appId + DeviceUtils.getUuid(), user.secret);
        // PAGE has no query, so the parameters follow a ? in the order appId, uuid, signature.
        assertEquals(PAGE + "?appId=" + user.appId + "&uuid=" + DeviceUtils.getUuid() + "&signature=" + signature,
                web.getLastLoadedUrl());
        // The Referer header is the page address without the appended parameters.
        assertEquals(Collections.singletonMap("Referer", PAGE), web.getLastAdditionalHttpHeaders());
    }

    @Test
    public void telAndPayLinksGoToTheirAppsOtherLinksLoadInPlaceWithTheHeaderTheBridgeSet() throws Exception {
        WebViewHaveHeadActivity page = page(WebViewHaveHeadActivity.class, PAGE);
        WebView view = (WebView) page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A true return means the client handled the address itself, here by starting an activity
        // whose data is that address.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008886666"));
        assertEquals("tel:4008886666", shadowOf(page).getNextStartedActivity().getDataString());
        String pay = "weixin://wap/pay?prepayid=wx2016";
        assertTrue(client.shouldOverrideUrlLoading(view, pay));
        assertEquals(pay, shadowOf(page).getNextStartedActivity().getDataString());

        Object bridge = shadowOf(view).getJavascriptInterface("czb");
        // Through the bridge a page sets a header name and value; the next in-place load carries
        // that header alone, without the Referer.
        bridge.getClass().getMethod("setExtraInfoHead", String.class, String.class).invoke(bridge, "token", "t-1");
        String next = "https://api.telematics.example/ccag/modules/renewalTicket/list.html";
        // An ordinary https link also returns true, and the client loads it into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, next));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("token", "t-1"), shadowOf(view).getLastAdditionalHttpHeaders());
    }

    @Test
    public void bridgeNavigatesWithAnInstalledMapAppElseAsksForOne() throws Exception {
        WebViewHaveHeadActivity page = page(WebViewHaveHeadActivity.class, PAGE);
        Object bridge = web(page).getJavascriptInterface("czb");
        // startNavigate takes four coordinate strings; the last two become the destination in the
        // map app's intent.
        java.lang.reflect.Method navigate = bridge.getClass().getMethod("startNavigate", String.class, String.class, String.class, String.class);

        navigate.invoke(bridge, "29.56", "106.55", "29.60", "106.50");
        // With no map app installed, the bridge only shows a toast.
        assertEquals("请先安装导航软件", ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once the map package is installed, the same call starts navigation in it.
        shadowOf(app.getPackageManager()).installPackage(amap);
        navigate.invoke(bridge, "29.56", "106.55", "29.60", "106.50");
        Intent navi = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", navi.getPackage());
        assertTrue(navi.getDataString().contains("lat=29.60&lon=106.50"));
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        WebViewHaveHeadActivity page = page(WebViewHaveHeadActivity.class, PAGE);
        WebView view = (WebView) page.findViewById(R.id.webView);
        List<Boolean> answers = new ArrayList<>();
        // The answer waits on a dialog, so nothing reaches the callback until the user presses a
        // button.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://api.telematics.example", (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());
        // The negative button refuses, so the origin gets allow set to false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), answers);
    }

    @Test
    public void shareDialogSendsThePageToWeChat() throws Exception {
        WebViewHaveHeadActivity page = page(WebViewHaveHeadActivity.class, PAGE);
        WebView view = (WebView) page.findViewById(R.id.webView);
        // The received title becomes the shared message's title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "续保申请");
        // WeChat's package refuses before it reads the request (not installed): keep what is handed to it
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The private wxApi field is replaced with a proxy that records each sendReq request and
        // passes every call on to the original API object.
        Field api = WebViewHaveHeadActivity.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        IWXAPI weChat = (IWXAPI) api.get(page);
        api.set(page, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((SendMessageToWX.Req) args[0]);
            }
            return method.invoke(weChat, args);
        }));
        page.findViewById(R.id.shareButton).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Picking the friend share sends the request and closes the dialog.
        share.findViewById(R.id.wxFriendShare).performClick();
        assertFalse(share.isShowing());
        // the WeChat package's own account of the request: refused, as WeChat is not installed here
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq failed")));
        SendMessageToWX.Req req = sent.get(0);
        // checkArgs confirms that the request is complete enough to send, whatever the WeChat app
        // would have done with it.
        assertTrue(req.checkArgs());
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("续保申请", req.message.title);
    }

    @Test
    public void simPageLoadsAndGoesBackThroughItsHistoryBeforeClosing() {
        String shop = "https://mall.cu-sc.com/sim/realname.html";
        WebViewHaveHeadSIMActivity page = page(WebViewHaveHeadSIMActivity.class, shop);
        WebView view = (WebView) page.findViewById(R.id.webView);
        // The SIM page loads the link exactly as given, with no signing parameters appended.
        assertEquals(shop, shadowOf(view).getLastLoadedUrl());
        // Builds a two-entry history with a title for each entry.
        shadowOf(view).pushEntryToHistory(shop);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "实名认证");
        shadowOf(view).pushEntryToHistory(shop + "#upload"); // the user followed a link in the page
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "上传照片");
        TextView title = (TextView) page.findViewById(R.id.titleView);
        // With a page to go back to, the close button shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.closeView).getVisibility());

        // Back steps to the previous entry, restoring its title and hiding the close button while
        // the screen stays open; at the first entry the next back finishes the screen.
        page.findViewById(R.id.backButton).performClick();
        assertEquals("实名认证", title.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.closeView).getVisibility());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.backButton).performClick();
        assertTrue(page.isFinishing());
    }
}
