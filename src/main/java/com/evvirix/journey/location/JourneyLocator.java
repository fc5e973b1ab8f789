/*
 * Tracks whether the device is on a journey by moving the AMap location client between three modes
 * held in currentMode: network location with 5 s fixes, GPS with no journey, and GPS during a
 * journey. Fixes arrive in onLocationChanged, which per mode estimates speed and either promotes
 * network mode to GPS no-journey mode, starts a journey, or ends one after long low speed; the
 * CountDownTimers built in start move between modes on timeouts. While a journey runs, fixes and
 * sensor frames feed a DrivingDetector (and, without an accelerometer, a GpsHarshDetector), whose
 * callbacks turn harsh events, phone use and segment data into records passed to
 * JourneyUtils.record. initialize and then start must run before the other public methods, because
 * they supply the context, timers, client and system location manager those methods dereference.
 */
package com.evvirix.journey.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.evvirix.journey.model.DrivingState;
import com.evvirix.journey.model.MotionEvent;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.model.SegmentEventData;
import com.evvirix.journey.model.SegmentStatsData;
import com.evvirix.journey.model.SensorSample;
import com.evvirix.journey.model.TripEvent;
import com.evvirix.journey.model.Vector3;
import com.evvirix.journey.request.FileStore;
import com.evvirix.journey.request.RequestConfig;
import com.evvirix.journey.utils.AccelerationLog;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyUtils;
import com.evvirix.journey.utils.Logger;
import com.evvirix.journey.utils.MatrixLog;
import com.evvirix.journey.utils.PhoneLog;
import com.evvirix.journey.utils.SensorCollector;
import com.evvirix.journey.utils.StateLog;
import com.evvirix.journey.utils.StringUtils;

import drive.engine.detect.gps.GpsFix;
import drive.engine.detect.gps.GpsHarshDetector;
import drive.engine.detect.gps.GpsHarshEventListener;
import drive.engine.detect.motion.DrivingDetector;
import drive.engine.detect.motion.HarshEventListener;
import drive.engine.detect.phone.callback.PhoneUsageListener;
import drive.engine.event.SegmentEvent;
import drive.engine.event.SegmentEventListener;
import drive.engine.event.SegmentStats;
import drive.engine.event.SegmentStatsListener;
import drive.engine.input.sensor.SensorFrame;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Single shared instance, reached through getInstance; it is registered as the AMap client's
 * listener in start, so onLocationChanged runs for every fix the client delivers.
 */
public class JourneyLocator implements AMapLocationListener {
    /**
     * Subtracted from gpsBearing, which is in radians, when updateTimer computes headingCosine;
     * this class only reads it.
     */
    public static float sensorHeading;
    /**
     * Blended into journeyState.movingFlag on each updateTimer tick; this class only reads it.
     */
    public static float sensorAcceleration;
    /**
     * Set from fixes during a journey whose accuracy lies in (0, 50] metres; lastHeadingTime
     * records when.
     */
    public static float gpsBearing;
    // cosine of the angle between sensor heading and GPS bearing
    public static float headingCosine;
    /**
     * Indices 1 to 3 are smoothed into journeyState.rotationX/Y/Z by updateTimer; index 0 is not
     * read here.
     */
    public static float[] sensorValues = new float[4];


    /**
     * Set by initialize and needed by start, the wake lock, the cell check and the status
     * broadcasts.
     */
    private Context context;
    /**
     * Guards against registering the sensor collector twice or unregistering it when it is not
     * registered.
     */
    private boolean sensorsRegistered = false;
    /**
     * Obtained only in start; stopJourney and stopLocationClient call it without a null check, so
     * they need start to have run.
     */
    private LocationManager systemLocationManager;

    /**
     * Speed in m/s: the fix's own speed in the GPS modes, or the three-fix estimate in network
     * mode; the step listener reads it to decide whether walking should end a journey.
     */
    private float currentSpeed = 0.0F;
    /**
     * Counts in-journey fixes at or under 5 m/s; at the requested 1 s interval, 480 of them is
     * about eight minutes.
     */
    private int lowSpeedCount = 0;
    /**
     * Counts consecutive no-journey fixes at 4 m/s or more; three start a journey.
     */
    private int fastSpeedCount = 0;

    /**
     * True for 90 s after entering GPS no-journey mode on devices before Lollipop, blocking
     * another entry until noJourneyCooldownTimer clears it.
     */
    private boolean ignoreNoJourneyMode = false;
    /**
     * Newest in-journey fix with accuracy of 30 m or better.
     */
    private AMapLocation lastAccurateLocation;
    /**
     * Newest in-journey fix above 5 m/s with accuracy of 30 m or better; its distance to
     * lastAccurateLocation tells a traffic jam from a stop.
     */
    private AMapLocation lastSpeedLocation;
    private SensorManager sensorManager;
    /**
     * Time of the last usable GPS bearing; updateTimer only blends heading while this is under 5 s
     * old.
     */
    private long lastHeadingTime;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    /**
     * One of "NET_LOCATION_MODE", "GPS_NO_JOURNEY_MODE" or "GPS_IN_JOURNEY_MODE"; the string
     * "null" means no client, and no fix branch or timer acts on it.
     */
    private String currentMode = "null";

    /**
     * All five timers stay null until start builds them.
     */
    private CountDownTimer noJourneyTimer;
    private CountDownTimer networkModeTimer;
    private CountDownTimer gpsTimeoutTimer;
    private CountDownTimer noJourneyCooldownTimer;
    private CountDownTimer locationSendTimer;

    /**
     * True from the end of startJourney until stopJourney; sampleTimer and locationSendTimer read
     * it to decide whether to keep running.
     */
    public static boolean journeyActive;

    /**
     * Sliding window of up to three network fixes used to estimate speed while in network mode.
     */
    private ArrayList<AMapLocation> recentLocations = new ArrayList<>();
    /**
     * Replaced with a new detector on every journey start; stopJourney reads its orientation
     * matrix afterwards.
     */
    private DrivingDetector journeyRecorder = null;
    /**
     * Created on the first journey without an accelerometer and then reused for later journeys.
     */
    private GpsHarshDetector gpsRecorder = null;
    private static JourneyLocator instance;
    /**
     * Only started when the device has an accelerometer.
     */
    private CountDownTimer sampleTimer;
    /**
     * Reused for every frame: three acceleration components followed by three rotation components.
     */
    private double[] sampleValues = new double[6];
    /**
     * Last acceleration value reported by either harsh-event callback.
     */
    private double currentAcceleration = 0.0;
    /**
     * Smoothed state built by updateTimer and written out and reset by computeAndSaveState.
     */
    public DrivingState journeyState = new DrivingState();
    /**
     * Holds at most 260 acceleration readings, about 13 s at one reading per 50 ms tick.
     */
    private LinkedList<Vector3> sampleHistory = new LinkedList<>();
    /**
     * Public so callers can start it; it runs for five hours and ticks every second.
     */
    public CountDownTimer updateTimer;
    private StartCallback startCallback;
    private StopCallback stopCallback;
    private TelephonyManager telephonyManager;
    /**
     * cellId as it was before the most recent checkCellChanged read.
     */
    private int lastCellId;
    private int cellId;
    /**
     * One intent reused for both start and stop broadcasts; only its boolean extra changes.
     */
    private Intent statusIntent;


    /**
     * Private so that getInstance is the only way to obtain the locator.
     */
    private JourneyLocator() {
    }


    /**
     * Registers the sensor collector for accelerometer, proximity, rotation vector and magnetic field.
     */
    private void registerSensors() {
        // Needs start to have fetched the SensorManager and a SensorCollector instance to exist;
        // otherwise nothing is registered and the flag stays false.
        if (!sensorsRegistered && sensorManager != null && SensorCollector.getInstance() != null) {
            // All four sensors use SENSOR_DELAY_GAME so the collector's values stay current for
            // the 50 ms sampling ticks.
            sensorManager.registerListener(SensorCollector.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(SensorCollector.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(SensorCollector.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(SensorCollector.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
            sensorsRegistered = true;
        }
    }


    /**
     * Unregisters the sensor collector.
     */
    private void unregisterSensors() {
        // Removes the collector from every sensor at once and only when the flag says it was
        // registered.
        if (sensorsRegistered && sensorManager != null && SensorCollector.getInstance() != null) {
            sensorManager.unregisterListener(SensorCollector.getInstance());
            sensorsRegistered = false;
        }
    }


    /**
     * Starts recording a journey.
     */
    private void startJourney() {
        // Builds a fresh DrivingDetector, attaches its four listeners, enters GPS journey mode and
        // then announces the start to the callback and by broadcast.
        Logger.log("ALocationManager", "journey start !!!");
        StateLog.log("ALocationManager", "--------------- START ---------------");
        PhoneLog.log("ALocationManager", "--------------- START ---------------");
        MatrixLog.log("ALocationManager", "--------------- START ---------------");
        // Directions 1, 2 and 3 record a SensorSample of type 51, 52 or 53 at the last known
        // location with the acceleration as a float; any other direction records nothing.
        this.journeyRecorder = DrivingDetector.create(new HarshEventListener() {
            public void onHarshEvent(long time, int category, int direction, int grade, double acel) {
                JourneyLocator.this.currentAcceleration = acel;
                AccelerationLog.log("ALocationManager", System.currentTimeMillis() + "    acelValue == " + JourneyLocator.this.currentAcceleration + "    direction == " + direction);
                switch(direction) {
                    case 1:
                        JourneyUtils.record(new SensorSample(JourneyLocator.this.getLastKnownLocation(), 51, (float)JourneyLocator.this.currentAcceleration));
                        break;
                    case 2:
                        JourneyUtils.record(new SensorSample(JourneyLocator.this.getLastKnownLocation(), 52, (float)JourneyLocator.this.currentAcceleration));
                        break;
                    case 3:
                        JourneyUtils.record(new SensorSample(JourneyLocator.this.getLastKnownLocation(), 53, (float)JourneyLocator.this.currentAcceleration));
                }

            }
        });
        // Each phone-usage report becomes one MotionEvent record carrying the same time, duration,
        // position and speed.
        this.journeyRecorder.setPhoneUsageListener(new PhoneUsageListener() {
            public void onPhoneUsage(long timeStamp, double duration, double latitude, double longitude, double speed) {
                PhoneLog.log("ALocationManager", "Phone," + timeStamp + "," + duration + "," + latitude + "," + longitude + "," + speed);
                MotionEvent motionEvent = new MotionEvent();
                motionEvent.timestamp = timeStamp;
                motionEvent.speed = speed;
                motionEvent.duration = duration;
                motionEvent.latitude = latitude;
                motionEvent.longitude = longitude;
                JourneyUtils.record(motionEvent);
            }
        });
        // Copies every field of the detector's segment event into a SegmentEventData record.
        this.journeyRecorder.setSegmentEventListener(new SegmentEventListener() {
            public void onSegmentEvent(SegmentEvent event) {
                SegmentEventData segmentEvent = new SegmentEventData();
                segmentEvent.startSpeed = event.getStartSpeed();
                segmentEvent.endLongitude = event.getEndLongitude();
                segmentEvent.endSpeed = event.getEndSpeed();
                segmentEvent.startLatitude = event.getStartLatitude();
                segmentEvent.endTime = event.getEndTime();
                segmentEvent.endLatitude = event.getEndLatitude();
                segmentEvent.startLongitude = event.getStartLongitude();
                segmentEvent.startTime = event.getStartTime();
                segmentEvent.maxSpeed = event.getMaxSpeed();
                segmentEvent.minSpeed = event.getMinSpeed();
                segmentEvent.duration = event.getDuration();
                segmentEvent.distance = event.getDistance();
                JourneyUtils.record(segmentEvent);
            }
        });
        // Copies the segment statistics, including acceleration, brake and turn counts, into a
        // SegmentStatsData record.
        this.journeyRecorder.setSegmentStatsListener(new SegmentStatsListener() {
            public void onSegmentStats(SegmentStats stats) {
                SegmentStatsData segmentStats = new SegmentStatsData();
                segmentStats.startTime = stats.getStartTime();
                segmentStats.endTime = stats.getEndTime();
                segmentStats.averageSpeed = stats.getAverageSpeed();
                segmentStats.endLatitude = stats.getEndLatitude();
                segmentStats.distance = stats.getDistance();
                segmentStats.minSpeed = stats.getMinSpeed();
                segmentStats.endLongitude = stats.getEndLongitude();
                segmentStats.duration = stats.getDuration();
                segmentStats.startLatitude = stats.getStartLatitude();
                segmentStats.accelerationCount = stats.getAccelerationCount();
                segmentStats.maxSpeed = stats.getMaxSpeed();
                segmentStats.startLongitude = stats.getStartLongitude();
                segmentStats.brakeCount = stats.getBrakeCount();
                segmentStats.turnCount = stats.getTurnCount();
                JourneyUtils.record(segmentStats);
            }
        });
        // Created once and kept across journeys. While RequestConfig.hasAccelerometer is true, no GPS harsh
        // detector is created and fixes go only to journeyRecorder.
        if (!RequestConfig.hasAccelerometer && this.gpsRecorder == null) {
            this.gpsRecorder = new GpsHarshDetector(new GpsHarshEventListener() {
                public void onHarshEvent(long time, int direction, int grade, double acel) {
                    JourneyLocator.this.currentAcceleration = acel;
                    AccelerationLog.log("ALocationManager", "gpsHADD:" + System.currentTimeMillis() + "    acelValue == " + JourneyLocator.this.currentAcceleration + "    direction == " + direction);
                    switch(direction) {
                        case 1:
                            JourneyUtils.record(new SensorSample(JourneyLocator.this.getLastKnownLocation(), 51, (float)JourneyLocator.this.currentAcceleration));
                            break;
                        case 2:
                            JourneyUtils.record(new SensorSample(JourneyLocator.this.getLastKnownLocation(), 52, (float)JourneyLocator.this.currentAcceleration));
                            break;
                        case 3:
                            JourneyUtils.record(new SensorSample(JourneyLocator.this.getLastKnownLocation(), 53, (float)JourneyLocator.this.currentAcceleration));
                    }

                }
            });
        }

        // Each journey starts with empty phone info, reusing the existing object when there is
        // one.
        if (JourneyConfig.phoneInfoData != null) {
            JourneyConfig.phoneInfoData.reset();
        } else {
            JourneyConfig.phoneInfoData = new PhoneInfo();
        }

        Logger.log("ALocationManager", "1");
        // Sensors are registered before sampleTimer starts so the first frames hold live readings.
        this.registerSensors();
        Logger.log("ALocationManager", "2");
        // Entering journey mode here is what makes onLocationChanged route fixes to the new
        // detector.
        this.switchToGpsJourneyMode();
        Logger.log("ALocationManager", "3");
        // On MediaTek hardware the system GPS provider is also asked for updates at zero interval
        // and distance; the listener ignores them, and a missing permission is only printed.
        if (RequestConfig.isMediaTek) {
            Logger.log("ALocationManager", "4");

            try {
                this.systemLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this.systemLocationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        Logger.log("ALocationManager", "5");
        // The start callback runs before journeyActive is set.
        if (this.startCallback != null) {
            Logger.log("ALocationManager", "6");
            this.startCallback.onStart();
        }
        Logger.log("ALocationManager", "7");
        // Must be true before sampleTimer finishes its first second, or its onFinish will not
        // restart it.
        journeyActive = true;
        FileStore.deleteObject("PingJiaPendingPhoneData.sdf", this.context);
        Logger.log("ALocationManager", "8");
        // sampleTimer dereferences journeyRecorder, which was assigned above, so it must not start
        // before this point.
        if (RequestConfig.hasAccelerometer) {
            this.sampleTimer.start();
        }
        Logger.log("ALocationManager", "9");
        // Broadcasts with the extra set to true; stopJourney sends the same intent with false.
        if (statusIntent == null) {
            statusIntent = new Intent("com.evvirix.journey.Journey_Status_Change_Action");
        }
        statusIntent.putExtra("com.evvirix.journey.Journey_Status_Change_Action", true);
        if (context != null)
            context.sendBroadcast(statusIntent);

    }

    /**
     * Has no null check; stopJourney checks stopCallback before calling it.
     */
    private void fireStopCallback() {
        this.stopCallback.onStop();
    }

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Holds at most one partial wake lock, tagged with this class's name and acquired without a
     * timeout, until releaseWakeLock.
     */
    private void acquireWakeLock() {
        if (this.wakeLock == null) {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, JourneyLocator.class.getCanonicalName());
            if (this.wakeLock != null) {
                this.wakeLock.acquire();
            }
        }
    }

    /**
     * Releases only a lock that is still held and then clears the field so the next acquire builds
     * a new one.
     */
    private void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            this.wakeLock = null;
        }
    }

    /**
     * Fixes are handled by mode; null fixes and the "null" mode do nothing.
     */
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (RequestConfig.isMediaTek) {
                // On MediaTek hardware the reported accuracy is replaced by one derived from the
                // satellite count, before any of the accuracy thresholds below are applied.
                location.setAccuracy(StringUtils.accuracyFromSatellites(location.getSatellites()));
            }

            switch(this.currentMode) {
                case "GPS_IN_JOURNEY_MODE":
                    if (this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
                        // Any fix within 30 m becomes the reference point for the jam test below.
                        if(location.getAccuracy() <= 30.0F){
                            lastAccurateLocation = location;
                        }
                        if (location.getAccuracy() > 0.0F && location.getAccuracy() <= 50.0F) {
                            // degrees to radians
                            gpsBearing = (float) (location.getBearing() * 0.017453292222222222D);
                            lastHeadingTime = System.currentTimeMillis();
                        }

                        // At the 1 s interval, eight minutes at or under 5 m/s ends the journey
                        // unless the car has still covered ground.
                        currentSpeed = location.getSpeed();

                        if (currentSpeed <= 5.0) {
                            lowSpeedCount++;
                            // Example: 480 slow fixes with lastSpeedLocation 350 m from
                            // lastAccurateLocation keeps the journey and halves the count; with
                            // either point null or only 120 m apart the journey stops.
                            if (lowSpeedCount >= 480) {

                                Logger.log("ALocationManager", "low speed get");
                                boolean keepMoving = false;
                                if(lastSpeedLocation != null && lastAccurateLocation != null) {
                                    double distance = CoordinateConverter.calculateLineDistance(
                                            new DPoint(lastSpeedLocation.getLatitude(), lastSpeedLocation.getLongitude()),
                                            new DPoint(lastAccurateLocation.getLatitude(), lastAccurateLocation.getLongitude()));
                                    keepMoving = distance > 200.0F;
                                }
                                if (!keepMoving) {
                                    // Returns at once, so the fix that ended the journey is not
                                    // recorded or sent to the detectors.
                                    this.stopJourney();
                                    lowSpeedCount = 0;
                                    return;
                                }

                                // moved more than 200 m while slow: traffic jam, the journey goes on
                                Logger.log("ALocationManager", "jam, keep move");
                                // Halving means the next jam check comes after another 240 slow
                                // fixes rather than after 480.
                                lowSpeedCount /= 2;
                            }
                        } else {
                            // A single fix above 5 m/s clears the count, so only an unbroken run
                            // of slow fixes can end the journey.
                            lowSpeedCount = 0;
                            if(location.getAccuracy() <= 30.0F) {
                                lastSpeedLocation = location;
                            }
                        }

                        // Every in-journey fix that does not end the journey is recorded as a type
                        // 1 sample with zero acceleration.
                        JourneyUtils.record(new SensorSample(location, 1, 0.0F));
                        // Only GPS-provider fixes restart the eight-minute timeout; network fixes
                        // do not, so a journey with no GPS fixes for eight minutes stops.
                        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) { // restart the GPS timeout
                            this.gpsTimeoutTimer.cancel();
                            this.gpsTimeoutTimer.start();
                        }

                        // Copies the fix into the detector's own fix type, stamped with both its
                        // fix time and the time it was received.
                        GpsFix gpsInfo = new GpsFix();
                        if (RequestConfig.isMediaTek) {
                            gpsInfo.setAccuracy(StringUtils.accuracyFromSatellites(location.getSatellites()));
                        } else {
                            gpsInfo.setAccuracy(location.getAccuracy());
                        }

                        gpsInfo.setSpeed(location.getSpeed());
                        gpsInfo.setLatitude(location.getLatitude());
                        gpsInfo.setLongitude(location.getLongitude());
                        gpsInfo.setTime(location.getTime());
                        gpsInfo.setReceiveTime(System.currentTimeMillis());
                        gpsInfo.setBearing(location.getBearing());
                        // switchToGpsJourneyMode is only reached through startJourney after the
                        // detector is built, so journeyRecorder is set in this mode.
                        this.journeyRecorder.addGpsFix(gpsInfo);
                        if (this.gpsRecorder != null) {
                            this.gpsRecorder.addGpsFix(gpsInfo);
                        }

                    }
                    break;
                case "NET_LOCATION_MODE":
                    if (this.currentMode.equals("NET_LOCATION_MODE")) {
                        boolean isRepeatedPosition = false;
                        // The window holds up to three fixes with distinct coordinates.
                        // isRepeatedPosition turns true when the fix repeats a stored position, and
                        // only then is the fix not added.
                        if (this.recentLocations.size() < 3) {
                            for(int i = 0; i < this.recentLocations.size(); ++i) {
                                if (this.recentLocations.get(i).getLongitude() == location.getLongitude() && this.recentLocations.get(i).getLatitude() == location.getLatitude()) {
                                    isRepeatedPosition = true;
                                    break;
                                }
                            }
                            if (!isRepeatedPosition) {
                                this.recentLocations.add(location);
                            }
                        } else {
                            // Distances in metres between the first and second, second and third,
                            // and first and third stored fixes.
                            double ab = CoordinateConverter.calculateLineDistance(new DPoint(this.recentLocations.get(0).getLatitude(), this.recentLocations.get(0).getLongitude()), new DPoint(this.recentLocations.get(1).getLatitude(), this.recentLocations.get(1).getLongitude()));
                            double bc = CoordinateConverter.calculateLineDistance(new DPoint(this.recentLocations.get(1).getLatitude(), this.recentLocations.get(1).getLongitude()), new DPoint(this.recentLocations.get(2).getLatitude(), this.recentLocations.get(2).getLongitude()));
                            double ac = CoordinateConverter.calculateLineDistance(new DPoint(this.recentLocations.get(0).getLatitude(), this.recentLocations.get(0).getLongitude()), new DPoint(this.recentLocations.get(2).getLatitude(), this.recentLocations.get(2).getLongitude()));
                            // The outer span must be the longest, so points that wander back and
                            // forth do not count as travel. Example: ab 40 m, bc 30 m, ac 60 m
                            // passes.
                            if (ac > bc && ac > ab) {
                                // Elapsed whole seconds between the second and third fixes only,
                                // not across the whole window.
                                long tc = Math.abs((this.recentLocations.get(2).getTime() - this.recentLocations.get(1).getTime()) / 1000L);
                                Logger.log("ALocationManager", "a\u3001b\u3001c -- time == " + tc);
                                // Example: ac 60 m over 10 s gives 6 m/s, enough to switch; a zero
                                // time divides by 10000 instead, so the speed stays far below the
                                // threshold.
                                this.currentSpeed = (float)(ac / (tc == 0L ? 10000L : tc));
                                if (this.currentSpeed >= 4.16D) { // 4.16 m/s is about 15 km/h
                                    Logger.log("ALocationManager", "a\u3001b\u3001c got, speed = " + this.currentSpeed + ", switch to GPS position mode");
                                    // The switch can be refused while ignoreNoJourneyMode is set,
                                    // yet the window is still cleared.
                                    this.switchToGpsNoJourneyMode();
                                    this.recentLocations.clear();
                                }
                            }

                            // After a clear the list is empty and nothing is removed; otherwise
                            // the oldest fix drops out.
                            if (!this.recentLocations.isEmpty()) {
                                this.recentLocations.remove(0);
                            }
                        }
                    }
                    break;
                case "GPS_NO_JOURNEY_MODE":
                    if (this.currentMode.equals("GPS_NO_JOURNEY_MODE")) {
                        this.currentSpeed = location.getSpeed();
                        // Above 12 m/s with accuracy within 5 m, one fix is enough to try starting
                        // a journey.
                        if (this.currentSpeed > 12.0D && location.getAccuracy() <= 5.0F) {
                            Logger.log("ALocationManager", "JUST_START_JOURNEY");
                            this.startJourneyAuto();
                        } else {
                            // Otherwise three fixes in a row at 4 m/s or more are needed; any
                            // slower fix resets the count.
                            if (this.currentSpeed >= 4.0D) {
                                fastSpeedCount++;
                                if (fastSpeedCount >= 3) {
                                    Logger.log("ALocationManager", "REPEAT_START_JOURNEY");
                                    // The count resets even when startJourneyAuto refuses because
                                    // auto mode is off.
                                    this.startJourneyAuto();
                                    fastSpeedCount = 0;
                                    Logger.log("ALocationManager", "currentGpsStartJourneyCount = " + fastSpeedCount);
                                }
                            } else {
                                fastSpeedCount = 0;
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Ignores every callback; it exists only so the MediaTek path can request system GPS updates
     * and stopJourney can remove them.
     */
    private LocationListener systemLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };
    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        public void onNmeaReceived(long timestamp, String nmea) {
            if (!StringUtils.isEmpty(nmea)) {
                String[] nmeaSplit = nmea.split(",");
                // The length check keeps index 8 in range before it is read.
                if (nmeaSplit[0].equalsIgnoreCase("$GPGGA") && nmeaSplit.length > 8 && !StringUtils.isEmpty(nmeaSplit[8])) {
                    try {
                        // Field 8 of a GGA sentence is the horizontal dilution of precision. Only
                        // sentences tagged $GPGGA are read. A value that fails to parse leaves the
                        // previous value in place.
                        RequestConfig.hdop = Float.parseFloat(nmeaSplit[8]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };

    /**
     * The first call creates the instance; later calls return the same object.
     */
    public static JourneyLocator getInstance() {
        if(instance == null){
            instance = new JourneyLocator();
        }
        return instance;
    }

    /**
     * Switches to network location with a 5 s interval.
     */
    private void switchToNetworkMode() {
        // Does nothing if already in network mode; the wake lock is only released on Lollipop and
        // later, where the GPS modes acquire it.
        if (!this.currentMode.equals("NET_LOCATION_MODE")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) this.releaseWakeLock();
            // Battery_Saving mode with a 5 s interval; no timer is restarted here, and only
            // devices before Lollipop have networkModeTimer to bring GPS back.
            this.clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            this.clientOption.setInterval(5000L);
            this.locationClient.setLocationOption(this.clientOption);
            this.currentMode = "NET_LOCATION_MODE";
        }
    }


    /**
     * Switches to GPS location while no journey is running.
     */
    public void switchToGpsNoJourneyMode() {
        // While the 90 s cooldown runs the call is only logged and the mode stays as it was.
        if (this.ignoreNoJourneyMode) {
            Logger.log("ALocationManager", "IgnoreGpsNoJourneyMode !!!");
        } else if (!this.currentMode.equals("GPS_NO_JOURNEY_MODE")) {
            // Lollipop and later hold a wake lock while GPS searches; older devices instead block
            // re-entry for 90 s.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.acquireWakeLock();
            } else {
                this.ignoreNoJourneyMode = true;
                this.noJourneyCooldownTimer.start();
            }

            // Device_Sensors mode with 1 s fixes, the same settings as journey mode.
            this.clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            this.clientOption.setInterval(1000L);
            this.locationClient.setLocationOption(this.clientOption);
            this.currentMode = "GPS_NO_JOURNEY_MODE";
            // Restarts the 25 s window in which a journey must begin before the mode falls back to
            // network location.
            this.noJourneyTimer.cancel();
            this.noJourneyTimer.start();
        }
    }


    /**
     * Switches to GPS location during a journey.
     */
    public void switchToGpsJourneyMode() {
        // Changes only the client settings and the mode; the leftover no-journey timer checks the
        // mode and does nothing, and the GPS timeout first starts with the first GPS-provider fix.
        Logger.log("ALocationManager", "CURRENT_MODE == " + this.currentMode);
        if (!this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
            Logger.log("ALocationManager", "GPS_IN_JOURNEY_LOCATION_INTERVAL == 1000");
            this.clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            this.clientOption.setInterval(1000L);
            this.locationClient.setLocationOption(this.clientOption);
            this.currentMode = "GPS_IN_JOURNEY_MODE";
        }
    }


    /**
     * Stops and destroys the location client, and lets go of what the GPS modes and a journey hold.
     * The mode goes back to its first value, so the timers find no mode to act on and start
     * enters GPS no-journey mode again.
     */
    public void stopLocationClient() {
        if (this.locationClient != null) {
            this.noJourneyTimer.cancel();
            this.gpsTimeoutTimer.cancel();
            this.releaseWakeLock();
            this.unregisterSensors();
            // Needs start to have set systemLocationManager, since it is used without a null
            // check.
            this.systemLocationManager.removeNmeaListener(this.nmeaListener);
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
            this.locationClient = null;
            this.clientOption = null;
            this.currentMode = "null";
        }
    }


    /**
     * Returns the last known location, or null without a client.
     */
    public AMapLocation getLastKnownLocation() {
        // Used for every recorded sample's position, so samples taken with no client carry a null
        // location.
        return this.locationClient != null ? this.locationClient.getLastKnownLocation() : null;
    }


    /**
     * Resets speed and counters.
     */
    public void resetCounters() {
        // Also clears the collector's step count so walking from before the reset does not count
        // toward the 30-step stop.
        this.currentSpeed = 0.0F;
        this.lowSpeedCount = 0;
        this.fastSpeedCount = 0;
        SensorCollector.stepCount = 0;
    }


    /**
     * Starts regardless of the auto-mode setting and holds a wake lock on Lollipop and later; does
     * nothing when a journey is already running.
     */
    public void startJourneyManually() {
        if (!this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) this.acquireWakeLock();
            Logger.log("ALocationManager", "manual start");
            this.startJourney();
        }
    }


    /**
     * Starts a journey if auto mode is enabled.
     */
    public void startJourneyAuto() {
        // Reads JourneyConfig.journeyConfigData without a null check, so that configuration must
        // be loaded before fixes can trigger an auto start.
        if (!this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
            if (JourneyConfig.journeyConfigData.isAutoMode) {
                Logger.log("ALocationManager", "auto start");
                this.startJourney();
            } else {
                Logger.log("ALocationManager", "isAutoMode == false, return!");
            }

        }
    }


    /**
     * Stops the running journey and switches to network location.
     */
    public void stopJourney() {
        // Does nothing outside journey mode, so repeated calls after the first have no effect.
        if (this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
            // Clearing both reference points keeps the next journey's jam test from measuring
            // against this one.
            lastSpeedLocation = null;
            lastAccurateLocation = null;
            Logger.log("ALocationManager", "journey stop !!!");
            Logger.log("ALocationManager", "switch to network location mode");

            this.resetCounters();
            journeyActive = false;

            // Once sensors are off and journeyActive is false, sampleTimer stops restarting after
            // its current second.
            this.unregisterSensors();
            // Network mode also releases the wake lock on Lollipop and later.
            this.switchToNetworkMode();
            this.systemLocationManager.removeUpdates(this.systemLocationListener);
            if (this.stopCallback != null) {
                this.fireStopCallback();
            }

            if (statusIntent == null) {
                statusIntent = new Intent("com.evvirix.journey.Journey_Status_Change_Action");
            }

            statusIntent.putExtra("com.evvirix.journey.Journey_Status_Change_Action", false);
            if (context != null)
                context.sendBroadcast(statusIntent);

            // Read after the journey ends so JourneyUtils keeps the detector's final orientation;
            // only its first two rows are logged.
            double[][] raw = this.journeyRecorder.getOrientationMatrix();
            JourneyUtils.orientationMatrix = raw;
            MatrixLog.log("ALocationManager", raw[0][0] + "," + raw[0][1] + "," + raw[0][2]);
            MatrixLog.log("ALocationManager", raw[1][0] + "," + raw[1][1] + "," + raw[1][2]);


            StateLog.log("ALocationManager", "--------------- STOP ---------------");
            PhoneLog.log("ALocationManager", "--------------- STOP ---------------");
            MatrixLog.log("ALocationManager", "--------------- STOP ---------------");
        }
    }


    /**
     * Reads the current cell id and compares it with the previous one.
     *
     * @return 是否切换过，true代表切换过基站
     */
    public boolean checkCellChanged() {
        // Falls back to the context's telephony service when initialize was given no manager.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // If the read throws, or the cell is neither CDMA nor GSM, cellId keeps its old value and
        // the result is false. The first call compares against 0, so any non-zero id reports a
        // change.
        lastCellId = cellId;
        try {
            if (telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
                cellId = ((CdmaCellLocation) telephonyManager.getCellLocation()).getBaseStationId();
                Logger.log("ALocationManager", "CDMA CID == " + cellId);
            } else if (telephonyManager.getCellLocation() instanceof GsmCellLocation) {
                cellId = ((GsmCellLocation) telephonyManager.getCellLocation()).getCid();
                Logger.log("ALocationManager", "CID == " + cellId);
            }

        } catch (NullPointerException e) {
            Logger.log("ALocationManager", "no sim");
            e.printStackTrace();
        } catch (SecurityException e1) {
            Logger.log("ALocationManager", "no phone permission");
        }

        return lastCellId != cellId;

    }

    /**
     * Logs the smoothed state with Euler angles from its rotation quaternion, records it and resets it.
     */
    public void computeAndSaveState() {
        // Treats the smoothed rotation as the vector part of a unit quaternion and rebuilds the
        // scalar part; if qx²+qy²+qz² exceeds 1 the square root gives NaN and so do all three
        // angles.
        double qx = journeyState.rotationX;
        double qy = journeyState.rotationY;
        double qz = journeyState.rotationZ;
        // twice the scalar part of the unit quaternion
        double w2 = Math.sqrt(1.0 - (qx*qx + qy*qy + qz*qz)) * 2.0;
        double y2 = qy * 2.0;
        double x2 = qx * 2.0;
        double yy2 = y2 * qy;
        // Standard quaternion to roll, pitch and yaw conversion. Example: qx = qy = 0 and qz =
        // 0.7071 give w2 = 1.4142, roll 0, pitch 0 and yaw atan2(1.0, 0) = π/2.
        double roll = Math.atan2(w2 * qx + y2 * qz, 1.0 - qx * x2 - yy2);
        double pitch = Math.asin(w2 * qy - x2 * qz);
        double yaw = Math.atan2(w2 * qz + x2 * qy, 1.0 - yy2 - 2.0 * qz * qz);
        // Adding about 2π maps yaw from (−π, π] into [0, 2π).
        if(yaw < 0.0) yaw += 6.2831852;
        StateLog.log("ALocationManager",
                journeyState.distance + "," + journeyState.maxSpeed + "," + journeyState.movingFlag + "," +
                        roll + "," + pitch + "," + yaw + "," + journeyState.headingAlignment);

        // The record stores the raw quaternion parts rather than the angles, and headingAlignment
        // is only logged, not recorded.
        TripEvent tripEvent = new TripEvent();
        tripEvent.timestamp = journeyState.startTime;
        tripEvent.distance = journeyState.distance;
        tripEvent.movingFlag = journeyState.movingFlag;
        tripEvent.maxSpeed = journeyState.maxSpeed;
        tripEvent.rotationX = journeyState.rotationX;
        tripEvent.rotationY = journeyState.rotationY;
        tripEvent.rotationZ = journeyState.rotationZ;
        JourneyUtils.record(tripEvent);
        journeyState.reset();
    }



    // methods for user

    /**
     *initialize
     */
    public void initialize(Context context, TelephonyManager manager) {
        // Must run before start, which reads the context; the manager may be null, in which case
        // checkCellChanged fetches one.
        this.context = context;
        this.telephonyManager = manager;
    }

    /**
     * Builds every timer before creating the client, because switchToGpsNoJourneyMode below starts
     * noJourneyTimer and, before Lollipop, noJourneyCooldownTimer.
     */
    public void start(){
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

        // After 25 s in GPS no-journey mode without a journey, a change of cell keeps the mode for
        // another 25 s; an unchanged cell drops to network location.
        this.noJourneyTimer = new CountDownTimer(25000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (JourneyLocator.this.currentMode.equals("GPS_NO_JOURNEY_MODE")) {
                    boolean cellIdChanged = JourneyLocator.this.checkCellChanged();
                    if (cellIdChanged) {
                        Logger.log("ALocationManager", "C i C, keep G_N_J_M!");
                        JourneyLocator.this.noJourneyTimer.start();
                    } else {
                        Logger.log("ALocationManager", "no start in x s, switch to network location mode!");
                        JourneyLocator.this.switchToNetworkMode();
                    }
                }

            }
        };
        // Restarts itself on every finish, so on devices before Lollipop it moves network mode to
        // GPS no-journey mode every 12 minutes.
        this.networkModeTimer = new CountDownTimer(720000L, 1000L) { // every 12 minutes
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (JourneyLocator.this.currentMode.equals("NET_LOCATION_MODE")) {
                    Logger.log("ALocationManager", "every 12 mins, switch to GPS no journey mode !");
                    JourneyLocator.this.switchToGpsNoJourneyMode();
                }

                JourneyLocator.this.networkModeTimer.cancel();
                JourneyLocator.this.networkModeTimer.start();
            }
        };
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.networkModeTimer.start();
        }

        // Eight minutes with no GPS-provider fix ends a running journey; each such fix restarts
        // it.
        this.gpsTimeoutTimer = new CountDownTimer(480000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (JourneyLocator.this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
                    Logger.log("ALocationManager", "GPS time out");
                    JourneyLocator.this.stopJourney();
                }

            }
        };
        // Ends the 90 s block set by switchToGpsNoJourneyMode on devices before Lollipop.
        this.noJourneyCooldownTimer = new CountDownTimer(90000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                JourneyLocator.this.ignoreNoJourneyMode = false;
            }
        };
        // Each round lasts 1 s with ticks every 50 ms; onFinish starts another round while a
        // journey is active, so frames flow for the whole journey.
        this.sampleTimer = new CountDownTimer(1000L, 50L) { // feeds sensor values to the detector every 50 ms
            public void onTick(long millisUntilFinished) {
                JourneyLocator.this.sampleValues[0] = SensorCollector.acceleration.x;
                JourneyLocator.this.sampleValues[1] = SensorCollector.acceleration.y;
                JourneyLocator.this.sampleValues[2] = SensorCollector.acceleration.z;
                JourneyLocator.this.sampleValues[3] = SensorCollector.rotation.x;
                JourneyLocator.this.sampleValues[4] = SensorCollector.rotation.y;
                JourneyLocator.this.sampleValues[5] = SensorCollector.rotation.z;
                SensorFrame sample = new SensorFrame(System.currentTimeMillis(), JourneyLocator.this.sampleValues);
                JourneyLocator.this.journeyRecorder.addSensorFrame(sample);
                // Oldest reading is dropped once the history passes 260 entries.
                JourneyLocator.this.sampleHistory.add(SensorCollector.acceleration);
                if (JourneyLocator.this.sampleHistory.size() > 260) {
                    JourneyLocator.this.sampleHistory.remove();
                }

            }

            public void onFinish() {
                if (JourneyLocator.journeyActive) {
                    JourneyLocator.this.sampleTimer.start();
                }

            }
        };
        // Records one sample with the acceleration history per run: on the first tick if no
        // journey is active, then cancels; otherwise when the 5 s are up.
        this.locationSendTimer = new CountDownTimer(5000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                if (!JourneyLocator.journeyActive) {
                    if (JourneyLocator.this.sampleHistory != null) {
                        SensorSample sensorSampleItem = new SensorSample(JourneyLocator.this.getLastKnownLocation(), 1, 0.0F);
                        sensorSampleItem.accelerationHistory.addAll(JourneyLocator.this.sampleHistory);
                        JourneyUtils.record(sensorSampleItem);
                    }

                    JourneyLocator.this.locationSendTimer.cancel();
                }

            }

            public void onFinish() {
                if (JourneyLocator.this.sampleHistory == null) {
                    JourneyLocator.this.sampleHistory = new LinkedList<>();
                } else {
                    SensorSample item = new SensorSample(JourneyLocator.this.getLastKnownLocation(), 1, 0.0F);
                    item.accelerationHistory.addAll(JourneyLocator.this.sampleHistory);
                    JourneyUtils.record(item);
                }

            }
        };
        // Each tick updates the smoothed state with 0.8 of the old value and 0.2 of the new
        // reading.
        this.updateTimer = new CountDownTimer(18000000L, 1000L) { // smooths the driving state every second
            public void onTick(long millisUntilFinished) {
                // Max speed only takes speeds from fixes with accuracy in (0, 50] metres.
                if (JourneyLocator.this.locationClient != null && JourneyLocator.this.locationClient.getLastKnownLocation() != null && JourneyLocator.this.locationClient.getLastKnownLocation().getAccuracy() > 0.0F && JourneyLocator.this.locationClient.getLastKnownLocation().getAccuracy() <= 50.0F) {
                    JourneyLocator.this.journeyState.maxSpeed = JourneyLocator.this.journeyState.maxSpeed < JourneyLocator.this.locationClient.getLastKnownLocation().getSpeed() ? JourneyLocator.this.locationClient.getLastKnownLocation().getSpeed() : JourneyLocator.this.journeyState.maxSpeed;
                }
                JourneyLocator.this.journeyState.movingFlag = (float)(JourneyLocator.this.journeyState.movingFlag * 0.8D + JourneyLocator.sensorAcceleration * 0.2D);
                // The blend is snapped to 0 or 1 every tick, so from 0 it becomes 1 only when
                // sensorAcceleration is at least 3 (0.2 × 3 = 0.6), and from 1 it stays 1 while
                // sensorAcceleration is at least −1.
                JourneyLocator.this.journeyState.movingFlag = JourneyLocator.this.journeyState.movingFlag >= 0.6 ? 1.0F : 0.0F;
                JourneyLocator.this.journeyState.rotationX = (float)(JourneyLocator.this.journeyState.rotationX * 0.8D + JourneyLocator.sensorValues[1] * 0.2D);
                JourneyLocator.this.journeyState.rotationY = (float)(JourneyLocator.this.journeyState.rotationY * 0.8D + JourneyLocator.sensorValues[2] * 0.2D);
                JourneyLocator.this.journeyState.rotationZ = (float)(JourneyLocator.this.journeyState.rotationZ * 0.8D + JourneyLocator.sensorValues[3] * 0.2D);
                // Heading alignment is only blended while the GPS bearing is under 5 s old;
                // otherwise headingCosine and the alignment keep their last values.
                if (System.currentTimeMillis() - JourneyLocator.this.lastHeadingTime <= 5000L) {
                    JourneyLocator.headingCosine = (float)Math.cos(JourneyLocator.sensorHeading - JourneyLocator.gpsBearing);
                    JourneyLocator.this.journeyState.headingAlignment = (float)(JourneyLocator.this.journeyState.headingAlignment * 0.8D + JourneyLocator.headingCosine * 0.2D);
                }

                // Marks the start of the state period on the first tick where startTime is 0.
                if (JourneyLocator.this.journeyState.startTime == 0L) {
                    JourneyLocator.this.journeyState.startTime = System.currentTimeMillis();
                }

            }

            public void onFinish() {
            }
        };
        // Walking above 5 m/s does not count; at 30 steps at or under that speed a running journey
        // stops, and the count resets either way.
        SensorCollector.getInstance().setStepListener(new SensorCollector.StepListener() { // stops the journey after 30 steps at low speed
            public void onStep() {
                if (JourneyLocator.this.currentSpeed > 5.0F) {
                    SensorCollector.stepCount = 0;
                } else if (SensorCollector.stepCount >= 30) {
                    if (JourneyLocator.this.currentMode.equals("GPS_IN_JOURNEY_MODE")) {
                        Logger.log("ALocationManager", "step count get");
                        JourneyLocator.this.stopJourney();
                    }
                    SensorCollector.stepCount = 0;
                }

            }
        });
        // The client is built after the timers and given a new option, so the mode switch below
        // can configure it before location starts.
        this.locationClient = new AMapLocationClient(this.context);
        this.locationClient.setLocationListener(this);
        this.clientOption = new AMapLocationClientOption();
        // Every start begins in GPS no-journey mode, which starts the 25 s window and, on Lollipop
        // and later, takes the wake lock.
        this.switchToGpsNoJourneyMode();
        // Stopping first means location always starts with the option set by the mode switch.
        this.locationClient.stopLocation();
        this.locationClient.startLocation();
        this.systemLocationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        try {
            // Missing location permission only prints the error, and the HDOP value then stays as
            // it was.
            this.systemLocationManager.addNmeaListener(this.nmeaListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }


    /**
     * May be null; stopJourney checks it before calling.
     */
    public void setStopCallback(StopCallback callback) {
        this.stopCallback = callback;
    }

    /**
     * May be null; startJourney checks it before calling.
     */
    public void setStartCallback(StartCallback callback){
        this.startCallback = callback;
    }

    public interface StopCallback{
        void onStop();
    }

    public interface StartCallback{
        void onStart();
    }

}
