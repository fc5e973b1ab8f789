/*
 * Shows the vehicle's position on a Baidu map and lets the user switch an electric fence around it
 * on or off. onCreate binds the views and calls requestLocation. Its response fills the
 * coordinate, address and flag fields, and flag then decides whether fenceButton opens the range
 * panel or calls closeFence. openFence sends the stored position, the address and the range chosen
 * in the panel. The open and close callbacks both update flag, the button label and the map
 * through showFence, which clears the map, draws a circle when a range is given and re-adds the
 * car marker. The activity forwards its own lifecycle callbacks to the MapView.
 */
package com.zendatix.changan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.EFenceCloseRequestModel;
import com.zendatix.changan.models.requestModels.EFenceGetLocationRequestModel;
import com.zendatix.changan.models.requestModels.EFenceOpenRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.CloseElectricFenceRequest;
import com.zendatix.changan.network.ElectricFenceLocationRequest;
import com.zendatix.changan.network.OpenElectricFenceRequest;
import com.zendatix.changan.util.CommonUtils;

public class EFenceActivity extends BaseActivity implements View.OnClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;

    private LinearLayout panelLayout;
    private Button fenceButton;
    private Button cancelButton;
    private Button confirmButton;
    private ImageButton backButton;
    private Button range1500Button;
    private Button range1000Button;
    private Button range500Button;

    private TextView addressText;

    private Marker locationMarker;

    /**
     * Position and address from the last successful location response. Until then the coordinates
     * stay 0 and the address stays null, which openFence checks before sending anything.
     */
    private double longitude;
    private double latitude;
    /**
     * The gps pair is only stored and passed on to the open request; showFence and showMarker draw
     * from longitude and latitude.
     */
    private double gpsLongitude;
    private double gpsLatitude;
    private String address;

    /**
     * Starts as "2", which is neither of the two states listed, so fenceButton only shows a toast
     * until a location response sets the flag. Any other value from the server behaves the same
     * way.
     */
    private String flag = "2";  // "0": 围栏未开启, "1": 围栏已开启

    /**
     * Range in the string form the open request takes. The three range buttons set it, and it
     * defaults to "1000" if none is pressed.
     */
    private String range = "1000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_efence);

        initViews();

        loadData();
    }

    @Override
    protected void onDestroy() {
        // MapView needs the activity lifecycle forwarded to it. The field is nulled after destroy,
        // so nothing may use mapView after this point.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.fenceButton:
                // The action depends on the server state: "0" shows the confirm panel so a range
                // can be picked, while "1" closes the fence at once with no confirmation.
                if (flag.equals("0")) {
                    panelLayout.setVisibility(View.VISIBLE);
                } else if (flag.equals("1")) {
                    closeFence();
                } else {
                    Toast.makeText(EFenceActivity.this, "暂无车辆信息，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancelButton:
                panelLayout.setVisibility(View.GONE);
                break;
            case R.id.confirmButton:
                // The panel is hidden before openFence runs its checks, so when position data is
                // missing the user sees only the toast.
                panelLayout.setVisibility(View.GONE);
                openFence();
                break;
            case R.id.range1500Button:
                // Each range button stores its value and recolours all three, so only the chosen
                // one uses button_text. A new range needs a case here that also resets the other
                // buttons.
                range = "1500";
                range1500Button.setTextColor(getResources().getColor(R.color.button_text));
                range1000Button.setTextColor(getResources().getColor(R.color.button_normal_text));
                range500Button.setTextColor(getResources().getColor(R.color.button_normal_text));
                break;
            case R.id.range1000Button:
                range = "1000";
                range1500Button.setTextColor(getResources().getColor(R.color.button_normal_text));
                range1000Button.setTextColor(getResources().getColor(R.color.button_text));
                range500Button.setTextColor(getResources().getColor(R.color.button_normal_text));
                break;
            case R.id.range500Button:
                range = "500";
                range1500Button.setTextColor(getResources().getColor(R.color.button_normal_text));
                range1000Button.setTextColor(getResources().getColor(R.color.button_normal_text));
                range500Button.setTextColor(getResources().getColor(R.color.button_text));
                break;
            default:
                break;
        }
    }

    private void initViews() {

        panelLayout = (LinearLayout)findViewById(R.id.confirmPanel);
        fenceButton = (Button)findViewById(R.id.fenceButton);
        fenceButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button)findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        range1500Button = (Button)findViewById(R.id.range1500Button);
        range1500Button.setOnClickListener(this);
        range1000Button = (Button)findViewById(R.id.range1000Button);
        range1000Button.setOnClickListener(this);
        range500Button = (Button)findViewById(R.id.range500Button);
        range500Button.setOnClickListener(this);
        backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        addressText = (TextView)findViewById(R.id.addressText);

        mapView = (MapView)findViewById(R.id.mapView);
        // showFence and showMarker use baiduMap, so initViews must run before loadData sends the
        // first request.
        baiduMap = mapView.getMap();
    }

    private void loadData() {
        requestLocation();
    }

    //请求设备位置
    public void requestLocation() {

        EFenceGetLocationRequestModel requestModel = new EFenceGetLocationRequestModel();
        //appId
        int appId = UserModel.getInstance().getmAppId();
        requestModel.setAppId(appId);

        String deviceToken = UserModel.getInstance().getmDeviceToken();
        requestModel.setDeviceToken(deviceToken);

        BaseRequest request = new ElectricFenceLocationRequest(requestModel);
        // Signed request built from the app id and device token held by UserModel; openFence and
        // closeFence follow the same pattern.
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try{
                        // If the request succeeds but success is false, the error dialog is shown.
                        // A missing JSON key throws, is caught below and only logged, which can
                        // leave the fields partly updated.
                        if(request.getJsonBody().getBoolean("success")){

                            longitude = request.getJsonBody().getDouble("longitude");
                            latitude = request.getJsonBody().getDouble("latitude");
                            gpsLongitude = request.getJsonBody().getDouble("gpsLongitude");
                            gpsLatitude = request.getJsonBody().getDouble("gpsLatitude");
                            address = request.getJsonBody().getString("address");
                            flag = request.getJsonBody().getString("flag");
                            // This local shadows the field. The server's range is only drawn,
                            // while the field keeps the panel choice that openFence sends.
                            String range = request.getJsonBody().getString("range");

                            //显示围栏
                            showFence(latitude, longitude, range);
                            //显示地址
                            addressText.setText(address);

                            // For a flag other than "0" or "1" the button text is left as it was.
                            if (flag.equals("0")) {
                                fenceButton.setText("打开电子围栏");
                            } else if (flag.equals("1")) {
                                fenceButton.setText("关闭电子围栏");

                            }
                        }else{
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // The error code picks the dialog. 701 offers binding, and its second listener
                    // opens CodeScanActivity. 702 and 703 show the server message with two
                    // listeners that do nothing. Every other code gets the generic error message.
                    switch (request.getErrorCode()) {
                        case 701:
                            showConfirmDialog("提示", "您还没有绑定任何设备", "去绑定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(EFenceActivity.this, CodeScanActivity.class);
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
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                            break;
                    }
                }
            }
        });
        request.send(this);
    }

    //打开电子围栏
    public void openFence() {

        // Doubles start at 0, so a zero coordinate or an empty address means no position has
        // arrived yet, and nothing is sent.
        if (longitude == 0 || latitude == 0
                || address == null || address.equals("")) {
            Toast.makeText(EFenceActivity.this, "暂无车辆位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        EFenceOpenRequestModel requestModel = new EFenceOpenRequestModel();
        //appId
        int appId = UserModel.getInstance().getmAppId();
        requestModel.setAppId(appId);

        String deviceToken = UserModel.getInstance().getmDeviceToken();
        requestModel.setDeviceToken(deviceToken);

        requestModel.setAddress(address);
        // Coordinates go out as strings built by concatenation, so 29.5 becomes "29.5". The range
        // is the field chosen in the panel, not the one last received.
        requestModel.setLatitude(""+latitude);
        requestModel.setLongitude(""+longitude);
        requestModel.setGpsLatitude(""+gpsLatitude);
        requestModel.setGpsLongitude(""+gpsLongitude);
        requestModel.setRange(range);
        
        BaseRequest request = new OpenElectricFenceRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try{
                        if(request.getJsonBody().getBoolean("success")){

                            // flag is set locally rather than refetched, so the next fenceButton
                            // press closes the fence. The circle is drawn from the stored position
                            // and the chosen range.
                            flag = "1";

                            //显示围栏
                            showFence(latitude, longitude, range);

                            fenceButton.setText("关闭电子围栏");

                        }else{
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    //关闭电子围栏
    public void closeFence() {

        // Closing sends only the app id and the device token; no position or range is needed.
        EFenceCloseRequestModel requestModel = new EFenceCloseRequestModel();
        //appId
        int appId = UserModel.getInstance().getmAppId();
        requestModel.setAppId(appId);

        String deviceToken = UserModel.getInstance().getmDeviceToken();
        requestModel.setDeviceToken(deviceToken);

        BaseRequest request = new CloseElectricFenceRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try{
                        if(request.getJsonBody().getBoolean("success")){

                            // An empty range makes showFence skip the circle and leave only the
                            // marker.
                            flag = "0";

                            //显示围栏
                            showFence(latitude, longitude, "");

                            fenceButton.setText("打开电子围栏");

                        }else{
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    // 添加自定义图标的 Marker
    void showMarker(double latitude, double longitude) {

        // Removes the previous marker so that repeated calls leave a single car icon.
        if (locationMarker != null) {
            locationMarker.remove();
        }

        // 定义Maker坐标点
        LatLng point = new LatLng(latitude, longitude);
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.car_location_icon_2x);

        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);

        option.animateType(MarkerOptions.MarkerAnimateType.grow);

        // 在地图上添加Marker，并显示
        locationMarker = (Marker) (baiduMap.addOverlay(option));

        // The camera animates to the marker at zoom 16 on every call, so each fence update also
        // recentres the map.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(16.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void showFence(double latitude, double longitude, String range) {

        // Clearing removes every overlay, including the old circle and marker, before anything is
        // redrawn.
        baiduMap.clear();

        // An empty range, such as the one closeFence passes, skips the circle entirely.
        if (!CommonUtils.isEmpty(range)) {
            //构建CircleOptions对象
            LatLng center = new LatLng(latitude, longitude);
            // The radius is the range times 6, then divided by 10 in integer arithmetic: "1000"
            // gives 600, "1500" gives 900 and "500" gives 300. A non-numeric range throws
            // NumberFormatException here, and the calling callbacks catch it and only log it.
            CircleOptions circleOptions = new CircleOptions().center(center)
                    .radius(Integer.parseInt(range) * 6 /10)
                    .stroke(new Stroke(5, 0xAA09D8A2)).fillColor(0xAA4F4F4F);

            //在地图上显示圆
            baiduMap.addOverlay(circleOptions);
        }
        //显示Marker
        showMarker(latitude, longitude);
    }
}
