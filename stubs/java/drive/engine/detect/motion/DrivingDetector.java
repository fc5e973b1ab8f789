// Stand-in for the driving-detection engine's detector (drive.engine.detect.motion.DrivingDetector).
package drive.engine.detect.motion;

import drive.engine.detect.gps.GpsFix;
import drive.engine.detect.gps.GpsHarshDetector;
import drive.engine.detect.gps.GpsHarshEventListener;
import drive.engine.detect.phone.callback.PhoneUsageListener;
import drive.engine.event.SegmentEvent;
import drive.engine.event.SegmentEventListener;
import drive.engine.event.SegmentStats;
import drive.engine.event.SegmentStatsListener;
import drive.engine.input.sensor.SensorFrame;

/**
 * Detector of one journey, fed with GPS fixes and sensor frames. Every listener is called
 * synchronously on the thread that feeds the detector.
 * <ul>
 * <li>Harsh acceleration, braking and turns: from the speed and bearing change between fixes
 * (GpsHarshDetector), reported with category CATEGORY_GPS.</li>
 * <li>SegmentStats: one per STATS_FIXES fixes; each run starts at the fix that ended the one
 * before.</li>
 * <li>SegmentEvent: one per stretch of driving, from the first fix above STOP_SPEED to the next
 * fix at or below it.</li>
 * <li>Phone use: the gravity direction in the sensor frames tilts PHONE_TILT or more away from
 * where the phone rests while the car goes PHONE_MIN_SPEED or faster, for at least PHONE_MIN_USE.
 * A tilt that lasts PHONE_RESEAT is taken as the phone put down in a new place: that place
 * becomes the resting one and no use is reported.</li>
 * <li>The orientation matrix (phone to car) is the identity.</li>
 * </ul>
 */
public class DrivingDetector {
    public static final int CATEGORY_GPS = 1;
    public static final int STATS_FIXES = 60;
    public static final double STOP_SPEED = 1.0;        // m/s
    public static final double PHONE_TILT = 35.0;       // degrees
    public static final double PHONE_MIN_SPEED = 5.0;   // m/s
    public static final long PHONE_MIN_USE = 2000L;     // ms
    public static final long PHONE_RESEAT = 60000L;     // ms
    /** frames averaged before the resting position is taken, about 1 s at 20 Hz */
    private static final int SETTLE_FRAMES = 20;
    private static final double EARTH_RADIUS = 6371000.0;

    private final HarshEventListener harshEventListener;
    private PhoneUsageListener phoneUsageListener;
    private SegmentEventListener segmentEventListener;
    private SegmentStatsListener segmentStatsListener;
    private final GpsHarshDetector harshDetector;

    private GpsFix lastFix;

    // current statistics run
    private GpsFix statsStart;
    private int statsFixes;
    private double statsDistance;
    private double statsMaxSpeed;
    private double statsMinSpeed;
    private int accelerationCount;
    private int brakeCount;
    private int turnCount;

    // current stretch of driving
    private GpsFix stretchStart;
    private double stretchDistance;
    private double stretchMaxSpeed;
    private double stretchMinSpeed;

    // phone use
    private double[] gravity;
    private int gravityFrames;
    private double[] restingGravity;
    private long useStart;
    private GpsFix useFix;

    private DrivingDetector(HarshEventListener listener) {
        this.harshEventListener = listener;
        this.harshDetector = new GpsHarshDetector(new GpsHarshEventListener() {
            public void onHarshEvent(long time, int direction, int grade, double acel) {
                switch (direction) {
                    case 1:
                        accelerationCount++;
                        break;
                    case 2:
                        brakeCount++;
                        break;
                    case 3:
                        turnCount++;
                        break;
                }
                if (harshEventListener != null) {
                    harshEventListener.onHarshEvent(time, CATEGORY_GPS, direction, grade, acel);
                }
            }
        });
    }

    public static DrivingDetector create(HarshEventListener listener) {
        return new DrivingDetector(listener);
    }

    public void setPhoneUsageListener(PhoneUsageListener listener) {
        this.phoneUsageListener = listener;
    }

    public void setSegmentEventListener(SegmentEventListener listener) {
        this.segmentEventListener = listener;
    }

    public void setSegmentStatsListener(SegmentStatsListener listener) {
        this.segmentStatsListener = listener;
    }

    public void addGpsFix(GpsFix fix) {
        double step = lastFix == null ? 0 : distance(lastFix, fix);
        lastFix = fix;
        harshDetector.addGpsFix(fix);
        addToStats(fix, step);
        addToStretch(fix, step);
    }

    public void addSensorFrame(SensorFrame frame) {
        double[] values = frame.getValues();
        if (gravity == null) {
            gravity = new double[]{values[0], values[1], values[2]};
        } else {
            for (int i = 0; i < 3; i++) {
                gravity[i] += 0.1 * (values[i] - gravity[i]);
            }
        }
        gravityFrames++;
        if (gravityFrames < SETTLE_FRAMES) {
            return;
        }
        if (restingGravity == null) {
            restingGravity = gravity.clone();
            return;
        }

        long now = frame.getTimestamp();
        double tilt = angle(restingGravity, gravity);
        if (useStart == 0) {
            if (tilt >= PHONE_TILT && lastFix != null && lastFix.getSpeed() >= PHONE_MIN_SPEED) {
                useStart = now;
                useFix = lastFix;
            }
        } else if (tilt < PHONE_TILT) {
            if (now - useStart >= PHONE_MIN_USE && phoneUsageListener != null) {
                phoneUsageListener.onPhoneUsage(useStart, (now - useStart) / 1000.0,
                        useFix.getLatitude(), useFix.getLongitude(), useFix.getSpeed());
            }
            useStart = 0;
            useFix = null;
        } else if (now - useStart >= PHONE_RESEAT) {
            restingGravity = gravity.clone();
            useStart = 0;
            useFix = null;
        }
    }

    /**
     * Rotation from phone axes to car axes.
     */
    public double[][] getOrientationMatrix() {
        return new double[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    }

    private void addToStats(GpsFix fix, double step) {
        if (statsStart == null) {
            startStats(fix);
            return;
        }
        statsFixes++;
        statsDistance += step;
        statsMaxSpeed = Math.max(statsMaxSpeed, fix.getSpeed());
        statsMinSpeed = Math.min(statsMinSpeed, fix.getSpeed());
        if (statsFixes >= STATS_FIXES) {
            if (segmentStatsListener != null) {
                segmentStatsListener.onSegmentStats(new SegmentStats(statsStart.getTime(), fix.getTime(),
                        statsMaxSpeed, statsMinSpeed,
                        statsStart.getLatitude(), statsStart.getLongitude(), fix.getLatitude(), fix.getLongitude(),
                        statsDistance, accelerationCount, brakeCount, turnCount));
            }
            accelerationCount = 0;
            brakeCount = 0;
            turnCount = 0;
            startStats(fix);
        }
    }

    private void startStats(GpsFix fix) {
        statsStart = fix;
        statsFixes = 1;
        statsDistance = 0;
        statsMaxSpeed = fix.getSpeed();
        statsMinSpeed = fix.getSpeed();
    }

    private void addToStretch(GpsFix fix, double step) {
        if (stretchStart == null) {
            if (fix.getSpeed() > STOP_SPEED) {
                stretchStart = fix;
                stretchDistance = 0;
                stretchMaxSpeed = fix.getSpeed();
                stretchMinSpeed = fix.getSpeed();
            }
            return;
        }
        stretchDistance += step;
        stretchMaxSpeed = Math.max(stretchMaxSpeed, fix.getSpeed());
        stretchMinSpeed = Math.min(stretchMinSpeed, fix.getSpeed());
        if (fix.getSpeed() <= STOP_SPEED) {
            if (segmentEventListener != null) {
                segmentEventListener.onSegmentEvent(new SegmentEvent(stretchStart.getSpeed(), fix.getSpeed(),
                        stretchMaxSpeed, stretchMinSpeed,
                        stretchStart.getLatitude(), stretchStart.getLongitude(), fix.getLatitude(), fix.getLongitude(),
                        stretchStart.getTime(), fix.getTime(), stretchDistance));
            }
            stretchStart = null;
        }
    }

    /** great-circle distance in m */
    private static double distance(GpsFix a, GpsFix b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** angle between two vectors in degrees; 0 when either has no length */
    private static double angle(double[] a, double[] b) {
        double normA = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
        double normB = Math.sqrt(b[0] * b[0] + b[1] * b[1] + b[2] * b[2]);
        if (normA == 0 || normB == 0) {
            return 0;
        }
        double cos = (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]) / (normA * normB);
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cos))));
    }
}
