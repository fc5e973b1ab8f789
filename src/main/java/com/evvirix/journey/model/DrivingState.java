/*
 * Mutable holder for the driving state during one phone call. Fields are overwritten in place
 * while the call lasts, and reset returns every one of them to zero, so a startTime of 0 marks a
 * state that has not started.
 */
package com.evvirix.journey.model;

/**
 * 通话期间平滑后的驾驶状态，由 JourneyLocator.updateTimer 每秒更新，通话结束时存为 TripEvent
 */
public class DrivingState {
    /** 单次通话时长 */
    public long callingDuration;
    /** m/s */
    public float maxSpeed;
    /** 0 或 1 */
    public float movingFlag;
    /** 旋转矢量（四元数的矢量部分） */
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    /** 手机朝向与 GPS 方向夹角余弦的平滑值 */
    public float headingAlignment;
    /** ms，0 表示尚未开始 */
    public long startTime;
    /** m */
    public float distance;

    public void reset() {
        callingDuration = 0L;
        maxSpeed = 0F;
        movingFlag = 0F;
        rotationX = 0F;
        rotationY = 0F;
        rotationZ = 0F;
        headingAlignment = 0F;
        startTime = 0L;
        distance = 0F;
    }
}
