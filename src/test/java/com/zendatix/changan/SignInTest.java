/*
 * Robolectric tests cover WelcomeActivity's update check, the privacy-terms dialog, SMS-code and
 * password sign-in on Login and PasswordLogin, password reset and change, sign-out and a
 * deep-linked page, all against a stub server created before each test. The helpers stage the
 * shared steps. openLogin marks the terms as accepted, and enterSentCode types the code the stub
 * server recorded. userWithPassword makes an account that is signed in on another device, and
 * passwordSignIn returns the Intent a password sign-in started, or null when an error dialog shows
 * instead. Results are checked on three sides: screens and dialogs, the session kept in UserModel
 * and preferences, and the stub server's user record and log.
 */
package com.zendatix.changan;

import static com.zendatix.changan.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatix.changan.activity.ForgetPasswordActivity;
import com.zendatix.changan.activity.Login;
import com.zendatix.changan.activity.MainActivity;
import com.zendatix.changan.activity.ModifyPasswordActivity;
import com.zendatix.changan.activity.PasswordLogin;
import com.zendatix.changan.activity.SettingActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.activity.WebViewTitleActivity;
import com.zendatix.changan.activity.WelcomeActivity;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.ui_elements.LoadingDialog;
import com.zendatix.changan.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;
import stub.server.StubState;

/** Issue 3: the update check, the privacy terms, SMS codes, signing in and out, passwords. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String PHONE = "13800138000";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /**
     * Reads the latest AlertDialog's message; callers wait until such a dialog exists before
     * calling it.
     */
    private static String errorMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Login as after the first run (privacy terms accepted before). */
    private Login openLogin(Intent intent) {
        // Storing isShow as true keeps the first-run terms dialog from showing, as
        // privacyTermsOnFirstRun shows.
        PreferenceUtils.getInstance().saveBoolean(true, "isShow");
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    /** Fills the phone, asks for a code and types the one the server sent. */
    private void enterSentCode(Login login) {
        type(login, R.id.phone_ed, PHONE);
        login.findViewById(R.id.button_verify_code).performClick();
        // The click only starts the request; waiting until the stub state holds a code makes sure
        // one was sent before it is typed.
        TestSupport.waitFor(() -> server.state.smsCode(PHONE) != null);
        type(login, R.id.code_edit, server.state.smsCode(PHONE));
    }

    private StubState.User userWithPassword(String password) {
        // Signing in as another device leaves this device without a session, while the server
        // record gets the password.
        StubState.User user = server.state.signIn(PHONE, "another-phone", "");
        user.password = password;
        return user;
    }

    /** Signs in on the password screen: the screen it opens, or null when it stays. */
    private Intent passwordSignIn(String password) {
        // Forgetting earlier dialogs means the wait below can only end on this attempt's error
        // dialog.
        ShadowAlertDialog.reset();
        PasswordLogin screen = Robolectric.buildActivity(PasswordLogin.class).setup().get();
        // The terms must be ticked first, or the screen refuses with a toast before any request is
        // made.
        screen.findViewById(R.id.agree).performClick();
        type(screen, R.id.phoneEditText, PHONE);
        type(screen, R.id.passwordEditText, password);
        screen.findViewById(R.id.btnLogin).performClick();
        // Either outcome ends the wait: success finishes the screen, failure shows an error
        // dialog.
        TestSupport.waitFor(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        // Null when no screen was started, as after a refused password.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void optionalUpdateOffersDialogAndNotAgainIsRemembered() throws Exception {
        PreferenceUtils.getInstance().saveBoolean(true, "isShow");
        // Version 1.1 with type 1 is the optional update.
        server.state.appVersion.put("versionNo", "1.1").put("versionType", "1");
        TestSupport.grantAll();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题，提升稳定性", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // btn_other is the do-not-ask-again choice: it closes the dialog and moves on to Login.
        dialog.findViewById(R.id.btn_other).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(TestSupport.next(welcome) instanceof Login);

        ShadowDialog.reset();
        // The second launch goes straight to Login with no dialog, so the choice was stored.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(TestSupport.next(again) instanceof Login);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateOffersOnlyTheUpgrade() throws Exception {
        // Type 2 is the forced update, and it is offered on MainActivity for a signed-in user.
        server.state.appVersion.put("versionNo", "2.0").put("versionType", "2");
        TestSupport.signedIn(server, PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Other dialogs may show first, so the wait holds out for one that has the upgrade button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_pos).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_neg).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_other).getVisibility());
        // With only the upgrade button shown and no cancel, the dialog offers no way but the
        // upgrade.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void privacyTermsOnFirstRun() {
        // No isShow flag has been stored, so Login opens with the terms dialog.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.cancel).performClick();
        // Cancelling opens a second dialog, told apart from the first by having no privacy_text
        // link.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertFalse(privacy.isShowing());
        assertTrue(exit.isShowing() && exit.findViewById(R.id.privacy_text) == null);
        exit.findViewById(R.id.agree).performClick();
        assertFalse(exit.isShowing());

        // Showing the same dialog again and agreeing stores isShow, after which a new Login shows
        // no dialog.
        privacy.show();
        privacy.findViewById(R.id.agree).performClick();
        assertTrue(PreferenceUtils.getInstance().getBoolean("isShow", false));
        ShadowDialog.reset();
        Robolectric.buildActivity(Login.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        Login login = openLogin(new Intent());
        int[] links = {R.id.privacy_text, R.id.user_agreement_text, R.id.agreement_text};
        // Each link opens the same titled web screen with its own type: privacy 100, user
        // agreement 101, agreement 102.
        String[] types = {"type=100", "type=101", "type=102"};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(WebViewTitleActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("linkUrl").endsWith(types[i]));
        }
    }

    @Test
    public void smsCodeIsSentAndTheButtonCountsDown() {
        Login login = openLogin(new Intent());
        enterSentCode(login);
        // The stub server logs each SMS it sends, together with the code.
        assertTrue(server.state.log.contains("SMS to " + PHONE + ": " + server.state.smsCode(PHONE)));
        TestSupport.waitFor(() -> "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        Button timeButton = (Button) login.findViewById(R.id.time_btn);
        // After one second the button shows the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timeButton.getText().toString().endsWith("秒后再发送"));
        // After 61 s in all, the countdown is over and the button is back to its send label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", timeButton.getText().toString());
    }

    @Test
    public void phoneIsCheckedBeforeACodeIsSent() {
        Login login = openLogin(new Intent());
        login.findViewById(R.id.button_verify_code).performClick();
        // An empty phone gets the empty_tip string; a seven-digit one gets the wrong-number toast.
        assertEquals(login.getString(R.string.empty_tip), ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_ed, "1380013");
        login.findViewById(R.id.button_verify_code).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        // Only pictures that a screen of an earlier test was still loading may have come in.
        assertTrue(server.state.log.stream().allMatch(line -> line.startsWith("GET /files/")));
    }

    @Test
    public void codeSignInCreatesTheUserAndOpensMain() {
        Login login = openLogin(new Intent());
        enterSentCode(login);
        // The terms box must be ticked, or sign-in is refused, as codeSignInRefusals shows.
        login.findViewById(R.id.agree_icon).performClick();
        login.findViewById(R.id.button_login).performClick();
        TestSupport.waitFor(login::isFinishing);

        StubState.User user = server.state.user(PHONE);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The session kept in UserModel is the appId and secret the server issued to the newly
        // created user.
        assertEquals(user.appId, UserModel.getInstance().getmAppId());
        assertEquals(user.secret, UserModel.getInstance().getSecretKey());
    }

    @Test
    public void phoneAndCodeHandedToLoginSignInAtOnce() {
        // The first Login only gets a code sent; the second receives phone and code as the
        // username and passworde extras and signs in with no typing or clicks.
        enterSentCode(openLogin(new Intent()));
        Login login = openLogin(new Intent().putExtra("username", PHONE).putExtra("passworde", server.state.smsCode(PHONE)));
        TestSupport.waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeSignInRefusals() {
        Login login = openLogin(new Intent());
        type(login, R.id.phone_ed, PHONE);
        // Refusals come in order: missing code, then unticked terms, then the server's answer.
        login.findViewById(R.id.button_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // No code was requested in this test, so the server rejects whatever code is typed.
        type(login, R.id.code_edit, "123456");
        login.findViewById(R.id.button_login).performClick();
        assertEquals("您还未同意隐私条款及服务协议！", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.agree_icon).performClick();
        login.findViewById(R.id.button_login).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误", errorMessage());
        // The error leaves the screen open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedSessionSkipsLogin() {
        // A local session makes Login finish during setup, so no wait is needed.
        TestSupport.signedIn(server, PHONE);
        Login login = openLogin(new Intent());
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordSignInOpensMainWithThePointsOfTheUsersTrips() throws Exception {
        // a day trip of 199 x 20 m at 72 km/h, risk score 100: 4 points and 0.1 元 a km
        TestSupport.uploadTrip(userWithPassword("pass1234"), "2026-03-02 10:00:00", TestSupport.speeds(20, 200));
        Intent next = passwordSignIn("pass1234");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The secret issued by this sign-in on the server is the one now kept locally.
        assertEquals(server.state.user(PHONE).secret, UserModel.getInstance().getSecretKey());
        // Points are kept in UserModel, and the money in the user_model preferences: 3.98 km at
        // 0.1 a km is 0.398, stored as 0.40.
        assertEquals("4", UserModel.getInstance().getUsableIntegral());
        assertEquals("0.40", RuntimeEnvironment.getApplication().getSharedPreferences("user_model", 0).getString("usableGiveMoney", null));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndEndsLoading() {
        userWithPassword("pass1234");
        // Null: the screen started nothing and stayed open.
        assertNull(passwordSignIn("wrong999"));
        assertEquals("手机号或密码错误", errorMessage());
        // No LoadingDialog is left showing, so the error path also ends the loading state.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void passwordFieldChecksAndShowHide() {
        PasswordLogin screen = Robolectric.buildActivity(PasswordLogin.class).setup().get();
        View login = screen.findViewById(R.id.btnLogin);
        // With the terms unticked, the agreement toast comes before any field check.
        login.performClick();
        assertEquals("您还未同意隐私条款及服务协议！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.agree).performClick();
        // Checks come in order: empty phone, short phone, empty password, then a password under 6
        // characters.
        String[][] cases = {{"", "", "请输入手机号码"}, {"138", "", "手机号码不正确"},
                {PHONE, "", "请输入密码"}, {PHONE, "12345", "密码长度为6~12个字节"}};
        for (String[] c : cases) {
            type(screen, R.id.phoneEditText, c[0]);
            type(screen, R.id.passwordEditText, c[1]);
            login.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts reached the server; only picture downloads appear in the
        // log.
        assertTrue(server.state.log.stream().allMatch(line -> line.startsWith("GET /files/")));

        EditText password = (EditText) screen.findViewById(R.id.passwordEditText);
        // Each tap on the eye toggles between plain and masked text.
        screen.findViewById(R.id.tvChangeTypeImage).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        screen.findViewById(R.id.tvChangeTypeImage).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgottenPasswordIsResetInTwoSteps() {
        userWithPassword("oldpass1");
        // An appId of -1 means no local session, so the reset runs signed out.
        UserModel.getInstance().setmAppId(-1);
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.etPhoneNumber, PHONE);
        screen.findViewById(R.id.btnGetCode).performClick();
        TestSupport.waitFor(() -> server.state.smsCode(PHONE) != null);
        type(screen, R.id.etAuthCode, server.state.smsCode(PHONE));
        // Next accepts the code and moves the same screen to its reset step, which the title
        // shows.
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("密码重置", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        type(screen, R.id.etNewPassword, "newpass1");
        screen.findViewById(R.id.btnFinishAction).performClick();
        TestSupport.waitFor(screen::isFinishing);

        // After the reset the old password is refused and the new one signs in.
        assertNull(passwordSignIn("oldpass1"));
        assertNotNull(passwordSignIn("newpass1"));
    }

    @Test
    public void changedPasswordSignsOutAndTheNewOneSignsIn() {
        // signedIn returns the server's user record, whose password is set to the old one.
        TestSupport.signedIn(server, PHONE).password = "oldpass1";
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(screen, R.id.activity_my_modify_old_password_edit_text, "oldpass1");
        type(screen, R.id.activity_my_modify_new_password_edit_text, "newpass1");
        screen.findViewById(R.id.activity_my_modify_password_submit_button).performClick();
        // The appId dropping to -1 marks the local sign-out that follows the change.
        TestSupport.waitFor(() -> UserModel.getInstance().getmAppId() == -1);

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // The server also drops the session secret, so the old session cannot be reused.
        assertNull(server.state.user(PHONE).secret);
        assertNotNull(passwordSignIn("newpass1"));
    }

    @Test
    public void logoutFromSettingsClearsTheSession() {
        TestSupport.signedIn(server, PHONE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.set_item_logout_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_tv).performClick();
        TestSupport.waitFor(settings::isFinishing);

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK clears the earlier screens from the task, so back cannot return to them.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(-1, UserModel.getInstance().getmAppId());
        // Sign-out resets appId to -1 and the secret to an empty string, while the server's secret
        // becomes null.
        assertEquals("", UserModel.getInstance().getSecretKey());
        assertNull(server.state.user(PHONE).secret);
    }

    @Test
    public void newerSignInElsewhereAsksToSignInAgain() {
        TestSupport.signedIn(server, PHONE).password = "oldpass1";
        // A second sign-in on another device replaces this device's session on the server.
        server.state.signIn(PHONE, "another-phone", "");
        ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(screen, R.id.activity_my_modify_old_password_edit_text, "oldpass1");
        type(screen, R.id.activity_my_modify_new_password_edit_text, "newpass1");
        screen.findViewById(R.id.activity_my_modify_password_submit_button).performClick();
        // The wait also checks the message, since another alert could show first.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "账户重复登录".equals(errorMessage()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(dialog).getTitle().toString());
        assertEquals("重新登录", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("该账号已在其他设备登录，您需要重新登录", ShadowToast.getTextOfLatestToast());
        // The server's password is unchanged, so the change was refused.
        assertEquals("oldpass1", server.state.user(PHONE).password);
    }

    @Test
    public void deepLinkedPageOpensAfterSignIn() {
        String page = "https://api.telematics.example/ccag/modules/news/index.html";
        TestSupport.grantAll();
        // The link carries a JSON object in its URI; its urlParam is the page to open after
        // sign-in.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oushang://{\"urlParam\":\"" + page + "\"}"));
        PreferenceUtils.getInstance().saveBoolean(true, "isShow");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        Login login = TestSupport.next(welcome);
        enterSentCode(login);
        login.findViewById(R.id.agree_icon).performClick();
        login.findViewById(R.id.button_login).performClick();
        TestSupport.waitFor(login::isFinishing);

        // The page is started before MainActivity, so the two come out of the queue in that order.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewHaveHeadActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("linkUrl"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
