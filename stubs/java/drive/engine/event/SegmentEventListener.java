// Stand-in for the driving-detection engine's segment callback (drive.engine.event.SegmentEventListener).
package drive.engine.event;

public interface SegmentEventListener {
    void onSegmentEvent(SegmentEvent event);
}
