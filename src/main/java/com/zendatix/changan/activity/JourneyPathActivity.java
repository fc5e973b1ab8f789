/*
 * Shows one journey's summary and draws its GPS track on a Baidu map. onCreate binds the views in
 * initViews, then showJourneyInfo fills the text fields from the "journey" Bundle extra, creates
 * the geocoder and registers a map-loaded callback. When the map has loaded, loadJourneyDetail
 * requests the journey's events, using the start time in epoch seconds as the key. The success
 * callback moves to the UI thread, where drawJourney filters the events, draws colored segments
 * and markers, fits the camera and installs a marker click handler that reverse-geocodes into a
 * popup.
 */
package com.zendatix.changan.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.JourneyEventModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description: 行程轨迹页面
 */

public class JourneyPathActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 样例行程标示
     */
    private ImageView exampleImage;
    /**
     * 百度地图控件
     */
    private MapView mapView;
    /**
     * 地图对象
     */
    private BaiduMap baiduMap;
    /**
     * 行程开始时间布局
     */
    private TextView startTimeView;
    /**
     * 行程风险评分布局
     */
    private TextView riskScoreView;
    /**
     * 行程开始地址
     */
    private TextView startAddressView;
    /**
     * 行程结束地址
     */
    private TextView endAddressView;
    /**
     * 行程距离布局
     */
    private TextView distanceView;
    /**
     * 行程时长布局
     */
    private TextView durationView;
    /**
     * 行程平均车速布局
     */
    private TextView avgSpeedView;
    /**
     * 行程最高车速布局
     */
    private TextView maxSpeedView;
    /**
     * 行程参数
     */
    private Bundle journeyArgs;
    /**
     * 行程地址描述
     */
    private TextView addressView;

    /**
     * 行程地点标题
     */
    private TextView titleView;
    /**
     * 行程点描述弹框
     */
    private InfoWindow infoWindow;
    /**
     * 地图绘制的覆盖物列表数组
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * 地图边界对象
     */
    private LatLngBounds bounds;
    /**
     * 地址描述解析对象
     */
    private GeoCoder geoCoder = null;
    /**
     * 地址标点，获取地址时用
     */
    private ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();

    /**
     * Copied from the Bundle's "isExample" flag in showJourneyInfo; it decides whether the example
     * badge is shown.
     */
    private boolean isExample = false;

    /**
     * Parses the incoming "startTime" text; shortDateFormat below rewrites it as month, day, hour
     * and minute for the start time label.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());

    /**
     * 普通行程点计数，每5个取1个绘制
     */
    int sampleCount;

    public JourneyPathActivity() {
        SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The counter is a field, so a partial count left by one drawJourney call carries into the
        // next; it is reset only here and each time it reaches 5.
        sampleCount = 0;
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, in initViews.
        switch (v.getId()) {
            case R.id.imageview_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_path);

        initViews();

        showJourneyInfo();

    }

    @Override
    protected void onDestroy() {
        // The MapView must receive its own onDestroy; geoCoder is still null when the "journey"
        // extra was missing, because showJourneyInfo returns before creating it.
        mapView.onDestroy();
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // On a null or failed result the popup keeps its inflated address text. On success the
        // address goes to whichever addressView the most recent marker click inflated.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ;
        } else {
            addressView.setText(reverseGeoCodeResult.getAddress());
        }
    }

    @Override
    protected void onPause() {
        // The MapView needs the activity's pause and resume forwarded to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * 加载行程详情
     */
    private void loadJourneyDetail() {
        // Same pattern as dateTimeFormat, used here only to turn the start and end strings into
        // Date values.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date startTime = null;
        Date endTime = null;
        try {
            // A ParseException leaves startTime null, which the check below turns into an error
            // message instead of a request.
            startTime = sdf.parse(journeyArgs.getString("startTime"));
            endTime = sdf.parse(journeyArgs.getString("endTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Without a start time there is no key for the detail request.
        if (startTime == null) {
            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), SDApplication.getInstance().getString(R.string.journeystream_activity_load_data_failed));
            return;
        }

        // The listener is set on the shared JourneyManager before the request below is sent, so
        // the reply has somewhere to go.
        JourneyManager.getInstance().setJourneyDetailsListenerr(new JourneyDetailsListener() {
            @Override
            public void onGetJourneyDetailFailed(String errorMsg) {
                dismissLoadingDialog();
                showErrorMessage(SDApplication.getInstance().getString(R.string.journeystream_activity_load_data_failed), errorMsg);
            }

            @Override
            public void onGetJourneyDetailSuccess(final JourneyDetailsModel details) {
                // Run on the UI thread: the map and the dialog are changed only there
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        try {
                            // The catch covers a null event list or event fields that are null
                            // when unboxed during drawing.
                            drawJourney(details.journeyEvents);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });

        // The key is the start time in whole seconds as a decimal string; for example 90500 ms
        // becomes "90". The loading dialog is closed again in both callbacks.
        JourneyManager.getInstance().getJourneyDetail(startTime.getTime()/1000+"");
        showLoadingDialog();
    }

    /**
     * 显示行程信息
     */
    private void showJourneyInfo() {
        // Without the "journey" extra the labels stay empty and no geocoder or map-loaded callback
        // is set, so no track is ever drawn.
        journeyArgs = getIntent().getBundleExtra("journey");
        if (journeyArgs == null) {
            return;
        }


        // If the start time cannot be parsed, the raw string is shown unchanged.
        try {
            Date startTime = dateTimeFormat.parse(journeyArgs.getString("startTime"));
            startTimeView.setText(shortDateFormat.format(startTime.getTime()));
        } catch (ParseException e) {
            startTimeView.setText(journeyArgs.getString("startTime"));
        }

        riskScoreView.setText(journeyArgs.getString("riskScore"));

        startAddressView.setText(journeyArgs.getString("startAddress"));
        endAddressView.setText(journeyArgs.getString("endAddress"));

        distanceView.setText(journeyArgs.getString("distanceTravelled"));
        durationView.setText(journeyArgs.getString("duration"));
        avgSpeedView.setText(journeyArgs.getString("avgSpeed"));
        maxSpeedView.setText(journeyArgs.getString("maxSpeed"));

        // Bundle.getBoolean returns false when the key is absent, so the badge is hidden by
        // default.
        isExample = journeyArgs.getBoolean("isExample");
        if (isExample) {
            exampleImage.setVisibility(View.VISIBLE);
        } else {
            exampleImage.setVisibility(View.GONE);
        }

        // 初始化百度地图解析
        geoCoder = GeoCoder.newInstance();
        // Results come back to this activity's onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);

        // 加载地图完成回调
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The details are fetched only after the map has loaded, so the overlays and the
                // camera animation in drawJourney act on a ready map.
                loadJourneyDetail();
            }
        });
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        // initViews must run before showJourneyInfo, which writes into these views and uses
        // baiduMap.
        mapView = (MapView) findViewById(R.id.mapview);
        baiduMap = mapView.getMap();

        startTimeView = (TextView) findViewById(R.id.textview_starttime);
        riskScoreView = (TextView) findViewById(R.id.textview_riskscore);
        startAddressView = (TextView) findViewById(R.id.textview_startaddress);
        endAddressView = (TextView) findViewById(R.id.textview_endaddress);
        distanceView = (TextView) findViewById(R.id.textview_mileage);
        durationView = (TextView) findViewById(R.id.textview_duration);
        avgSpeedView = (TextView) findViewById(R.id.textview_avgspeed);
        maxSpeedView = (TextView) findViewById(R.id.textview_maxspeed);

        backButton = (ImageView) findViewById(R.id.imageview_back);
        backButton.setOnClickListener(this);

        exampleImage = (ImageView) findViewById(R.id.imageview_example);
    }

    /**
     * 在地图上绘制轨迹
     *
     * @param journeyEvents
     */
    private void drawJourney(List<JourneyEventModel> journeyEvents) {
        // 使用list收集绘制点
        List<JourneyEventModel> pointList = new ArrayList<>();
        // 车速列表
        List<Double> speedList = new ArrayList<>();

        // 过滤掉坐标为空的事件，普通行程点每5个取1个
        ArrayList<JourneyEventModel> keptEvents = new ArrayList<>();
        // Events with a latitude or longitude of exactly 0 are dropped. Among type 1 points only
        // every fifth is kept; all other types are kept. Example: seven type 1 points in a row
        // keep only the fifth, and the last two leave the counter at 2.
        for (JourneyEventModel event : journeyEvents) {
            if (event.latitude != 0d && event.longitude != 0d) {
                if (event.eventType == 1) {
                    sampleCount++;
                    if (sampleCount == 5) {
                        keptEvents.add(event);
                        sampleCount = 0;
                    }
                } else {
                    keptEvents.add(event);
                }
            }
        }

        int count = 0;
        // These starting values lie outside any real coordinate range, so the first kept point
        // replaces all four.
        double minLatitude = 999.0;
        double maxLatitude = -999.0;
        double minLongitude = 999.0;
        double maxLongitude = -999.0;

        for (JourneyEventModel event : keptEvents) {
            // 所有的被动事件中包括gps坐标为空的，所以需要用上面清洗处理过的列表来绘制线和事件点
            speedList.add(event.eventSpeed);
            pointList.add(event);

            // 两点车速均不超过5用慢速颜色，均在5到20之间用中速颜色，否则用快速颜色
            if (pointList.size() >= 2) {
                int lineColor = 0;
                // Examples: speeds 3 and 4 give the slow color, 10 and 15 the middle color, and a
                // mixed pair such as 3 and 10 falls through to the fast color.
                if (pointList.get(0).eventSpeed <= 5 && pointList.get(1).eventSpeed <= 5) {
                    lineColor = getResources().getColor(R.color.journey_path_slow_speed);
                } else if (
                        pointList.get(0).eventSpeed > 5 &&
                                pointList.get(0).eventSpeed <= 20 &&
                                pointList.get(1).eventSpeed > 5 &&
                                pointList.get(1).eventSpeed <= 20) {
                    lineColor = getResources().getColor(R.color.journey_path_mid_speed);
                } else {
                    lineColor = getResources().getColor(R.color.journey_path_fast_speed);
                }

                // 定义线段两端的坐标，并在地图上绘制线段
                List<LatLng> linePoints = new ArrayList<>();
                linePoints.add(
                        new LatLng(
                                pointList.get(0).latitude.doubleValue(),
                                pointList.get(0).longitude.doubleValue()));
                linePoints.add(
                        new LatLng(
                                pointList.get(1).latitude.doubleValue(),
                                pointList.get(1).longitude.doubleValue()));
                PolylineOptions overlay = new PolylineOptions()
                        .points(linePoints)
                        .width(10)
                        .color(lineColor);
                baiduMap.addOverlay(overlay);
                // 保留结束点，用于画下一条线的起点
                JourneyEventModel endModel = pointList.get(1);
                // Keeping the end point makes consecutive segments join without gaps.
                pointList.clear();
                pointList.add(endModel);
            }

            // The extremes cover every kept point and feed the camera bounds after the loop.
            minLatitude = Math.min(minLatitude, event.latitude.doubleValue());
            minLongitude = Math.min(minLongitude, event.longitude.doubleValue());
            maxLatitude = Math.max(maxLatitude, event.latitude.doubleValue());
            maxLongitude = Math.max(maxLongitude, event.longitude.doubleValue());

            // count is this event's index in keptEvents. A start marker is drawn only at index 0
            // for types 1, 3 and 13, and an end marker only for type 4 at the last index. Types
            // without a case get no marker. Every kept point has nonzero coordinates, so
            // addEventMarker returns a marker here.
            Marker marker = null;
            // 筛选对应事件的有图标的事件并在地图上绘制
            switch (event.eventType) {
                case 1:
                    // 开始
                    if (count == 0) {
                        marker = addEventMarker(event, R.mipmap.journey_start, false);
                        marker.setTitle("开始");
                    }
                    break;
                case 3:
                    // 开始
                    if (count == 0) {
                        marker = addEventMarker(event, R.mipmap.journey_start, false);
                        marker.setTitle("开始");
                    }
                    break;
                case 51:
                    // 急加速
                    marker = addEventMarker(event, R.mipmap.journey_acce, false);
                    marker.setTitle("急加速");
                    break;
                case 52:
                    // 急减速
                    marker = addEventMarker(event, R.mipmap.jouney_decce, false);
                    marker.setTitle("急减速");
                    break;
                case 13:
                    // 超速
                    if (count == 0) {
                        marker = addEventMarker(event, R.mipmap.journey_start, false);
                        marker.setTitle("开始");
                    } else {
                        marker = addEventMarker(event, R.mipmap.jouney_overspeed, false);
                        marker.setTitle("超速");
                    }
                    break;
                case 151:
                    // 被动急加速
                    marker = addEventMarker(event, R.mipmap.journey_acce, false);
                    marker.setTitle("急加速");
                    break;
                case 152:
                    // 被动急减速
                    marker = addEventMarker(event, R.mipmap.jouney_decce, false);
                    marker.setTitle("急减速");
                    break;
                case 4:
                    // 结束
                    if (count == keptEvents.size() - 1) {
                        marker = addEventMarker(event, R.mipmap.journey_end, false);
                        marker.setTitle("结束");
                    }
                    break;
            }
            // Every marker drawn is also stored in the markers list.
            if (marker != null) {
                markers.add(marker);
            }

            count++;
        }

        // 重新计算地图边界 (only when a point was kept: else the bounds are still the ±999 values)
        if (count > 0) {
            // A 0.001 degree margin on each side keeps edge markers off the screen border and
            // gives a single point a box of nonzero size.
            LatLng southWest = new LatLng(minLatitude - 0.001d, minLongitude - 0.001d);
            LatLng northEast = new LatLng(maxLatitude + 0.001d, maxLongitude + 0.001d);
            bounds = new LatLngBounds.Builder().include(southWest).include(northEast).build();
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }

        // 绘制行程结束后，地图上Marker的点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The lookup is asynchronous; its result is written to the addressView assigned a
                // few lines below.
                geoCoder.reverseGeoCode(reverseGeoCodeOption.location(marker.getPosition()));
                View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_journey_popup, null);
                JourneyPathActivity.this.titleView = (TextView) popupView.findViewById(R.id.popup_title);
                JourneyPathActivity.this.addressView = (TextView) popupView.findViewById(R.id.popup_address);
                JourneyPathActivity.this.titleView.setText(marker.getTitle());

                // 地图上的标记点
                Point markerPos = baiduMap.getProjection().toScreenLocation(marker.getPosition());
                // 标注点的高度
                markerPos.y -= 47;
                // Moving the anchor 47 pixels up places the popup above the icon; for example a
                // marker at screen y 600 gets its window anchored at y 553, which is then
                // converted back to a map position.
                LatLng mapPos = baiduMap.getProjection().fromScreenLocation(markerPos);
                infoWindow = new InfoWindow(popupView, mapPos, 0);
                MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                baiduMap.setMapStatus(statusUpdate);
                baiduMap.showInfoWindow(infoWindow);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        // On the success path the Runnable has already closed the dialog before calling
        // drawJourney.
        dismissLoadingDialog();
    }

    /**
     * 创建地点标点
     *
     * @param event
     * @param icon
     */
    private Marker addEventMarker(JourneyEventModel event, int icon, boolean needBearing) {
        // Builds a flat marker with the given icon at the event's position and returns it, or null
        // when either coordinate is 0.
        LatLng point = new LatLng(event.latitude.doubleValue(), event.longitude.doubleValue());
        // 添加Marker到地图
        if (point.longitude != 0 && point.latitude != 0) {
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(icon));
            Marker marker = (Marker) (baiduMap.addOverlay(option));
            // 更新Marker位置
            marker.setPosition(point);
            // Every call in this class passes false, so markers are always drawn unrotated; with
            // true the icon would turn by the negated event bearing.
            if (needBearing) {
                marker.setRotate(-(float) (event.bearing));
            } else {
                // 重置Marker的角度
                marker.setRotate(0);
            }
            return marker;
        }
        // Callers that call setTitle on the result need a non-null marker, which the coordinate
        // filter in drawJourney ensures.
        return null;
    }
}
