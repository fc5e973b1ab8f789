package com.zendatix.changan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.util.DeviceUtils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.FtpStub;
import stub.server.StubServer;
import stub.server.StubState;

/** Helpers shared by the tests: the server stand-in, a signed-in user, waiting for replies. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The server stand-in, started once and emptied for each test. */
    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The FTP server for the SIM photos, on AppConfig's host, port and account; its home emptied for each call. */
    public static File ftp() {
        try {
            return FtpStub.start(AppConfig.FTP_HOST, AppConfig.FTP_PORT, AppConfig.FTP_USER, AppConfig.FTP_PASSWORD);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: replies come back from the HTTP client's
     * threads and are handed to the main looper.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("condition not met in time");
    }

    /** Opens a screen as the system would for the intent, and prints it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits, with the main looper's clock running on, until the screen starts another one, and
     * opens that one.
     */
    public static <T extends Activity> T next(Activity from) {
        long deadline = System.currentTimeMillis() + 15000;
        while (shadowOf(from).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > deadline) {
                fail("no screen started from " + from.getClass().getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** A user the server knows, signed in on this device as the login screens leave it. */
    public static StubState.User signedIn(StubServer server, String phone) {
        DeviceUtils.init();
        StubState.User user = server.state.signIn(phone, DeviceUtils.getUuid(), "");
        UserModel.getInstance().setmAppId(user.appId);
        UserModel.getInstance().setSecretKey(user.secret);
        UserModel.getInstance().save();
        return user;
    }
}
