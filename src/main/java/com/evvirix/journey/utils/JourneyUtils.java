/*
 * Static store of the journey in progress. The record overloads append samples, calls, phone-usage
 * events, segment events and segment statistics, and reset discards them together. All of it is
 * shared static state with no synchronization applied.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.model.MotionEvent;
import com.evvirix.journey.model.SegmentEventData;
import com.evvirix.journey.model.SegmentStatsData;
import com.evvirix.journey.model.SensorSample;
import com.evvirix.journey.model.TripEvent;
import com.evvirix.journey.request.payload.JourneySummary;

import java.util.ArrayList;

/**
 * 当前行程在内存中的数据：JourneyLocator 记录，HandleJourneyService 在行程结束时打包上传后 reset
 */
public class JourneyUtils {
    /** 行程点（定位点和急加速/急减速/急转弯事件点） */
    public static ArrayList<SensorSample> journeyDataList;
    /** 行程中的通话 */
    public static ArrayList<TripEvent> tripEvents = new ArrayList<>();
    /** 行程中的手机使用 */
    public static ArrayList<MotionEvent> motionEvents = new ArrayList<>();
    /** 由检测引擎的分段统计和分段事件汇总而成，没有分段时为 null */
    public static JourneySummary summary;
    /** 上一次行程结束时检测引擎给出的手机到车辆的姿态矩阵 */
    public static double[][] orientationMatrix;

    /**
     * The sample list is created lazily, so unlike the other two lists it is null until the first
     * sample after a reset.
     */
    public static void record(SensorSample sample) {
        if (journeyDataList == null) {
            journeyDataList = new ArrayList<>();
        }
        journeyDataList.add(sample);
    }

    public static void record(TripEvent tripEvent) {
        tripEvents.add(tripEvent);
    }

    public static void record(MotionEvent motionEvent) {
        motionEvents.add(motionEvent);
    }

    /**
     * Both segment overloads create the summary on first use, so a journey with only segment
     * events still gets a summary, with segmentCount 0.
     */
    public static void record(SegmentEventData segmentEvent) {
        if (summary == null) {
            summary = new JourneySummary();
        }
        summary.addSegmentEvent(segmentEvent);
    }

    public static void record(SegmentStatsData segmentStats) {
        if (summary == null) {
            summary = new JourneySummary();
        }
        summary.addSegmentStats(segmentStats);
    }

    /**
     * 清空当前行程：行程点为 null，通话和手机使用为空列表
     */
    public static void reset() {
        // orientationMatrix is not cleared here, so it carries over from one journey to the next.
        journeyDataList = null;
        tripEvents = new ArrayList<>();
        motionEvents = new ArrayList<>();
        summary = null;
    }
}
