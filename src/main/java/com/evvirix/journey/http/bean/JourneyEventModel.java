package com.evvirix.journey.http.bean;

/**
 * 行程详情中的一个点（getJourneyV3 应答 journeyEvents 的一项）
 */
public class JourneyEventModel {
    public Double latitude;
    public Double longitude;
    /** 点类型：1 普通点，3 起点，4 终点，13 超速，51/151 急加速，52/152 急减速，53 急转弯 */
    public int eventType;
    /** m/s */
    public double eventSpeed;
    /** 度 */
    public double bearing;
}
