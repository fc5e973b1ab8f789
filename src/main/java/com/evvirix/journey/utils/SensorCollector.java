/*
 * Singleton listener that turns accelerometer, rotation vector and magnetic field events into
 * shared values. It keeps the latest raw vectors in its own static fields and writes gravity-free
 * acceleration, a quaternion and a heading into JourneyLocator's static fields. Heading comes from
 * the rotation vector once one has arrived; before that, it is derived from the accelerometer and
 * magnetic readings. Accelerometer events also drive a simple peak-and-valley step counter that
 * increments stepCount and notifies the optional StepListener.
 */
package com.evvirix.journey.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evvirix.journey.location.JourneyLocator;
import com.evvirix.journey.model.Vector3;

/**
 * 传感器数据收集（加速度、旋转矢量、磁场），行程中由 JourneyLocator 注册。
 * 写入 JourneyLocator.sensorAcceleration / sensorValues / sensorHeading，供采样和通话状态使用，并由加速度计步。
 */
public class SensorCollector implements SensorEventListener {
    /** 最新的加速度（含重力，m/s²），每次事件换一个新对象，采样历史里保存的是各自的值 */
    public static Vector3 acceleration = new Vector3();
    /** 最新的旋转矢量 x、y、z */
    public static Vector3 rotation = new Vector3();
    /** 步数，由 JourneyLocator 读取和清零 */
    public static int stepCount = 0;

    /** 加速度模长超过 重力+2 记一步，回落到 重力-0.5 以下才能记下一步 */
    private static final float STEP_PEAK = SensorManager.GRAVITY_EARTH + 2.0F;
    private static final float STEP_VALLEY = SensorManager.GRAVITY_EARTH - 0.5F;
    /** 两步之间至少 250ms（纳秒） */
    private static final long STEP_MIN_INTERVAL = 250000000L;

    private static SensorCollector instance;

    private StepListener stepListener;
    private boolean stepArmed = true;
    private long lastStepTime = 0L;
    /**
     * Latest accelerometer reading, kept so the magnetic branch can combine it with each new
     * magnetic reading.
     */
    private float[] accelerometerValues;
    private float[] magneticValues;
    private boolean hasRotationVector = false;
    /**
     * Scratch buffers shared by both heading paths, reused on every event instead of allocated.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    public interface StepListener {
        void onStep();
    }

    private SensorCollector() {
    }

    public static synchronized SensorCollector getInstance() {
        if (instance == null) {
            instance = new SensorCollector();
        }
        return instance;
    }

    public void setStepListener(StepListener listener) {
        this.stepListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                onAcceleration(event);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                onRotationVector(event.values);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Cloned so the stored reading no longer depends on the event object's array.
                magneticValues = event.values.clone();
                // 没有旋转矢量传感器时由加速度和磁场求朝向
                if (!hasRotationVector && accelerometerValues != null
                        && SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues)) {
                    // Reached only when getRotationMatrix succeeds; when it returns false, the
                    // previous heading is kept.
                    SensorManager.getOrientation(rotationMatrix, orientation);
                    JourneyLocator.sensorHeading = orientation[0];
                }
                break;
            default:
                break;
        }
    }

    private void onAcceleration(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A new array on each event, so the magnetic branch always combines with one complete
        // reading.
        accelerometerValues = new float[]{x, y, z};
        acceleration = new Vector3(x, y, z);

        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // 去掉重力后的加速度，静止时约为 0
        JourneyLocator.sensorAcceleration = magnitude - SensorManager.GRAVITY_EARTH;

        // Worked case: with the counter armed, a magnitude of 12.0 arriving 300 ms after the last
        // step counts one step. Further peaks are then ignored until a reading at or below about
        // 9.31 re-arms the counter. The interval uses the sensor's nanosecond event timestamps.
        if (stepArmed && magnitude >= STEP_PEAK && event.timestamp - lastStepTime >= STEP_MIN_INTERVAL) {
            stepArmed = false;
            lastStepTime = event.timestamp;
            stepCount++;
            if (stepListener != null) {
                stepListener.onStep();
            }
        } else if (magnitude <= STEP_VALLEY) {
            stepArmed = true;
        }
    }

    private void onRotationVector(float[] values) {
        // Set first, so from now on the magnetic fallback no longer overwrites the heading.
        hasRotationVector = true;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        // When only three components are reported, w is rebuilt from unit length as sqrt(1 - x² -
        // y² - z²), clamped at 0 so rounding cannot give NaN; x = y = z = 0.5 gives w = 0.5.
        float w = values.length > 3 ? values[3] : (float) Math.sqrt(Math.max(0.0, 1.0 - (x * x + y * y + z * z)));
        // 四元数 w、x、y、z
        JourneyLocator.sensorValues[0] = w;
        JourneyLocator.sensorValues[1] = x;
        JourneyLocator.sensorValues[2] = y;
        JourneyLocator.sensorValues[3] = z;
        rotation = new Vector3(x, y, z);

        SensorManager.getRotationMatrixFromVector(rotationMatrix, values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // 方位角，弧度
        JourneyLocator.sensorHeading = orientation[0];
    }

    /**
     * Accuracy changes are ignored; readings are used whatever their reported accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
