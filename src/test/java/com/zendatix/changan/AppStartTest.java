/*
 * Robolectric tests of app launch: the launcher intent opens the welcome screen, which, with
 * permissions granted, checks for an update and then opens login; with permissions refused it
 * shows a dialog explaining why they are needed.
 */
package com.zendatix.changan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendatix.changan.activity.Login;
import com.zendatix.changan.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Activity launchWelcome() {
        // The launch intent resolves the launcher activity declared for the package.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return TestSupport.launch(launcher);
    }

    @Test
    public void launcherWithPermissionsChecksUpdateThenOpensLogin() throws Exception {
        StubServer server = TestSupport.server();
        // Granted before launch, so the welcome screen asks for nothing and moves on.
        TestSupport.grantAll();

        Activity welcome = launchWelcome();
        assertTrue(welcome instanceof WelcomeActivity);
        // TestSupport.next returns the activity the welcome screen starts.
        assertTrue(TestSupport.next(welcome) instanceof Login);
        // Pictures that a screen of an earlier test was still loading may come in first.
        assertTrue(server.state.log.stream().filter(line -> !line.startsWith("GET /files/"))
                .findFirst().get().startsWith("/pjms/user/getAppVersion"));
    }

    @Test
    public void refusedPermissionShowsWhyItIsNeeded() {
        Activity welcome = launchWelcome();
        // Without granted permissions the welcome screen requests them on start.
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is reported back as denied with request code 199.
        welcome.onRequestPermissionsResult(199, asked, denied);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message says the user must grant authorization to keep using the app.
        assertEquals("您需要完成授权才能继续使用本软件", shadowOf(dialog).getMessage());
    }
}
