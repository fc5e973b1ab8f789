/*
 * Plain serializable record of one driving segment. JourneyUtils appends it to the journey
 * summary, which uploads it unchanged as one entry of the summary's segments array.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * 一段行驶（两次停车之间），检测引擎 SegmentEvent 的副本。速度 m/s，时间 ms，时长 s，距离 m
 */
public class SegmentEventData implements Serializable {
    private static final long serialVersionUID = 1L;

    public double startSpeed;
    public double endSpeed;
    public double maxSpeed;
    public double minSpeed;
    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;
    public long startTime;
    public long endTime;
    public double duration;
    public double distance;

    public SegmentEventData() {
    }
}
