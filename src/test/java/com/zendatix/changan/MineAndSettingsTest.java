/*
 * Robolectric tests drive the mine tab of MainActivity, UserSettingActivity and SettingActivity
 * against a stub server with one signed-in user, checking what each screen shows and which
 * activity each row starts. JUnit builds a new instance for each test, so the field initialisers
 * give each test its own stub server and user. The helpers open the mine tab and turn a click into
 * the Intent it started, read from Robolectric's queue of started activities. Tests clear that
 * queue, or read it right after each click, so an older Intent is never taken for the current one.
 */
package com.zendatix.changan;

import static com.zendatix.changan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvirix.journey.utils.JourneyConfig;
import com.zendatix.changan.activity.AboutUsActivity;
import com.zendatix.changan.activity.BindDeviceActivity;
import com.zendatix.changan.activity.FeedbackActivity;
import com.zendatix.changan.activity.MainActivity;
import com.zendatix.changan.activity.ModifyPasswordActivity;
import com.zendatix.changan.activity.MyCarActivity;
import com.zendatix.changan.activity.PointDetailActivity;
import com.zendatix.changan.activity.SettingActivity;
import com.zendatix.changan.activity.SystemMessageActivity;
import com.zendatix.changan.activity.UserSettingActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.activity.WebViewTitleActivity;
import com.zendatix.changan.activity.YinSiActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stub.server.StubServer;
import stub.server.StubState;

/** The mine tab, the user's own settings and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MineAndSettingsTest {

    /**
     * Stored as the stub user's portrait and expected back unchanged as the headURL extra of the
     * user-settings Intent.
     */
    private static final String AVATAR = "https://api.ubi-service.example/files/avatar.png";

    /**
     * These initialisers run for every test instance, so each test starts with its own stub server
     * and its own signed-in user.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800000001");

    /** The main screen, on the mine tab. */
    private ActivityController<MainActivity> mineTab() {
        // setup() runs create, start, resume and visible, so the tab views exist before the click.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.activity_main_tab_three).performClick();
        // Idling runs the work the tab click posted, so the mine tab's views are in place before
        // callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen the click opened. */
    private static Intent opens(android.app.Activity screen, int id) {
        // getNextStartedActivity pops the oldest Intent not yet read, or gives null when the click
        // started nothing; the garage row depends on that null.
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Dereferences the Intent directly, so use opens wherever a click may start nothing.
     */
    private static String opensClass(android.app.Activity screen, int id) {
        return opens(screen, id).getComponent().getClassName();
    }

    @Test
    public void mineTabShowsProfilePointsAndPlateAndEachRowOpensItsScreen() throws Exception {
        user.nickName = "老王";
        user.portrait = AVATAR;
        user.car = new JSONObject().put("carNo", "渝A12345").put("owner", "王五").put("vCode", "LS5A3ADE8JA000001").put("eCode", "E0001");
        MainActivity main = mineTab().get();
        TestSupport.waitFor(() -> text(main, R.id.fragment_mine_nick_name).equals("老王"));
        ImageView avatar = (ImageView) main.findViewById(R.id.fragment_mine_portrait_image);
        TestSupport.waitFor(() -> {
            Drawable shown = avatar.getDrawable();
            // The wait only ends once the default head drawable has been replaced, that is, once
            // the avatar has been loaded into the view.
            return shown != null && shadowOf(shown).getCreatedFromResId() != R.drawable.octopusbj_icon_head_nor;
        });
        // No trips are uploaded in this test, so the points read 0.
        assertEquals("0", text(main, R.id.fragment_mine_integral));
        TestSupport.waitFor(() -> text(main, R.id.tv_car_number).equals("渝A12345"));
        // Loading the tab may have queued Intents; clearing them means each opens call below reads
        // only the Intent its own click started.
        shadowOf(main).clearNextStartedActivities();

        assertEquals(BindDeviceActivity.class.getName(), opensClass(main, R.id.fragment_bind_device));
        assertEquals(SettingActivity.class.getName(), opensClass(main, R.id.fragment_person_setting));
        assertEquals(SystemMessageActivity.class.getName(), opensClass(main, R.id.fragment_mine_message_image));
        assertEquals(MyCarActivity.class.getName(), opensClass(main, R.id.fragment_my_car));
        assertEquals(PointDetailActivity.class.getName(), opensClass(main, R.id.fragment_point_detail));
        assertEquals(FeedbackActivity.class.getName(), opensClass(main, R.id.fragment_feedback));
        // The garage row starts no screen, so opens returns null.
        assertNull(opens(main, R.id.fragment_my_garage));
        Intent userSetting = opens(main, R.id.fragment_user_setting);
        assertEquals(UserSettingActivity.class.getName(), userSetting.getComponent().getClassName());
        // The avatar URL set on the stub user is passed to the settings screen as the headURL
        // extra.
        assertEquals(AVATAR, userSetting.getStringExtra("headURL"));
        Intent renewal = opens(main, R.id.renewal_application);
        assertEquals(WebViewHaveHeadActivity.class.getName(), renewal.getComponent().getClassName());
        assertEquals("https://api.telematics.example/ccag/modules/renewalTicket/apply.html", renewal.getStringExtra("linkUrl"));
    }

    @Test
    public void newNicknameIsSavedAndShowsOnTheMineTabAndPasswordRowOpensItsScreen() {
        ActivityController<MainActivity> main = mineTab();
        TestSupport.waitFor(() -> text(main.get(), R.id.fragment_mine_nick_name).equals(user.nickName));
        UserSettingActivity settings = TestSupport.launch(opens(main.get(), R.id.fragment_user_setting));
        EditText name = (EditText) settings.findViewById(R.id.nick_name_edit);
        assertEquals(user.nickName, name.getText().toString());

        // A single space is refused with the empty-nickname toast, so the check is not only for an
        // empty string.
        name.setText(" ");
        settings.findViewById(R.id.save_nick_name_button).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("小李");
        settings.findViewById(R.id.save_nick_name_button).performClick();
        TestSupport.waitFor(() -> "昵称已保存".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name reaches the stub server's user record, not only the screen.
        assertEquals("小李", user.nickName);

        // Pausing and resuming the main screen is what brings the new name onto the mine tab here.
        main.pause().resume();
        TestSupport.waitFor(() -> text(main.get(), R.id.fragment_mine_nick_name).equals("小李"));
        // The settings screen is still open after saving, and its password row still starts
        // ModifyPasswordActivity.
        assertEquals(ModifyPasswordActivity.class.getName(), opensClass(settings, R.id.modify_password_rl));
    }

    @Test
    public void autoRecordingSwitchAsksBeforeTurningOffAndTurnsOnAtOnce() {
        // The SDK flag is set before launch because the screen reads it while opening, as the
        // hidden-row test below shows.
        UserModel.getInstance().setOpen_SDK(true);
        SettingActivity settings = TestSupport.launch(new Intent(app, SettingActivity.class));
        ImageView toggle = (ImageView) settings.findViewById(R.id.auto_mode_iv);
        // With the SDK on, the switch starts in its on image.
        assertEquals(R.drawable.auto_mode_yes_btn, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我再想想", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves recording on: the key still reads true, as it does before anything has
        // been stored.
        assertTrue(PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true));

        toggle.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我要关闭", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores false, turns auto mode off in the journey config and swaps the switch
        // to its off image.
        assertFalse(PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true));
        assertFalse(JourneyConfig.journeyConfigData.isAutoMode);
        assertEquals(R.drawable.auto_mode_no_btn, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // Resetting forgets the earlier dialogs, so the null check below can only see one shown by
        // the next tap.
        ShadowAlertDialog.reset();
        toggle.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The default here is false, so the check passes only if true was stored: turning
        // recording on needs no confirmation.
        assertTrue(PreferenceUtils.getInstance().getBoolean("isautocheckjourney", false));
        assertTrue(JourneyConfig.journeyConfigData.isAutoMode);
    }

    @Test
    public void withoutTheSdkTheRecordingRowsAreHiddenAndRecordingOff() {
        UserModel.getInstance().setOpen_SDK(false);
        SettingActivity settings = TestSupport.launch(new Intent(app, SettingActivity.class));
        assertEquals(View.GONE, settings.findViewById(R.id.driving_switch_item_rl).getVisibility());
        // The default here is true, so the screen must have stored false itself when the SDK is
        // off.
        assertFalse(PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true));
    }

    @Test
    public void settingsRowsClearTheCacheAndOpenHelpAboutPrivacyAndBinding() throws Exception {
        SettingActivity settings = TestSupport.launch(new Intent(app, SettingActivity.class));
        File cached = new File(app.getExternalCacheDir(), "img/banner.png");
        // Creates img/banner.png under the external cache directory, so the clean row has a file
        // to delete.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        settings.findViewById(R.id.clean_item_rl).performClick();
        // The file is already gone when the click returns, before any looper idling.
        assertFalse(cached.exists());
        assertEquals("清理缓存中...", ShadowToast.getTextOfLatestToast());
        // The done toast comes from delayed work on the main looper, which four seconds of idling
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("清理完毕。", ShadowToast.getTextOfLatestToast());

        Intent help = opens(settings, R.id.help_item_rl);
        assertEquals(WebViewHaveHeadActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://api.example/api_ca/appdownload/modules/singlepage/help_android.html", help.getStringExtra("linkUrl"));
        assertEquals(BindDeviceActivity.class.getName(), opensClass(settings, R.id.bind_item_rl));
        AboutUsActivity about = TestSupport.launch(opens(settings, R.id.about_item_rl));
        // The About screen shows the app's version name, 1.0 here, and the privacy screen below
        // shows the same version.
        assertEquals("版本 1.0", text(about, R.id.version_text));

        YinSiActivity privacy = TestSupport.launch(opens(settings, R.id.privacy_item_rl));
        assertEquals("当前版本：1.0", text(privacy, R.id.yinsiText));
        String pages = "https://api.zendatix.com/privacy_agreement/dist/index.html?channelId=ca_9999&type=";
        int[] rows = {R.id.yinsiAgreement, R.id.yinsiPolicy, R.id.thirdList};
        // Each privacy row appends its own type to the same page: agreement 101, policy 100,
        // third-party list 102.
        int[] types = {101, 100, 102};
        for (int i = 0; i < rows.length; i++) {
            Intent page = opens(privacy, rows[i]);
            assertEquals(WebViewTitleActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages + types[i], page.getStringExtra("linkUrl"));
        }
    }
}
