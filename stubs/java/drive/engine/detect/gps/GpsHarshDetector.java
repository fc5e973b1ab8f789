// Stand-in for the driving-detection engine's GPS harsh-event detector (drive.engine.detect.gps.GpsHarshDetector).
package drive.engine.detect.gps;

/**
 * Compares each fix with the previous one. A speed change per second at or above
 * ACCELERATION_THRESHOLD is an acceleration (direction 1), at or below BRAKE_THRESHOLD a braking
 * (direction 2); a bearing change per second at or above TURN_RATE_THRESHOLD while both fixes are
 * at TURN_MIN_SPEED or faster is a turn (direction 3). One event is reported per episode: the
 * same direction is reported again only after a pair of fixes without it. Events are reported
 * synchronously on the caller's thread.
 */
public class GpsHarshDetector {
    public static final double ACCELERATION_THRESHOLD = 3.0;   // m/s²
    public static final double BRAKE_THRESHOLD = -3.5;         // m/s²
    public static final double TURN_RATE_THRESHOLD = 30.0;     // degrees per second
    public static final double TURN_MIN_SPEED = 5.0;           // m/s
    /** fixes further apart than this are not compared */
    public static final long MAX_FIX_GAP = 5000L;              // ms
    /** fixes less accurate than this are not compared */
    public static final float MAX_ACCURACY = 50.0F;            // m

    private final GpsHarshEventListener listener;
    private GpsFix lastFix;
    private int lastDirection = 0;

    public GpsHarshDetector(GpsHarshEventListener listener) {
        this.listener = listener;
    }

    public void addGpsFix(GpsFix fix) {
        GpsFix previous = lastFix;
        lastFix = fix;
        if (previous == null) {
            return;
        }
        long gap = fix.getTime() - previous.getTime();
        if (gap <= 0 || gap > MAX_FIX_GAP || fix.getAccuracy() > MAX_ACCURACY || previous.getAccuracy() > MAX_ACCURACY) {
            lastDirection = 0;
            return;
        }
        double seconds = gap / 1000.0;
        double speedRate = (fix.getSpeed() - previous.getSpeed()) / seconds;

        int direction = 0;
        double value = 0;
        double threshold = 1;
        if (speedRate >= ACCELERATION_THRESHOLD) {
            direction = 1;
            value = speedRate;
            threshold = ACCELERATION_THRESHOLD;
        } else if (speedRate <= BRAKE_THRESHOLD) {
            direction = 2;
            value = speedRate;
            threshold = BRAKE_THRESHOLD;
        } else if (fix.getSpeed() >= TURN_MIN_SPEED && previous.getSpeed() >= TURN_MIN_SPEED) {
            double turnRate = Math.abs(bearingChange(previous.getBearing(), fix.getBearing())) / seconds;
            if (turnRate >= TURN_RATE_THRESHOLD) {
                direction = 3;
                // lateral acceleration v·ω
                value = fix.getSpeed() * Math.toRadians(turnRate);
                threshold = TURN_MIN_SPEED * Math.toRadians(TURN_RATE_THRESHOLD);
            }
        }

        if (direction != 0 && direction != lastDirection && listener != null) {
            listener.onHarshEvent(fix.getTime(), direction, grade(value / threshold), value);
        }
        lastDirection = direction;
    }

    /** change from one bearing to the other in degrees, within [-180, 180] */
    private static double bearingChange(double from, double to) {
        double change = (to - from) % 360.0;
        if (change > 180.0) {
            change -= 360.0;
        } else if (change < -180.0) {
            change += 360.0;
        }
        return change;
    }

    /** ratio of the value to its threshold: below 1.5 grade 1, below 2 grade 2, else 3 */
    private static int grade(double ratio) {
        if (ratio < 1.5) {
            return 1;
        }
        if (ratio < 2.0) {
            return 2;
        }
        return 3;
    }
}
