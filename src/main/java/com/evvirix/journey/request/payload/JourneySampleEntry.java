/*
 * Wraps one SensorSample and converts it to an item of journey_data; setSensorSample must be
 * called before toJson.
 */
package com.evvirix.journey.request.payload;

import com.evvirix.journey.model.SensorSample;
import com.evvirix.journey.model.Vector3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传的一个行程点（journey_data 的一项）
 */
public class JourneySampleEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private SensorSample sensorSample;

    public JourneySampleEntry() {
    }

    public void setSensorSample(SensorSample sensorSample) {
        this.sensorSample = sensorSample;
    }

    /**
     * Copies the sample field by field and renames latitude and longitude to lat and lng. Float
     * fields are boxed to Float so they take JSONObject's Object overload instead of being widened
     * to double. A null provider becomes an empty string.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lat", sensorSample.latitude);
        json.put("lng", sensorSample.longitude);
        json.put("speed", Float.valueOf(sensorSample.speed));
        json.put("bearing", Float.valueOf(sensorSample.bearing));
        json.put("accuracy", Float.valueOf(sensorSample.accuracy));
        json.put("altitude", sensorSample.altitude);
        json.put("time", sensorSample.time);
        json.put("provider", sensorSample.provider == null ? "" : sensorSample.provider);
        json.put("satellites", sensorSample.satellites);
        json.put("pointType", sensorSample.pointType);
        json.put("acceleration", Float.valueOf(sensorSample.acceleration));
        // The history is added only when it has at least one vector, so a sample with an empty
        // list produces no key at all rather than an empty array. Each vector becomes an object
        // with x, y and z.
        if (sensorSample.accelerationHistory != null && sensorSample.accelerationHistory.size() > 0) {
            JSONArray history = new JSONArray();
            for (Vector3 vector : sensorSample.accelerationHistory) {
                JSONObject item = new JSONObject();
                item.put("x", Float.valueOf(vector.x));
                item.put("y", Float.valueOf(vector.y));
                item.put("z", Float.valueOf(vector.z));
                history.put(item);
            }
            json.put("accelerationHistory", history);
        }
        return json;
    }
}
