/*
 * Serializable record of one phone-usage episode, kept in the in-memory journey and uploaded as
 * one phone_usage item.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * 行程中的一次手机使用（检测引擎报告）
 */
public class MotionEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /** ms */
    public long timestamp;
    /** m/s */
    public double speed;
    /** s */
    public double duration;
    public double latitude;
    public double longitude;

    public MotionEvent() {
    }
}
