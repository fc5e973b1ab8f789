/*
 * Serializable request body for uploading one finished journey. The caller fills the three lists
 * and the optional summary. addParams then writes them into the request JSON as journey_data,
 * event, phone_usage and summary, in that order. Each list is converted item by item through its
 * wrapper's toJson, so an empty list still sends an empty array.
 */
package com.evvirix.journey.request.payload;

import com.evvirix.journey.request.params.RequestParams;
import com.evvirix.journey.utils.JourneyConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一次待上传的行程（procOffboardTrip 的请求体）。保存在上传队列文件中，可能在重启后才发出，
 * 所以用户在创建时就从 JourneyConfig 记下。
 */
public class JourneyPayload implements RequestParams, Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String channelId;
    public String deviceId;
    public ArrayList<JourneySampleEntry> sampleEntries = new ArrayList<>();
    public ArrayList<JourneyEventRecord> eventRecords = new ArrayList<>();
    public ArrayList<JourneyEventList> eventLists = new ArrayList<>();
    public JourneySummary summary;

    /**
     * JourneyConfig's config data and phone info must already be set when a payload is created,
     * since both are read here.
     */
    public JourneyPayload() {
        userId = JourneyConfig.journeyConfigData.userId;
        channelId = JourneyConfig.journeyConfigData.channelId;
        deviceId = JourneyConfig.phoneInfoData.deviceId;
    }

    @Override
    public void addParams(JSONObject params) throws JSONException {
        // Null identifiers are sent as empty strings, so these three keys are always present.
        params.put("userId", userId == null ? "" : userId);
        params.put("channelId", channelId == null ? "" : channelId);
        params.put("deviceId", deviceId == null ? "" : deviceId);

        JSONArray journeyData = new JSONArray();
        for (JourneySampleEntry entry : sampleEntries) {
            journeyData.put(entry.toJson());
        }
        params.put("journey_data", journeyData);

        JSONArray events = new JSONArray();
        for (JourneyEventRecord record : eventRecords) {
            events.put(record.toJson());
        }
        params.put("event", events);

        JSONArray phoneUsage = new JSONArray();
        for (JourneyEventList eventList : eventLists) {
            phoneUsage.put(eventList.toJson());
        }
        params.put("phone_usage", phoneUsage);

        // The summary key is left out entirely when summary is null, unlike the lists, which
        // always appear.
        if (summary != null) {
            params.put("summary", summary.toJson());
        }
    }
}
