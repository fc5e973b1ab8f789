/*
 * Score tab. It shows the total score, distance, duration and trip count, lists the most recent
 * trips, opens the trip detail page when a trip is tapped, and has a button to the weekly, monthly
 * and yearly summary. Both data sets come from two independent signed requests, sent when the view
 * is created and again whenever the fragment is shown after being hidden. Each trip's JSON object
 * is copied field by field into a Bundle in the shared journeys list; the inner adapter reads that
 * list directly and the item click handler indexes it by position. On vivo devices both the detail
 * and summary pages open their Vivo variants.
 */
package com.zendatix.changan.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.activity.JourneyDetailActivity;
import com.zendatix.changan.activity.JourneyDetailActivityVivo;
import com.zendatix.changan.activity.JourneySummarizeActivity;
import com.zendatix.changan.activity.JourneySummarizeActivityVivo;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.GetJnyTotalInfoRequestModel;
import com.zendatix.changan.models.requestModels.GetJourneyListFourRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetJnyTotalInfoRequest;
import com.zendatix.changan.network.GetJourneyListRequest;
import com.zendatix.changan.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 评分tab用的Fragment：行程总结数据和最近的行程，点击行程进入行程详情，按钮进入周/月/年行程总结
 */
public class ScoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 行程详情页读取的 "journey" Bundle 的字段，全部以字符串保存；isExample 另以布尔值保存
     */
    private static final String[] JOURNEY_KEYS = {"startTime", "endTime", "riskScore", "startAddress",
            "endAddress", "distanceTravelled", "duration", "avgSpeed", "maxSpeed", "giveMoney",
            "speedScore", "accelScore", "decelScore", "distanceScore", "areaScore", "durationScore",
            "nightScore", "accelCount", "decelCount"};

    /**
     * 综合评分、总里程、总时长、行程数
     */
    private TextView totalScoreText, totalDistanceText, totalDurationText, journeyCountText;
    /**
     * 最近行程列表
     */
    private ListView journeyList;
    /**
     * 行程总结按钮
     */
    private View summarizeButton;
    /**
     * Trips in display order, shared by the adapter and the click listener. The list is only
     * refilled in place and then followed by notifyDataSetChanged, so the adapter's reference
     * stays valid.
     */
    private List<Bundle> journeys = new ArrayList<>();
    private JourneyListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score, container, false);
        bindViews(view);

        // Views are bound before these calls because the callbacks write straight into the text
        // views and adapter. The two requests run independently and may complete in either order.
        refreshTotalInfo();
        refreshJourneys();

        return view;
    }

    /**
     * 页面重新显示时刷新
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires only when the fragment is shown or hidden through a transaction,
        // not on first creation, which is why onCreateView loads the data as well.
        if (!hidden) {
            refreshTotalInfo();
            refreshJourneys();
        }
    }

    private void bindViews(View view) {
        totalScoreText = (TextView) view.findViewById(R.id.score_total_score);
        totalDistanceText = (TextView) view.findViewById(R.id.score_total_distance);
        totalDurationText = (TextView) view.findViewById(R.id.score_total_duration);
        journeyCountText = (TextView) view.findViewById(R.id.score_journey_count);

        summarizeButton = view.findViewById(R.id.score_summarize_button);
        summarizeButton.setOnClickListener(this);

        journeyList = (ListView) view.findViewById(R.id.score_journey_list);
        journeyList.setEmptyView(view.findViewById(R.id.score_journey_empty));
        adapter = new JourneyListAdapter(LayoutInflater.from(view.getContext()));
        journeyList.setAdapter(adapter);
        journeyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The row position equals the journeys index because no header views are added to
                // this list.
                openJourney(journeys.get(position));
            }
        });
    }

    /**
     * vivo 手机使用 Vivo 版本的页面
     */
    private boolean isVivo() {
        // The comparison ignores case, so "vivo" and "VIVO" both match; every other maker gets the
        // standard pages.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private void openJourney(Bundle journey) {
        Intent intent = new Intent(getActivity(), isVivo() ? JourneyDetailActivityVivo.class : JourneyDetailActivity.class);
        // The detail page reads the JOURNEY_KEYS strings and the isExample boolean from this
        // Bundle.
        intent.putExtra("journey", journey);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_summarize_button:
                startActivity(new Intent(getActivity(), isVivo() ? JourneySummarizeActivityVivo.class : JourneySummarizeActivity.class));
                break;
        }
    }

    /**
     * 行程总结数据
     */
    public void refreshTotalInfo() {
        GetJnyTotalInfoRequestModel model = new GetJnyTotalInfoRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        // This request also carries the device token, while the trip list request sends only the
        // app id.
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        BaseRequest request = new GetJnyTotalInfoRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                if (CommonUtils.isRequestSuccessful(request)) {
                    JSONObject body = request.getJsonBody();
                    if (body.getBoolean("success")) {
                        // The four values are shown as returned, without formatting; getString
                        // turns a numeric JSON value into text, so 85 becomes "85".
                        totalScoreText.setText(body.getString("riskScore"));
                        totalDistanceText.setText(body.getString("totalDistance"));
                        totalDurationText.setText(body.getString("totalDuration"));
                        journeyCountText.setText(body.getString("journeyCount"));
                    } else {
                        showMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                    }
                } else {
                    showMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                }
            }
        });
        request.send(getActivity());
    }

    /**
     * 最近的行程（第一页，4条）
     */
    public void refreshJourneys() {
        GetJourneyListFourRequestModel model = new GetJourneyListFourRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        BaseRequest request = new GetJourneyListRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                if (CommonUtils.isRequestSuccessful(request)) {
                    JSONObject body = request.getJsonBody();
                    if (body.getBoolean("success")) {
                        // isExample is a single flag for the whole response, copied into every
                        // trip Bundle below.
                        boolean isExample = body.getBoolean("isExample");
                        JSONArray array = body.getJSONArray("journeys");
                        // Trips are collected in a local list first, so a JSONException partway
                        // through leaves the displayed trips untouched.
                        List<Bundle> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Bundle journey = new Bundle();
                            // Every key in JOURNEY_KEYS must be present in each trip, or getString
                            // throws and the whole refresh is abandoned.
                            for (String key : JOURNEY_KEYS) {
                                journey.putString(key, obj.getString(key));
                            }
                            journey.putBoolean("isExample", isExample);
                            list.add(journey);
                        }
                        // The shared list is swapped only after parsing has fully succeeded.
                        journeys.clear();
                        journeys.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        showMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                    }
                } else {
                    showMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                }
            }
        });
        request.send(getActivity());
    }

    /**
     * This is a non-static inner class so it can read the fragment's journeys list directly.
     */
    class JourneyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        JourneyListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return journeys.size();
        }

        @Override
        public Object getItem(int position) {
            return journeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No holder is used, so the four views are looked up again on every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_score_journey, parent, false);
            }
            // A trip whose startTime is A and endTime is B shows "A - B", and its addresses are
            // joined with an arrow in the same way.
            Bundle journey = journeys.get(position);
            ((TextView) convertView.findViewById(R.id.journey_item_time)).setText(
                    journey.getString("startTime") + " - " + journey.getString("endTime"));
            ((TextView) convertView.findViewById(R.id.journey_item_score)).setText(journey.getString("riskScore"));
            ((TextView) convertView.findViewById(R.id.journey_item_address)).setText(
                    journey.getString("startAddress") + " → " + journey.getString("endAddress"));
            ((TextView) convertView.findViewById(R.id.journey_item_distance)).setText(journey.getString("distanceTravelled"));
            return convertView;
        }
    }
}
