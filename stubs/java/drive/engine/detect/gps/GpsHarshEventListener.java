// Stand-in for the driving-detection engine's GPS harsh-event callback (drive.engine.detect.gps.GpsHarshEventListener).
package drive.engine.detect.gps;

public interface GpsHarshEventListener {
    /**
     * @param time      fix time of the event, ms
     * @param direction 1 acceleration, 2 braking, 3 turn
     * @param grade     1 (mild) to 3 (severe)
     * @param acel      m/s²: speed change per second (negative when braking) or lateral acceleration of a turn
     */
    void onHarshEvent(long time, int direction, int grade, double acel);
}
