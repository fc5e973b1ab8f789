/*
 * Small serializable holder of three floats; the no-argument constructor leaves all components at
 * 0.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * 三轴数值（传感器 x、y、z）
 */
public class Vector3 implements Serializable {
    private static final long serialVersionUID = 1L;

    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
