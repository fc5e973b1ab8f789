/*
 * Robolectric tests drive the journey SDK the way the app starts it: each service is started in
 * the order the previous one asked for, GPS fixes are fed through the shadow LocationManager one
 * simulated second apart, and the main looper's clock is advanced to fire the SDK's timers.
 * Results are read from the stub server's stored trips, the persisted upload queue file and
 * HandleJourneyService's log lines. The fixes counter and latitude carry across drive calls within
 * a test; tearDown restores the static upload URL and stops the location client.
 */
package com.evvirix.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.amap.api.location.AMapLocationClient;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;
import com.evvirix.journey.location.JourneyLocator;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.request.FileStore;
import com.evvirix.journey.request.RequestConfig;
import com.evvirix.journey.request.payload.JourneyPayload;
import com.evvirix.journey.utils.JourneyUtils;
import com.evvirix.journey.utils.SensorCollector;
import com.zendatix.changan.TestSupport;
import com.zendatix.changan.activity.MainActivity;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.listeners.CentralService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;
import stub.server.StubState;

/** The journey SDK records drives from AMap fixes and uploads them to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripRecordingTest {

    /**
     * Kept so tests that point uploads at a missing path can restore the real one.
     */
    private static final String OFFBOARD_URL = RequestConfig.offboardTripUrl;
    /**
     * File holding the list of trips still waiting to upload; an empty list means every upload
     * finished or was dropped.
     */
    private static final String QUEUE = "PingJiaPendingJourneysQueue.sdf";

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final StubServer server = TestSupport.server();
    private StubState.User user;
    private JourneyService journeyService;
    private JourneyJobService jobService;
    /** GPS fixes AMap has handed on (after the SDK's own listener). */
    private int fixes;
    /**
     * Each fix moves north by speed/111000 degrees, about one second of travel since a degree of
     * latitude is roughly 111 km; 15 m/s moves 0.000135°.
     */
    private double latitude = 29.56;
    /**
     * Wall-clock time of boot, so baseTime plus elapsedRealtime gives fix times that follow
     * Robolectric's clock.
     */
    private final long baseTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        user = TestSupport.signedIn(server, "13800138000");
    }

    @After
    public void tearDown() {
        // The URL is static, so a changed value would leak into later tests.
        RequestConfig.offboardTripUrl = OFFBOARD_URL;
        JourneyLocator.getInstance().stopLocationClient(); // ends AMap's thread, as JourneyService.onDestroy does
    }

    @Test
    public void mainScreenStartsTheSdkServices() {
        Robolectric.buildActivity(MainActivity.class).setup(); // initJourney
        // initJourney persists the config; the saved user id and secret must be the signed-in
        // user's.
        JourneyConfigData saved = (JourneyConfigData) FileStore.loadObject("JourneyConfigPersistence.sdf", app);
        assertEquals(user.appId + "", saved.userId);
        assertEquals(user.secret, saved.secretKey);

        // Each service starts the next; startNext takes them from the started-service queue in
        // this order.
        startNext(CentralService.class);
        startNext(HandleJourneyService.class);
        JourneyService journeyService = startNext(JourneyService.class);
        assertEquals("行程记录", shadowOf(shadowOf(journeyService).getLastForegroundNotification())
                .getContentTitle().toString());
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.evvirix.journey.Manual_Start_Journey_Action")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags); // other apps can't start or stop trips
            }
        }
        startNext(JourneyJobService.class);

        // The job has id 1, waits at least 5 minutes and survives a reboot.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(1, job.getId());
        assertEquals(5 * 60 * 1000, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        // AMap registers for GPS on its own thread, so this waits instead of checking once.
        TestSupport.waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void autoModeRecordsAValidDriveAndUploadsIt() throws Exception {
        startSdk(true);
        // Sixteen fixes in m/s, from 20 m/s down to a stop at 0.
        drive(15, 15, 15, 20, 20, 20, 14, 14, 14, 14, 14, 14, 14, 10, 5, 0);
        assertTrue(JourneyLocator.journeyActive);
        // 478 s of silence is not yet enough to end the trip.
        idle(478);
        assertTrue(JourneyLocator.journeyActive);
        idle(2); // parked: no GPS fix for 480 s ends the trip

        JSONObject trip = uploadedTrip(0);
        assertEquals(user.appId + "", trip.getString("userId"));
        assertEquals("ca_9999", trip.getString("channelId"));
        List<Integer> types = pointTypes(trip);
        // The first point has type 3 and the last type 4, with types 51 and 52 among the rest.
        assertEquals(3, (int) types.get(0));
        assertEquals(4, (int) types.get(types.size() - 1));
        assertTrue(types.contains(51));
        assertTrue(types.contains(52));
        assertEquals(15, types.size() - count(types, 51) - count(types, 52)); // every fix after the starting one
        assertEquals(1, trip.getJSONObject("summary").getJSONArray("segments").length());
        // The queue empties only after the upload succeeds.
        TestSupport.waitFor(() -> ((List<?>) FileStore.loadObject(QUEUE, app)).isEmpty());

        // After the upload, RiskRefreshDataMessage_PJ is the last broadcast sent.
        idle(20);
        assertEquals("RiskRefreshDataMessage_PJ", shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void validationDropsShortAndSlowDrivesAndKeepsEitherFastBranch() throws Exception {
        startSdk(false);
        // Nothing is queued at all, so the queue file was never written.
        trip(TestSupport.speeds(20, 10)); // 10 points: too short
        assertNull(FileStore.loadObject(QUEUE, app));
        // Each trip ends with GPS off; the job run turns it back on before the next trip.
        nextJobRun();
        // 7 m/s is 25.2 km/h.
        trip(TestSupport.speeds(7, 11)); // 90% of the points at 25 km/h or more
        assertEquals(11, uploadedTrip(0).getJSONArray("journey_data").length());
        nextJobRun();
        // 5 points above 40 km/h, then (slowing down gently, no harsh braking) the rest below 25 km/h
        trip(concat(TestSupport.speeds(11.25f, 5), TestSupport.speeds(9, 1), TestSupport.speeds(6.75f, 65)));
        nextJobRun();
        trip(concat(TestSupport.speeds(11.25f, 6), TestSupport.speeds(9, 1), TestSupport.speeds(6.75f, 64))); // 6 points above 40 km/h
        // Trip 1 here is the fourth drive, so six fast points keep a trip that five did not; index
        // 5 is its sixth point.
        assertEquals(11.25, uploadedTrip(1).getJSONArray("journey_data").getJSONObject(5).getDouble("speed"), 0.01);
        assertEquals(2, server.state.trips(user.appId).size());
    }

    @Test
    public void withAutoModeOffDrivingStartsNoTrip() throws Exception {
        startSdk(false);
        // Five fixes at 15 m/s, enough to start a trip in auto mode.
        drive(15, 15, 15, 15, 15);
        assertFalse(JourneyLocator.journeyActive);
    }

    @Test
    public void aCallDuringATripIsUploadedAsATripEvent() throws Exception {
        startSdk(true);
        drive(15, 15, 15);
        // The call starts after three fixes and ends after four more at 17, 18, 18 and 16 m/s.
        call(true);
        drive(17, 18, 18, 16);
        call(false);
        drive(20, 20, 20, 20, 20, 20);
        broadcast("com.evvirix.journey.Manual_Stop_Journey_Action");

        JSONArray events = uploadedTrip(0).getJSONArray("event");
        assertEquals(1, events.length());
        // The event's maxSpeed is the highest speed seen during the call, 18 m/s.
        assertEquals(18, events.getJSONObject(0).getDouble("maxSpeed"), 0.01);
        assertTrue(events.getJSONObject(0).getLong("timestamp") > 0);
    }

    @Test
    public void samplesSavedDuringATripAreUploadedAfterARestart() throws Exception {
        startSdk(true);
        drive(TestSupport.speeds(15, 13));
        // 180 s of idling fires the save of the 13 samples so far.
        idle(180); // the pending samples are saved every 3 minutes while a trip runs
        drive(15, 15);
        JourneyUtils.reset(); // the process dies: the samples in memory are lost
        // An empty payload stands in as a second queued trip, so two uploads are attempted each
        // round.
        FileStore.saveObject(new ArrayList<>(Arrays.asList(new JourneyPayload())), QUEUE, app); // an earlier trip, still queued
        RequestConfig.offboardTripUrl = OFFBOARD_URL + "Missing"; // and no network yet

        startNext(HandleJourneyService.class, new Intent(app, HandleJourneyService.class));
        // One failed attempt per queued trip gives two log lines.
        TestSupport.waitFor(() -> logged("network disable") == 2); // each queued trip sent once
        idle(30);
        // After 30 s one retry sends both trips again, giving four lines.
        TestSupport.waitFor(() -> logged("network disable") == 4); // one retry sends both again
        RequestConfig.offboardTripUrl = OFFBOARD_URL;
        // The next retry comes 60 s later and now succeeds.
        idle(60);
        TestSupport.waitFor(() -> ((List<?>) FileStore.loadObject(QUEUE, app)).isEmpty());
        // Further idling and the short sleep let any extra retry show up in the log before the
        // count is checked.
        idle(120);
        Thread.sleep(500);
        assertEquals(2, logged("upload journey failed, reTry")); // one a round, none left over
        List<JSONObject> trips = server.state.trips(user.appId);
        assertEquals(2, trips.size()); // each trip once
        // The empty payload uploads with no points, so the other trip is the recovered one.
        JSONArray points = trips.get(trips.get(0).getJSONArray("journey_data").length() == 0 ? 1 : 0).getJSONArray("journey_data");
        // The recovered trip starts with type 3 and ends with type 4, twelve points in all.
        assertEquals(12, points.length());
        assertEquals(3, points.getJSONObject(0).getInt("pointType"));
        assertEquals(4, points.getJSONObject(11).getInt("pointType"));
        // The saved raw samples are deleted once they have been turned into a trip.
        assertNull(FileStore.loadObject("PingJiaPendingOriginalData.sdf", app));
    }

    @Test
    public void stoppingTheServiceMidTripLetsGoOfTheDeviceAndLeavesTheTimersIdle() throws Exception {
        startSdk(true);
        drive(15, 15, 15);
        assertTrue(JourneyLocator.journeyActive);
        // The wake lock is read from JourneyLocator's private field to see whether onDestroy
        // releases it.
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getField(JourneyLocator.getInstance(), "wakeLock");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(SensorCollector.getInstance()));

        // Called directly, as the system would when stopping the service mid-trip.
        journeyService.onDestroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(shadowOf(sensors).hasListener(SensorCollector.getInstance()));
        // No assertion follows; the test needs the trip's timers to run without error after
        // onDestroy.
        idle(480); // the trip's GPS timeout finds no client to switch
    }

    @Test
    public void refusedUploadIsDroppedAndFailedOneRetriedWithGrowingBackoff() throws Exception {
        startSdk(false);
        JourneyConfigData stranger = configure(false);
        // configure returns the shared AppConfig object, so this id stays in effect until
        // configure runs again.
        stranger.userId = "999999";
        JourneyManager.getInstance().setConfigData(stranger, app);
        trip(TestSupport.speeds(15, 12));
        // The server refuses an unknown user; the trip leaves the queue without a retry and is
        // never stored.
        TestSupport.waitFor(() -> ((List<?>) FileStore.loadObject(QUEUE, app)).isEmpty());
        nextJobRun();
        assertEquals(0, logged("upload journey failed, reTry"));
        assertTrue(server.state.trips(user.appId).isEmpty());

        configure(false);
        RequestConfig.offboardTripUrl = OFFBOARD_URL + "Missing"; // the server answers 404
        trip(TestSupport.speeds(15, 12));
        TestSupport.waitFor(() -> logged("network disable") == 1);
        // The first retry is due 30 s after the failure: none at 29 s, one at 30 s.
        idle(29);
        assertEquals(0, logged("upload journey failed, reTry"));
        idle(1);
        assertEquals(1, logged("upload journey failed, reTry"));
        TestSupport.waitFor(() -> logged("network disable") == 2);
        // The failed trip stays queued between retries.
        assertEquals(1, ((List<?>) FileStore.loadObject(QUEUE, app)).size());

        RequestConfig.offboardTripUrl = OFFBOARD_URL;
        // The second retry waits 60 s, twice the first delay.
        idle(59);
        assertEquals(1, logged("upload journey failed, reTry"));
        idle(1);
        assertEquals(12, uploadedTrip(0).getJSONArray("journey_data").length());
        TestSupport.waitFor(() -> ((List<?>) FileStore.loadObject(QUEUE, app)).isEmpty());
    }

    @Test
    public void journeyDetailHandsTheUploadedPointsToTheListener() throws Exception {
        startSdk(false);
        trip(TestSupport.speeds(15, 12));
        JSONObject trip = uploadedTrip(0);
        final List<Object> results = new ArrayList<>();
        JourneyManager.getInstance().setJourneyDetailsListenerr(new JourneyDetailsListener() {
            public void onGetJourneyDetailFailed(String errorMsg) {
                results.add(errorMsg);
            }

            public void onGetJourneyDetailSuccess(JourneyDetailsModel details) {
                results.add(details);
            }
        });

        // A trip is looked up by its start time, as StubState.tripStart reads it from the upload.
        JourneyManager.getInstance().getJourneyDetail(StubState.tripStart(trip) + "");
        TestSupport.waitFor(() -> results.size() == 1);
        JourneyDetailsModel details = (JourneyDetailsModel) results.get(0);
        // Twelve points were uploaded and all twelve come back as events, the first with type 3.
        assertEquals(12, details.journeyEvents.size());
        assertEquals(3, details.journeyEvents.get(0).eventType);
        JSONObject last = trip.getJSONArray("journey_data").getJSONObject(11);
        assertEquals(last.getDouble("lat"), details.journeyEvents.get(11).latitude, 1e-9);
        assertEquals(15, details.journeyEvents.get(11).eventSpeed, 0.01);

        // One millisecond later matches no trip, so the failure callback gets the server's message
        // that the trip does not exist.
        JourneyManager.getInstance().getJourneyDetail(StubState.tripStart(trip) + 1 + "");
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("行程不存在", results.get(1));
    }

    // ---- the SDK as the app starts it ----

    /** What MainActivity.initJourney hands the SDK for the signed-in user. */
    private JourneyConfigData configure(boolean autoMode) {
        // Mutates and returns the shared AppConfig.journeyConfig rather than a copy.
        JourneyConfigData config = AppConfig.journeyConfig;
        config.isAutoMode = autoMode;
        config.secretKey = user.secret;
        config.channelId = "ca_9999";
        config.userId = user.appId + "";
        JourneyManager.getInstance().setConfigData(config, app);
        return config;
    }

    private void startSdk(boolean autoMode) {
        configure(autoMode);
        // CentralService is built directly; the services after it come from the started-service
        // queue.
        Robolectric.buildService(CentralService.class).create().startCommand(0, 1);
        startNext(HandleJourneyService.class);
        journeyService = startNext(JourneyService.class);
        jobService = startNext(JourneyJobService.class);
        AMapLocationClient client = ReflectionHelpers.getField(JourneyLocator.getInstance(), "locationClient");
        // Counts only GPS-provider locations; drive waits on this count before sending the next
        // fix.
        client.setLocationListener(location -> {
            if ("gps".equals(location.getProvider())) {
                fixes++;
            }
        });
        waitForGps();
    }

    /** Starts the service another one asked for, as the system would. */
    private <T extends Service> T startNext(Class<T> type) {
        Intent intent;
        // Services of other types started in between, such as AMap's, are taken off the queue and
        // skipped.
        do { // skips AMap's own APSService
            intent = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return startNext(type, intent);
    }

    private <T extends Service> T startNext(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Runs onCreate then onStartCommand and returns the service instance.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    // ---- driving ----

    /** AMap asks for GPS fixes from its own thread; the shadow passes on one per 900 ms of its clock. */
    private void waitForGps() {
        TestSupport.waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // One second of clock lets the shadow start passing on fixes.
        idle(1);
    }

    /** One GPS fix a second, northwards at the given speeds (m/s), each handed on by AMap before the next. */
    private void drive(float... speeds) {
        for (float speed : speeds) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            latitude += speed / 111000.0;
            fix.setLatitude(latitude);
            fix.setLongitude(106.55);
            fix.setSpeed(speed);
            // 5 m accuracy and the satellite count below make AMap accept the fix as a real GPS
            // one.
            fix.setAccuracy(5);
            // Times follow Robolectric's clock, so the SDK's time gaps match the idle calls.
            fix.setTime(baseTime + SystemClock.elapsedRealtime());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 10); // AMap takes a fix without satellites for a mock one
            fix.setExtras(extras);
            // Read before the fix is sent so the wait is for this fix and not an earlier one.
            final int delivered = fixes + 1;
            shadowOf(locationManager).simulateLocation(fix);
            TestSupport.waitFor(() -> fixes >= delivered);
            // One second per fix matches the one-fix-a-second pace and covers the shadow's 900 ms
            // interval.
            idle(1);
        }
    }

    /** A trip started and stopped by the SDK's manual broadcasts. */
    private void trip(float... speeds) {
        broadcast("com.evvirix.journey.Manual_Start_Journey_Action");
        // A manual start switches AMap back to GPS, which must be listening before fixes are sent.
        waitForGps();
        drive(speeds);
        broadcast("com.evvirix.journey.Manual_Stop_Journey_Action");
    }

    /** After a trip AMap leaves GPS for network positioning until the periodic job puts GPS back on. */
    private void nextJobRun() {
        TestSupport.waitFor(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // 300 s is the job's 5-minute minimum latency; the job is then run directly with null
        // parameters.
        idle(300);
        jobService.onStartJob(null);
        waitForGps();
    }

    private void call(boolean calling) {
        // The extra uses the action string as its key; the call lasts 4000 ms.
        app.sendBroadcast(new Intent("com.evvirix.journey.Calling_Status_Change_Action")
                .putExtra("com.evvirix.journey.Calling_Status_Change_Action", calling)
                .putExtra("single_calling_duration", 4000L));
        // Idling the main looper delivers the broadcast before the next fix.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        // Advances Robolectric's clock and runs every main-looper task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static float[] concat(float[]... parts) {
        float[] speeds = new float[0];
        for (float[] part : parts) {
            // Grows the array by this part's length and copies the part to its end: [1, 2] then
            // [3] becomes [1, 2, 3].
            speeds = Arrays.copyOf(speeds, speeds.length + part.length);
            System.arraycopy(part, 0, speeds, speeds.length - part.length, part.length);
        }
        return speeds;
    }

    // ---- what came out ----

    private JSONObject uploadedTrip(int index) {
        // Waits until the server holds more than index trips for the user.
        TestSupport.waitFor(() -> server.state.trips(user.appId).size() > index);
        return server.state.trips(user.appId).get(index);
    }

    private static List<Integer> pointTypes(JSONObject trip) throws Exception {
        JSONArray points = trip.getJSONArray("journey_data");
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            types.add(points.getJSONObject(i).getInt("pointType"));
        }
        return types;
    }

    private static int count(List<Integer> types, int type) {
        int n = 0;
        for (int t : types) {
            n += t == type ? 1 : 0;
        }
        return n;
    }

    private static long logged(String text) {
        // Counts HandleJourneyService log messages containing text; logs build up through the
        // test, so counts are totals so far.
        return ShadowLog.getLogsForTag("HandleJourneyService").stream().filter(item -> item.msg.contains(text)).count();
    }
}
