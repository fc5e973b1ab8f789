package com.zendatix.changan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.util.DeviceUtils;

import java.util.concurrent.Callable;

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
