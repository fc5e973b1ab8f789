// Stand-in for the driving-detection engine's harsh-event callback (drive.engine.detect.motion.HarshEventListener).
package drive.engine.detect.motion;

public interface HarshEventListener {
    /**
     * @param time      fix time of the event, ms
     * @param category  source of the event (DrivingDetector.CATEGORY_GPS)
     * @param direction 1 acceleration, 2 braking, 3 turn
     * @param grade     1 (mild) to 3 (severe)
     * @param acel      m/s²
     */
    void onHarshEvent(long time, int category, int direction, int grade, double acel);
}
