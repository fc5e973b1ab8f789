/*
 * Serializable record of the driving state during one call, uploaded by JourneyEventRecord as one
 * item of the event array with its fields unchanged.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * 行程中的一次通话
 */
public class TripEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /** ms */
    public long timestamp;
    /** m */
    public float distance;
    public float movingFlag;
    /** m/s */
    public float maxSpeed;
    public float rotationX;
    public float rotationY;
    public float rotationZ;

    public TripEvent() {
    }
}
