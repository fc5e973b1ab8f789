/*
 * Serializable track point built from an optional location fix, a point type and an acceleration
 * value. JourneyUtils collects these samples, and JourneySampleEntry turns each one into an upload
 * item. Every location value is copied into a plain field, so the sample no longer depends on the
 * location object after construction.
 */
package com.evvirix.journey.model;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 行程中的一个点：定位点或急加速/急减速/急转弯事件点。
 * 定位的数值在创建时拷贝出来（AMapLocation 不能序列化，而行程点要存入文件）。
 * pointType: 1 普通点，3 起点，4 终点，51 急加速，52 急减速，53 急转弯
 */
public class SensorSample implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;
    /** m/s */
    public float speed;
    /** 度 */
    public float bearing;
    /** m */
    public float accuracy;
    /** m */
    public double altitude;
    /** ms */
    public long time;
    public String provider;
    public int satellites;
    public int pointType;
    /** 事件点的加速度，m/s² */
    public float acceleration;
    /**
     * Starts empty rather than null; the upload leaves out the history key while the list stays
     * empty.
     */
    public ArrayList<Vector3> accelerationHistory = new ArrayList<>();

    /**
     * @param location 可以为 null（没有定位时只记下类型、加速度和当前时间）
     */
    public SensorSample(AMapLocation location, int pointType, float acceleration) {
        this.pointType = pointType;
        this.acceleration = acceleration;
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.speed = location.getSpeed();
            this.bearing = location.getBearing();
            this.accuracy = location.getAccuracy();
            this.altitude = location.getAltitude();
            this.time = location.getTime();
            this.provider = location.getProvider();
            this.satellites = location.getSatellites();
        } else {
            // Without a fix, the coordinates, speed and other location fields stay 0 or null, and
            // the point is stamped with device time instead of fix time.
            this.time = System.currentTimeMillis();
        }
    }
}
