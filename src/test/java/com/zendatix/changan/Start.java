package com.zendatix.changan;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host (README): starts the server stand-in and the FTP server, grants
 * what the manifest asks for, opens the launcher screen and follows the screens it opens,
 * printing each one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        TestSupport.grantAll();
        TestSupport.ftp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TestSupport.next(TestSupport.launch(launcher));
    }
}
