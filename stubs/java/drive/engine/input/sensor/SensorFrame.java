// Stand-in for the driving-detection engine's sensor frame (drive.engine.input.sensor.SensorFrame).
package drive.engine.input.sensor;

public class SensorFrame {
    private final long timestamp;
    private final double[] values;

    /**
     * @param timestampMs ms
     * @param values      accX, accY, accZ, rotX, rotY, rotZ; copied, the caller may reuse its array
     */
    public SensorFrame(long timestampMs, double[] values) {
        this.timestamp = timestampMs;
        this.values = values.clone();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double[] getValues() {
        return values;
    }
}
