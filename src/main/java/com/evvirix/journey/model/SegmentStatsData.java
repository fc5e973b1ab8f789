/*
 * Serializable statistics for one stretch of location points. It also serves as the base class of
 * JourneySummary, whose addSegmentStats folds many of these into the same fields as running
 * totals.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * 一段连续定位点的统计，检测引擎 SegmentStats 的副本。速度 m/s，时间 ms，时长 s，距离 m
 */
public class SegmentStatsData implements Serializable {
    private static final long serialVersionUID = 1L;

    public long startTime;
    public long endTime;
    public double averageSpeed;
    public double maxSpeed;
    public double minSpeed;
    public double startLatitude;
    public double startLongitude;
    public double endLatitude;
    public double endLongitude;
    public double distance;
    public double duration;
    public int accelerationCount;
    public int brakeCount;
    public int turnCount;

    public SegmentStatsData() {
    }
}
