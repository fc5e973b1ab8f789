/*
 * Running aggregate of a journey's segment statistics, plus the list of its driving segments.
 * JourneyUtils.record builds it up, and it is serialized into the upload's summary. It reuses the
 * inherited SegmentStatsData fields as totals, and segmentCount tells whether the first segment
 * has been folded in yet.
 */
package com.evvirix.journey.request.payload;

import com.evvirix.journey.model.SegmentEventData;
import com.evvirix.journey.model.SegmentStatsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 行程汇总：检测引擎各段统计（SegmentStatsData）的合计，以及各段行驶（SegmentEventData）。
 * 速度 m/s，时间 ms，时长 s，距离 m
 */
public class JourneySummary extends SegmentStatsData {
    private static final long serialVersionUID = 1L;

    /** 已合计的统计段数 */
    public int segmentCount;
    public ArrayList<SegmentEventData> segmentEvents = new ArrayList<>();

    /**
     * The first segment sets the start point, start time and speed bounds, and later ones only
     * widen the bounds. End values come from the latest call, so segments must arrive in time
     * order. Average speed is recomputed from the totals rather than averaged per segment. For
     * example, 1000 m over 100 s plus 500 m over 150 s gives 1500 / 250 = 6 m/s, not the mean of
     * 10 and 3.33. A zero total duration gives 0 instead of dividing by zero.
     */
    public void addSegmentStats(SegmentStatsData stats) {
        if (segmentCount == 0) {
            startTime = stats.startTime;
            startLatitude = stats.startLatitude;
            startLongitude = stats.startLongitude;
            maxSpeed = stats.maxSpeed;
            minSpeed = stats.minSpeed;
        } else {
            maxSpeed = Math.max(maxSpeed, stats.maxSpeed);
            minSpeed = Math.min(minSpeed, stats.minSpeed);
        }
        endTime = stats.endTime;
        endLatitude = stats.endLatitude;
        endLongitude = stats.endLongitude;
        distance += stats.distance;
        duration += stats.duration;
        averageSpeed = duration > 0 ? distance / duration : 0;
        accelerationCount += stats.accelerationCount;
        brakeCount += stats.brakeCount;
        turnCount += stats.turnCount;
        segmentCount++;
    }

    public void addSegmentEvent(SegmentEventData segmentEvent) {
        segmentEvents.add(segmentEvent);
    }

    /**
     * Latitude and longitude keys are shortened to Lat and Lng. The segments key is always
     * present, possibly as an empty array, and each entry copies one SegmentEventData.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        json.put("distance", distance);
        json.put("duration", duration);
        json.put("averageSpeed", averageSpeed);
        json.put("maxSpeed", maxSpeed);
        json.put("minSpeed", minSpeed);
        json.put("startLat", startLatitude);
        json.put("startLng", startLongitude);
        json.put("endLat", endLatitude);
        json.put("endLng", endLongitude);
        json.put("accelerationCount", accelerationCount);
        json.put("brakeCount", brakeCount);
        json.put("turnCount", turnCount);
        json.put("segmentCount", segmentCount);
        JSONArray segments = new JSONArray();
        for (SegmentEventData event : segmentEvents) {
            JSONObject item = new JSONObject();
            item.put("startTime", event.startTime);
            item.put("endTime", event.endTime);
            item.put("duration", event.duration);
            item.put("distance", event.distance);
            item.put("startSpeed", event.startSpeed);
            item.put("endSpeed", event.endSpeed);
            item.put("maxSpeed", event.maxSpeed);
            item.put("minSpeed", event.minSpeed);
            item.put("startLat", event.startLatitude);
            item.put("startLng", event.startLongitude);
            item.put("endLat", event.endLatitude);
            item.put("endLng", event.endLongitude);
            segments.put(item);
        }
        json.put("segments", segments);
        return json;
    }
}
