/*
 * Singleton entry point for the host app: it stores the SDK configuration and fetches one
 * journey's track points. setConfigData puts the configuration into the shared JourneyConfig and
 * into a file, and saves the application context. getJourneyDetail builds a JourneyRequest whose
 * body carries only the start time and sends it with that saved context. The response is parsed
 * into a JourneyDetailsModel, and the success or failure is posted to the registered
 * JourneyDetailsListener on the main thread. The context is null until setConfigData runs, so that
 * call has to come before getJourneyDetail.
 */
package com.evvirix.journey.http.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.JourneyEventModel;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.request.ApiRequest;
import com.evvirix.journey.request.FileStore;
import com.evvirix.journey.request.JourneyRequest;
import com.evvirix.journey.request.RequestConfig;
import com.evvirix.journey.request.params.RequestParams;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * SDK 对应用的入口：设置配置，查询行程详情
 */
public class JourneyManager {
    private static JourneyManager instance;

    private Context context;
    private JourneyDetailsListener journeyDetailsListener;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread no matter which
     * thread calls requestFinished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JourneyManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized JourneyManager getInstance() {
        if (instance == null) {
            instance = new JourneyManager();
        }
        return instance;
    }

    /**
     * 设置 SDK 配置，并保存到 "JourneyConfigPersistence.sdf"（HandleJourneyService 启动和打包行程时从这里读取）
     */
    public void setConfigData(JourneyConfigData configData, Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed here is
        // not held by the singleton.
        this.context = context.getApplicationContext();
        JourneyConfig.journeyConfigData = configData;
        FileStore.saveObject(configData, "JourneyConfigPersistence.sdf", this.context);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null silences
     * the callbacks.
     */
    public void setJourneyDetailsListenerr(JourneyDetailsListener listener) {
        this.journeyDetailsListener = listener;
    }

    /**
     * 查询一次行程的轨迹点（getJourneyV3，签名），结果在主线程交给 JourneyDetailsListener
     *
     * @param startTime 行程开始时间，秒
     */
    public void getJourneyDetail(final String startTime) {
        JourneyRequest request = new JourneyRequest(new RequestParams() {
            @Override
            public void addParams(JSONObject params) throws JSONException {
                params.put("startTime", startTime);
            }
        });
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void requestFinished(ApiRequest req) {
                JSONObject json = req.getResponseJson();
                // Success needs three things: RequestConfig.isSuccess, a parsed JSON body, and
                // errorCode absent or 0. A response that passes isSuccess but carries errorCode 5
                // therefore goes to the failure branch.
                if (RequestConfig.isSuccess(req) && json != null && json.optInt("errorCode", 0) == 0) {
                    final JourneyDetailsModel details = parseDetails(json);
                    // journeyEvents is never null here, because parseDetails always creates the
                    // list.
                    Logger.log("JourneyManager", "journey detail, events == " + details.journeyEvents.size());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read when the runnable runs, not when the response
                            // arrives, so a listener set in between still receives the result.
                            if (journeyDetailsListener != null) {
                                journeyDetailsListener.onGetJourneyDetailSuccess(details);
                            }
                        }
                    });
                } else {
                    final String errorMsg;
                    // Prefers the server's errorDescription. An empty or missing one falls back to
                    // the status code, so a status of 500 with no JSON body yields the failure
                    // text ending in (500).
                    if (json != null && json.optString("errorDescription", "").length() > 0) {
                        errorMsg = json.optString("errorDescription");
                    } else {
                        errorMsg = "网络请求失败(" + req.getStatusCode() + ")";
                    }
                    Logger.log("JourneyManager", "journey detail failed: " + errorMsg);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (journeyDetailsListener != null) {
                                journeyDetailsListener.onGetJourneyDetailFailed(errorMsg);
                            }
                        }
                    });
                }
            }
        });
        request.send(context);
    }

    /**
     * A missing journeyEvents array yields an empty list. Entries that are not objects are
     * skipped, and absent numeric fields default to 0, so a point without coordinates lands at 0,0
     * rather than being dropped.
     */
    private JourneyDetailsModel parseDetails(JSONObject json) {
        JourneyDetailsModel details = new JourneyDetailsModel();
        details.journeyEvents = new ArrayList<>();
        JSONArray events = json.optJSONArray("journeyEvents");
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                JSONObject item = events.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                JourneyEventModel event = new JourneyEventModel();
                event.latitude = item.optDouble("latitude", 0d);
                event.longitude = item.optDouble("longitude", 0d);
                event.eventType = item.optInt("eventType", 0);
                event.eventSpeed = item.optDouble("eventSpeed", 0d);
                event.bearing = item.optDouble("bearing", 0d);
                details.journeyEvents.add(event);
            }
        }
        return details;
    }
}
