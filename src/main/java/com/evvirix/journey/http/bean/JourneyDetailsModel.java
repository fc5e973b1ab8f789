/*
 * Holds the parsed list of track points returned for one journey detail query.
 */
package com.evvirix.journey.http.bean;

import java.util.List;

/**
 * 行程详情（getJourneyV3 的应答）
 */
public class JourneyDetailsModel {
    public List<JourneyEventModel> journeyEvents;
}
