/*
 * Shows the user's car on a Baidu map together with its street address. onCreate sets up the
 * views, then initGeoCoder creates the geocoder and only afterwards calls loadCarLocation, because
 * the request callback uses the geocoder. A successful response gives GPS coordinates, which are
 * converted to the map's coordinate system, marked with a pin and sent for reverse geocoding. The
 * address arrives later in onGetReverseGeoCodeResult. The refresh button repeats the whole request
 * and replaces the marker. The map view receives the activity's pause, resume and destroy calls.
 */
package com.zendatix.changan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.CarLocationRequest;

/**
 * 获取用户车辆位置
 */
public class CarLocationActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private TextView addressText;
    private MapView mapView;
    private BaiduMap baiduMap;
    private ImageButton backButton;
    private ImageView refreshButton;

    /**
     * Raw GPS values from the last successful response, stored before conversion.
     */
    private double latitude;
    private double longitude;

    /**
     * The pin from the last showLocation call, kept so that a refresh removes it instead of
     * stacking pins.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);

        initViews();

        initGeoCoder();
    }

    @Override
    protected void onDestroy() {
        // The map view and geocoder are released before the base class tears down.
        if (mapView != null)
            mapView.onDestroy();
        if (geoCoder != null)
            geoCoder.destroy();

        super.onDestroy();
    }

    /**
     * Created in initGeoCoder; loadCarLocation's callback calls reverseGeoCode on it, so the load
     * is started only after it exists.
     */
    private GeoCoder geoCoder = null;

    private void initGeoCoder() {
        //初始化搜索
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        loadCarLocation();
    }

    private void initViews() {
        addressText = (TextView) this.findViewById(R.id.address_text);
        mapView = (MapView) this.findViewById(R.id.mapView);
        // Markers and camera moves in showLocation go through this map object.
        baiduMap = mapView.getMap();

        backButton = (ImageButton) this.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        refreshButton = (ImageView) this.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Requests the car's last known position with only the app id. No loading dialog is shown, so
     * each tap on refresh sends another request.
     */
    public void loadCarLocation() {
        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());

        BaseRequest request = new CarLocationRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean success = request.getJsonBody().getBoolean("success");

                        if (success) {
                            longitude = request.getJsonBody().getDouble("gpsLongitude");
                            latitude = request.getJsonBody().getDouble("gpsLatitude");
                            //百度地图坐标转换
                            CoordinateConverter converter = new CoordinateConverter();
                            // The response coordinates are treated as raw GPS (WGS-84) and
                            // converted to the map's own system, so the pin lines up with the map
                            // tiles.
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(new LatLng(latitude, longitude));
                            LatLng desLatLng = converter.convert();

                            // Reverse geocoding reports back asynchronously to
                            // onGetReverseGeoCodeResult; the marker is drawn now without waiting
                            // for the address.
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                            showLocation(desLatLng);
                        } else {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The error code picks the reply. 701 shows a dialog about having no bound
                    // device, in which one listener opens the scan screen. 702 and 703 show the
                    // server's message in a dialog. Any other code uses the generic error dialog.
                    switch (request.getErrorCode()) {
                        case 701:
                            showConfirmDialog("提示", "您还没有绑定任何设备",
                                    "去绑定", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(CarLocationActivity.this, CodeScanActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                            break;
                        case 702:
                        case 703:
                            showConfirmDialog("", request.getErrorMessage(), "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            break;
                        default:
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                            break;
                    }
                }
            }
        });

        request.send(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.refresh_button:
                loadCarLocation();
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null or failed result leaves the previous address text in place.
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            addressText.setText(reverseGeoCodeResult.getAddress());
        }
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity's own onPause and resumed before
        // super.onResume, keeping it in step with the activity lifecycle.
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    /**
     * Replaces any earlier pin with a pin at loc that animates as it grows, then animates the
     * camera to centre on loc at zoom 16. It is called from the request callback with already
     * converted coordinates.
     */
    void showLocation(final LatLng loc) {
        if (marker != null)
            marker.remove();

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin);
        OverlayOptions option = new MarkerOptions().position(loc).icon(bitmap);
        ((MarkerOptions) option).animateType(MarkerOptions.MarkerAnimateType.grow);

        // addOverlay returns the overlay it added; the result is kept so the next refresh can
        // remove it.
        marker = (Marker) baiduMap.addOverlay(option);

        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(loc)
                .zoom(16)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        baiduMap.animateMapStatus(mMapStatusUpdate);
    }
}
