// Stand-in for the driving-detection engine's segment event (drive.engine.event.SegmentEvent).
package drive.engine.event;

/**
 * One stretch of driving between two stops. Speeds in m/s, times in ms, duration in s,
 * distance in m.
 */
public class SegmentEvent {
    private final double startSpeed;
    private final double endSpeed;
    private final double maxSpeed;
    private final double minSpeed;
    private final double startLatitude;
    private final double startLongitude;
    private final double endLatitude;
    private final double endLongitude;
    private final long startTime;
    private final long endTime;
    private final double distance;

    public SegmentEvent(double startSpeed, double endSpeed, double maxSpeed, double minSpeed,
                        double startLatitude, double startLongitude, double endLatitude, double endLongitude,
                        long startTime, long endTime, double distance) {
        this.startSpeed = startSpeed;
        this.endSpeed = endSpeed;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.startTime = startTime;
        this.endTime = endTime;
        this.distance = distance;
    }

    public double getStartSpeed() {
        return startSpeed;
    }

    public double getEndSpeed() {
        return endSpeed;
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

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getDuration() {
        return (endTime - startTime) / 1000.0;
    }

    public double getDistance() {
        return distance;
    }
}
