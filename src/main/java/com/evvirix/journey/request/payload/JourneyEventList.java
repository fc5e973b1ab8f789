/*
 * Wraps one MotionEvent so the upload can serialize it as a phone_usage item.
 */
package com.evvirix.journey.request.payload;

import com.evvirix.journey.model.MotionEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传的一次行程中手机使用（phone_usage 的一项）
 */
public class JourneyEventList implements Serializable {
    private static final long serialVersionUID = 1L;

    private MotionEvent motionEvent;

    public JourneyEventList() {
    }

    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    /**
     * setMotionEvent must be called first. The event's latitude and longitude go out as lat and
     * lng, and duration keeps the event's unit of seconds.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", motionEvent.timestamp);
        json.put("duration", motionEvent.duration);
        json.put("lat", motionEvent.latitude);
        json.put("lng", motionEvent.longitude);
        json.put("speed", motionEvent.speed);
        return json;
    }
}
