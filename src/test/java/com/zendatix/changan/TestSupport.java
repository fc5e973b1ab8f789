package com.zendatix.changan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.amap.api.location.AMapLocation;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.model.SensorSample;
import com.evvirix.journey.request.OffboardTripRequest;
import com.evvirix.journey.request.payload.JourneyPayload;
import com.evvirix.journey.request.payload.JourneySampleEntry;
import com.evvirix.journey.utils.JourneyConfig;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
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

    /** Grants every permission the manifest asks for, as the user would at WelcomeActivity's prompt. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    /** The text the screen's view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the screen's field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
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

    /** The SDK set up for the user as MainActivity.initJourney does. */
    public static void journeyConfig(StubState.User user) {
        AppConfig.journeyConfig.secretKey = user.secret;
        AppConfig.journeyConfig.channelId = "ca_9999";
        AppConfig.journeyConfig.userId = user.appId + "";
        JourneyManager.getInstance().setConfigData(AppConfig.journeyConfig, RuntimeEnvironment.getApplication());
    }

    /**
     * A drive the journey SDK uploads at a trip's end, as HandleJourneyService packs it: one fix a
     * second from start ("yyyy-MM-dd HH:mm:ss"), northwards at the speeds (m/s), the first marked 3
     * and the last 4. events are pairs (fix index, 51/52/53): a harsh event recorded after that fix.
     */
    public static void uploadTrip(StubState.User user, String start, float[] speeds, int... events) throws Exception {
        journeyConfig(user);
        JourneyConfig.phoneInfoData = new PhoneInfo();
        JourneyPayload payload = new JourneyPayload();
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(start).getTime();
        double latitude = 29.56;
        for (int i = 0; i < speeds.length; i++) {
            latitude += i == 0 ? 0 : speeds[i] / 111194.93; // metres to degrees of latitude
            payload.sampleEntries.add(sample(latitude, speeds[i], time + i * 1000L,
                    i == 0 ? 3 : i == speeds.length - 1 ? 4 : 1));
            for (int e = 0; e < events.length; e += 2) {
                if (events[e] == i) {
                    payload.sampleEntries.add(sample(latitude, speeds[i], time + i * 1000L, events[e + 1]));
                }
            }
        }
        final boolean[] done = {false};
        OffboardTripRequest request = new OffboardTripRequest(payload);
        request.setListener(finished -> done[0] = true);
        request.send(RuntimeEnvironment.getApplication());
        waitFor(() -> done[0]);
    }

    private static JourneySampleEntry sample(double latitude, float speed, long time, int pointType) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(106.55);
        fix.setSpeed(speed);
        fix.setTime(time);
        JourneySampleEntry entry = new JourneySampleEntry();
        entry.setSensorSample(new SensorSample(fix, pointType, 0));
        return entry;
    }

    public static float[] speeds(float speed, int count) {
        float[] speeds = new float[count];
        Arrays.fill(speeds, speed);
        return speeds;
    }
}
