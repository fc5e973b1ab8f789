// Stand-in for the driving-detection engine's segment statistics callback (drive.engine.event.SegmentStatsListener).
package drive.engine.event;

public interface SegmentStatsListener {
    void onSegmentStats(SegmentStats stats);
}
