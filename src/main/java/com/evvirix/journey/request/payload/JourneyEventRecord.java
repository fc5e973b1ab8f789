/*
 * Wraps one TripEvent so the upload can serialize it as an item of the event array.
 */
package com.evvirix.journey.request.payload;

import com.evvirix.journey.model.TripEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传的一次行程中通话（event 的一项）
 */
public class JourneyEventRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private TripEvent tripEvent;

    public JourneyEventRecord() {
    }

    public void setTripEvent(TripEvent tripEvent) {
        this.tripEvent = tripEvent;
    }

    /**
     * setTripEvent must be called first. Each float field is boxed as a Float, so JSONObject.put
     * takes its Object overload and the value is kept as a Float rather than widened to double.
     * The timestamp stays a long.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", tripEvent.timestamp);
        json.put("distance", Float.valueOf(tripEvent.distance));
        json.put("movingFlag", Float.valueOf(tripEvent.movingFlag));
        json.put("maxSpeed", Float.valueOf(tripEvent.maxSpeed));
        json.put("rotationX", Float.valueOf(tripEvent.rotationX));
        json.put("rotationY", Float.valueOf(tripEvent.rotationY));
        json.put("rotationZ", Float.valueOf(tripEvent.rotationZ));
        return json;
    }
}
