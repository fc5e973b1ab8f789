// Stand-in for the driving-detection engine's phone-usage callback (drive.engine.detect.phone.callback.PhoneUsageListener).
package drive.engine.detect.phone.callback;

public interface PhoneUsageListener {
    /**
     * @param timeStamp start of the use, ms
     * @param duration  seconds
     * @param latitude  position of the last fix at the start
     * @param longitude position of the last fix at the start
     * @param speed     speed of the last fix at the start, m/s
     */
    void onPhoneUsage(long timeStamp, double duration, double latitude, double longitude, double speed);
}
