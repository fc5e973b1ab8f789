/*
 * Serializable device details; each JourneyPayload copies deviceId, and reset clears it to null.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * 行程所用手机的信息
 */
public class PhoneInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deviceId;

    public PhoneInfo() {
    }

    public void reset() {
        deviceId = null;
    }
}
