/*
 * Drives MainActivity and WelcomeActivity under Robolectric against a stub server, with a user
 * signed in through TestSupport for each test instance. Tests set fields on that user, such as
 * obdId, simStatus, car, nickName and openSdk, and then open the screen, because the screen reads
 * them from replies that arrive after launch. Asynchronous results are awaited with
 * TestSupport.waitFor on logs, dialogs, preferences or started intents. Started screens are popped
 * from Robolectric's started-activity queue, most recent first, so routes() reverses them to get
 * launch order.
 */
package com.zendatix.changan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirix.journey.utils.JourneyConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.zendatix.changan.activity.AppendMyCarActivity;
import com.zendatix.changan.activity.BaiduQueryPOIActivity;
import com.zendatix.changan.activity.DevicAactivationGuideActivity;
import com.zendatix.changan.activity.DevicSIMAttestationActivity;
import com.zendatix.changan.activity.MainActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.activity.WelcomeActivity;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.listeners.CentralService;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;
import stub.server.StubState;

/** MainActivity: tabs, what the user details route to on resume, the SIM check and the start-up jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit builds a new instance for each test method, so these initialisers give every test its
     * own server handle and signed-in user object to change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800000001");

    private MainActivity open() {
        return TestSupport.launch(new Intent(app, MainActivity.class));
    }

    /** The next screen the main screen opens, once the replies that open it are in. */
    private static Intent started(MainActivity main) {
        // Peeking first lets the wait end without using up the intent; the get that follows
        // removes it, so the next call sees the screen started before it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screens a new main screen opens by the time the SIM check's reply is in, oldest first. */
    private List<Intent> routes() {
        // Clears onSuccess entries left by an earlier routes() call; without this, replied() would
        // already be true and the queue would be drained before this launch's replies arrive.
        ShadowLog.reset();
        MainActivity main = open();
        // The SIM check reply is the last routing step awaited, so by then every screen this
        // launch opens has been started.
        TestSupport.waitFor(() -> replied("GetUniRegInfoRequest"));
        LinkedList<Intent> screens = new LinkedList<>();
        // Each get pops the most recent start, and addFirst puts it in front. For example, if the
        // car form and then the SIM check are started, the SIM check is popped first and the list
        // ends as [car form, SIM check].
        for (Intent screen; (screen = shadowOf(main).getNextStartedActivity()) != null; ) {
            screens.addFirst(screen);
        }
        return screens;
    }

    private static String screen(List<Intent> screens, int i) {
        return screens.get(i).getComponent().getClassName();
    }

    /** True once the request class logged that its reply was handled. */
    private static boolean replied(String request) {
        // Only an entry whose message is exactly onSuccess under the request's class-name tag
        // counts, so other log lines from that request do not end a wait.
        return ShadowLog.getLogsForTag(request).stream().anyMatch(item -> item.msg.equals("onSuccess"));
    }

    private static int icon(MainActivity main, int tab) {
        // Compares tabs by the drawable resource id that the ImageView's image was created from,
        // so the asserts can name R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(tab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * An obdId gives the user a bound device; the simStatus code chooses which branch of the SIM
     * check the reply takes.
     */
    private void boundDevice(String simStatus) {
        user.obdId = "862100000000001";
        user.simStatus = simStatus;
    }

    @Test
    public void tabsSwitchWithTheirIconsServiceFirstAndBackPopsFragmentsBeforeLeaving() {
        MainActivity main = open();
        ViewGroup content = (ViewGroup) main.findViewById(R.id.activity_main_content_fragment);
        assertEquals(R.drawable.menu_service_enabled, icon(main, R.id.activity_main_tab_two));
        assertEquals(R.drawable.menu_score_normal, icon(main, R.id.activity_main_tab_one));
        // The content frame holds four fragment containers; the service tab, at index 3, starts on
        // top and the first three are hidden.
        assertTrue(content.getChildAt(3).findViewById(R.id.query_poi_rl) != null); // service on top
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, content.getChildAt(i).getVisibility());
        }

        main.findViewById(R.id.activity_main_tab_one).performClick();
        // Runs the work the click posted to the main looper before the icons and visibility are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.menu_score_enabled, icon(main, R.id.activity_main_tab_one));
        assertEquals(R.drawable.menu_service_normal, icon(main, R.id.activity_main_tab_two));
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());
        for (int i = 1; i < 4; i++) {
            assertEquals(View.GONE, content.getChildAt(i).getVisibility());
        }

        // Pushes a blank fragment so the next back press has a back-stack entry to pop.
        main.showFragment(new Fragment(), true, false);
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press only pops that entry, so the stack is empty and the activity keeps
        // running.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
        // With the stack empty, back finishes the activity.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedScreenLeavesTheOpenScreensList() {
        // setup runs create, start and resume; recreate destroys that instance and builds a new
        // one, which must replace it in the static SDApplication.activities list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        controller.recreate();
        assertFalse(SDApplication.activities.contains(first));
        assertTrue(SDApplication.activities.contains(controller.get()));
    }

    @Test
    public void userDetailsKeepAPlusSignInTheNickname() {
        user.nickName = "Lee+1";
        open();
        // a reply still on its way from an earlier test may name the default user first
        TestSupport.waitFor(() -> UserModel.getInstance().getFirstName().startsWith("Lee"));
        // An exact match, so a nickname whose plus sign comes back as a space, or is dropped,
        // fails here.
        assertEquals("Lee+1", UserModel.getInstance().getFirstName());
    }

    @Test
    public void userDetailsRouteToTheCarFormTheGuideOrTheSimCheck() throws Exception {
        // no car form, no device: the activation guide
        assertEquals(DevicAactivationGuideActivity.class.getName(), started(open()).getComponent().getClassName());

        // no car form, a device: the car form for that device, then the SIM check
        boundDevice("0");
        List<Intent> screens = routes();
        assertEquals(2, screens.size());
        assertEquals(AppendMyCarActivity.class.getName(), screen(screens, 0));
        // The car form is told which device it is for through the obdId extra.
        assertEquals(user.obdId, screens.get(0).getStringExtra("obdId"));
        assertEquals(DevicSIMAttestationActivity.class.getName(), screen(screens, 1));

        // car form on file, a device: the SIM check, and the car form only while confirmation is needed
        user.car = new JSONObject().put("carNo", "渝A12345");
        screens = routes();
        assertEquals(1, screens.size());
        assertEquals(DevicSIMAttestationActivity.class.getName(), screen(screens, 0));
        // The flag is set on the UserModel singleton before the next launch, so the car form opens
        // again ahead of the SIM check.
        UserModel.getInstance().setmNeedConfirmationCarData(true);
        screens = routes();
        assertEquals(AppendMyCarActivity.class.getName(), screen(screens, 0));
        assertEquals(DevicSIMAttestationActivity.class.getName(), screen(screens, 1));
    }

    @Test
    public void simStatusOpensTheCheckForNoneOrRefusedIgnoresKnownAndWarnsOfOthers() throws Exception {
        user.car = new JSONObject().put("carNo", "渝A12345");
        boundDevice("3");
        List<Intent> screens = routes();
        assertEquals(DevicSIMAttestationActivity.class.getName(), screen(screens, 0));
        // The status code is passed on to the SIM check screen as the status extra.
        assertEquals("3", screens.get(0).getStringExtra("status"));

        // Code 2 starts no screen and shows no warning.
        user.simStatus = "2";
        assertTrue(routes().isEmpty());
        assertFalse(ShadowToast.showedToast("sim认证状态有异常"));
        // A code outside the handled ones starts no screen either, but it shows the warning toast.
        user.simStatus = "7";
        assertTrue(routes().isEmpty());
        assertTrue(ShadowToast.showedToast("sim认证状态有异常"));
    }

    @Test
    public void openSdkTurnsAutoRecordingOnWithTheGpsPromptAndOffWithout() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, start-up shows the prompt to turn on location.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开GPS定位，以便“行车助手”为您的驾驶打分。现在开启？", shadowOf(gps).getMessage());
        // The false default means the key must have been written true; the auto-recording
        // preference is switched on even while GPS is off.
        assertTrue(PreferenceUtils.getInstance().getBoolean("isautocheckjourney", false));

        user.openSdk = false;
        // Clears the first launch's dialog so the null check at the end only sees dialogs from the
        // second launch.
        ShadowAlertDialog.reset();
        open();
        // The true default keeps this wait from passing on a missing key; it ends only when
        // start-up writes false.
        TestSupport.waitFor(() -> !PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true));
        assertFalse(JourneyConfig.journeyConfigData.isAutoMode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startSetsPushAliasCrashUserIdAndStartsTheTripService() {
        // Seeds a distinct user id, so the assert below proves that start-up replaced it with the
        // app id.
        CrashReport.setUserId(app, "none");
        MainActivity main = open();
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());
        assertEquals("Set tag and alias success", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
        // The alias is built as the fixed prefix, then the user's appId, then a trailing
        // underscore.
        assertEquals("ca_9999_" + user.appId + "_", app.getSharedPreferences("jpush", 0).getString("alias", null));
        // the store CrashReport.getUserId reads (that getter answers "unknown" until initCrashReport)
        assertEquals("" + user.appId, com.tencent.bugly.proguard.aa.a(app).f());
        // The trip service is the first service the application starts.
        assertEquals(CentralService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.finish();
    }

    @Test
    public void pushAliasTimedOutIsTriedAgainAfterAMinute() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the alias call fails and logs its retry message.
        shadowOf(network).setActiveNetworkInfo(null);
        open();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("MainActivity").get(0).msg.contains("Try again after 60s"));

        shadowOf(network).setActiveNetworkInfo(online);
        // At 59 seconds the retry has not run, so the log still holds only the failure entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").size());
        // One more second reaches the 60-second delay, and the retry logs success as the second
        // entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Set tag and alias success", ShadowLog.getLogsForTag("MainActivity").get(1).msg);
    }

    @Test
    public void welcomeReportsItsPageToTheAnalyticsPackage() throws Exception {
        // Taken before launch, so the resume time checked below must come from this launch.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // the analytics agent's page tracker: page name -> when it was resumed
        Object tracker = field(MobclickAgent.getAgent(), MobclickAgent.getAgent().getClass(), "e");
        // The map is declared on the tracker's superclass, which is why field() is given the class
        // to search separately from the object.
        Map<?, ?> pages = (Map<?, ?>) field(tracker, tracker.getClass().getSuperclass(), "e");
        assertTrue((Long) pages.get(WelcomeActivity.class.getName()) >= before);
    }

    /**
     * getDeclaredField searches only the given class and not its parents, so callers pass the
     * class that declares the field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void serviceTabBannersOpenTheirLinksAndTheEntryOpensNearbySearch() throws Exception {
        MainActivity main = open();
        ViewGroup banners = (ViewGroup) main.findViewById(R.id.banner_layout);
        TestSupport.waitFor(() -> banners.getChildCount() > 0);
        // The expected title and link come from the same data file the stub server serves, so
        // changing that file does not break the test.
        JSONObject first = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/banners.json")), "UTF-8")).getJSONArray("bannerArray").getJSONObject(0);
        assertEquals(first.getString("title"), ((TextView) banners.getChildAt(0).findViewById(R.id.banner_title)).getText().toString());

        banners.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewHaveHeadActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(first.getString("linkUrl"), page.getStringExtra("linkUrl"));
        // Waits for the banner image to load, so the image request ends before the test does.
        TestSupport.waitFor(() -> ((ImageView) banners.getChildAt(0).findViewById(R.id.banner_image)).getDrawable() != null);

        // The nearby-search entry on the service tab opens the POI screen.
        main.findViewById(R.id.query_poi_rl).performClick();
        assertEquals(BaiduQueryPOIActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
