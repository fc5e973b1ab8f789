// Stand-in for the driving-detection engine's segment statistics (drive.engine.event.SegmentStats).
package drive.engine.event;

/**
 * Statistics of a run of consecutive fixes. Speeds in m/s, times in ms, duration in s,
 * distance in m; the counts are the harsh events reported within the run.
 */
public class SegmentStats {
    private final long startTime;
    private final long endTime;
    private final double maxSpeed;
    private final double minSpeed;
    private final double startLatitude;
    private final double startLongitude;
    private final double endLatitude;
    private final double endLongitude;
    private final double distance;
    private final int accelerationCount;
    private final int brakeCount;
    private final int turnCount;

    public SegmentStats(long startTime, long endTime, double maxSpeed, double minSpeed,
                        double startLatitude, double startLongitude, double endLatitude, double endLongitude,
                        double distance, int accelerationCount, int brakeCount, int turnCount) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.distance = distance;
        this.accelerationCount = accelerationCount;
        this.brakeCount = brakeCount;
        this.turnCount = turnCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getDuration() {
        return (endTime - startTime) / 1000.0;
    }

    /** distance over duration; 0 for a run without duration */
    public double getAverageSpeed() {
        double duration = getDuration();
        return duration > 0 ? distance / duration : 0;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public double getDistance() {
        return distance;
    }

    public int getAccelerationCount() {
        return accelerationCount;
    }

    public int getBrakeCount() {
        return brakeCount;
    }

    public int getTurnCount() {
        return turnCount;
    }
}
