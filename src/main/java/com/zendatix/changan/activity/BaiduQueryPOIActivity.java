/*
 * Shows a Baidu map centred on the device's location and marks nearby results for one of two
 * keyword searches, chosen by two tab buttons. onCreate wires the views before initLocation,
 * because initLocation needs baiduMap. Each location fix that reaches LocationReceiver stores its
 * coordinates and address in the activity fields, recentres the map and clicks the current tab,
 * which runs searchNearby. The result comes back to poiSearchListener, which clears the map and
 * hands the result to a fresh PoiMarkerOverlay. Tapping a marker opens an info window whose
 * navigate link offers two external map apps, with routes built from the stored fix and the
 * selected result.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.ui_elements.ActionSheetDialog;
import com.zendatix.changan.util.map.MapAppHelper;
import com.zendatix.changan.util.map.overlay.PoiOverlay;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BaiduQueryPOIActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton;
    private TextView titleView;

    private PoiSearch poiSearch;
    private MapView mapView;
    private BaiduMap baiduMap;

    private LocationClient locationClient;
    private BDLocationListener locationListener;

    /**
     * Last fix in bd09ll coordinates; both are 0 until the first fix arrives, which searchNearby
     * treats as no location yet. address is the fix's street address, used as the route origin
     * name.
     */
    double longitude,latitude;
    String address;

    /**
     * Read by getOverlayOptions to pick the marker icon and by LocationReceiver to pick which tab
     * to click again; it is set after the matching search has been started.
     */
    private boolean isGasSearch=true;//true为加油站

    private RelativeLayout parkingButton,gasButton;
    private ImageView parkingIndicator,gasIndicator;

    @Override
    public void onClick(View v) {
        // The tapped tab's indicator gets selectColor and the other tab's gets unselectColor.
        int unselectColor=getResources().getColor(R.color.color_main_green);
        int selectColor=getResources().getColor(R.color.color_gray_light);
        switch (v.getId()){
            case R.id.back_imagebutton:{
                onBackPressed();
                break;
            }
            case R.id.fl_query_parking:{
                // Starts from page 0. If there is no fix yet, searchNearby returns at once, but
                // the tab state still changes, so the next fix searches this category.
                searchNearby(0,"停车场");
                gasIndicator.setBackgroundColor(unselectColor);
                parkingIndicator.setBackgroundColor(selectColor);
                isGasSearch=false;
                break;
            }
            case R.id.fl_query_filloil:{
                searchNearby(0,"加油站");
                gasIndicator.setBackgroundColor(selectColor);
                parkingIndicator.setBackgroundColor(unselectColor);
                isGasSearch=true;
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baiduquery_poi);
        initViews();
        initLocation();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and the client stopped before the map view is destroyed, since
        // each fix writes to baiduMap.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        mapView.onDestroy();
        poiSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // MapView needs the activity's pause and resume forwarded to it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    private void initLocation(){
        // Must run after initViews, which assigns baiduMap.
        baiduMap.setMyLocationEnabled(true);

        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver();
        locationClient.registerLocationListener(locationListener);

        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClientOption.setCoorType("bd09ll");
        // Requests a fix every 2 * 60 * 1000 = 120000 ms, so every two minutes the current search
        // runs again and its markers are redrawn.
        locationClientOption.setScanSpan(2 * 60 * 1000);
        // The address is needed because onReceiveLocation stores getAddrStr as the route origin
        // name.
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setNeedDeviceDirect(true);
        locationClient.setLocOption(locationClientOption);
        locationClient.start();

        poiSearch=PoiSearch.newInstance();
        // Every nearby search result is delivered to poiSearchListener.
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }

    private void initViews(){
        backButton= (ImageButton) findViewById(R.id.back_imagebutton);
        titleView= (TextView) findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        titleView.setText("周边快查");

        parkingIndicator= (ImageView) findViewById(R.id.iv_query_parking_mark);
        gasIndicator= (ImageView) findViewById(R.id.iv_query_filloil_mark);
        parkingButton= (RelativeLayout) findViewById(R.id.fl_query_parking);
        parkingButton.setOnClickListener(this);
        gasButton= (RelativeLayout) findViewById(R.id.fl_query_filloil);
        gasButton.setOnClickListener(this);

        mapView= (MapView) findViewById(R.id.map);
        // Hides the map's built-in zoom buttons.
        mapView.showZoomControls(false);
        baiduMap=mapView.getMap();
   }

    private void searchNearby(int pageNum,String key){
        // Because LocationReceiver replaces a 0,0 fix, this check only holds before the first fix.
        if (latitude==0&&longitude==0)return;//未定位，定位后按所选类别搜索
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption();
        poiNearbySearchOption.location(new com.baidu.mapapi.model.LatLng(latitude, longitude));
        poiNearbySearchOption.keyword(key);
        // Searches within 5000 of the fix (the SDK measures the radius in meters) and asks for the
        // page given by pageNum.
        poiNearbySearchOption.radius(5000);
        poiNearbySearchOption.pageNum(pageNum);
        poiSearch.searchNearby(poiNearbySearchOption);
    }

    OnGetPoiSearchResultListener poiSearchListener=new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result or RESULT_NOT_FOUND shows a toast. Any other error besides NO_ERROR
            // leaves the map as it was.
            if (poiResult==null||poiResult.error== SearchResult.ERRORNO.RESULT_NOT_FOUND){
                showToast("附近未找到结果");
                return;
            }
            if (poiResult.error==SearchResult.ERRORNO.NO_ERROR){
                // Removes the previous result's markers, so results from the other tab or an
                // earlier fix don't remain.
                baiduMap.clear();
                PoiMarkerOverlay markerOverlay=new PoiMarkerOverlay(baiduMap);
                // Each result gets a new overlay, which becomes the map's marker click listener so
                // taps look up this result's POIs. setPoiResult must come before addToMap because
                // getOverlayOptions reads poiResult.
                baiduMap.setOnMarkerClickListener(markerOverlay);
                markerOverlay.setPoiResult(poiResult);
                markerOverlay.addToMap();
                markerOverlay.zoomToSpan();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }
    };

    /**
     * Receives each fix from LocationClient and ignores a null fix.
     */
    class LocationReceiver implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location==null)return;
            longitude=location.getLongitude();
            latitude=location.getLatitude();
            address=location.getAddrStr();
            // A 0,0 fix is replaced by fixed coordinates, so after the first callback latitude and
            // longitude are never both 0 again.
            if (latitude==0&&longitude==0){
                latitude=31.171613;
                longitude=121.463996;
            }
            MyLocationData myLocationData = new MyLocationData.Builder()
                    .latitude(latitude)
                    .longitude(longitude)
                    .build();
            // Moves the location dot, animates the camera to it, and then clicks the selected tab
            // so its search runs again for the new position.
            baiduMap.setMyLocationData(myLocationData);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new com.baidu.mapapi.model.LatLng(latitude,longitude));
            baiduMap.animateMapStatus(mapStatusUpdate);

            (isGasSearch?gasButton:parkingButton).performClick();
        }
    }

    /**
     * Draws one marker per POI of the current result and maps marker taps back to that POI by
     * index.
     */
    class PoiMarkerOverlay extends PoiOverlay{
        /**
         * POI of the last tapped marker, read by both navigate listeners as the route destination.
         */
        PoiInfo selectedPoi;
        private InfoWindow infoWindow;

        private PoiResult poiResult;

        /**
         * One listener is shared by every info window this overlay shows.
         */
        View.OnClickListener navigateClickListener=new NavigateClickListener();


        public PoiMarkerOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public List<OverlayOptions> getOverlayOptions() {
            List<OverlayOptions> overlays=new ArrayList<>();

            List<PoiInfo> pois= poiResult.getAllPoi();
            // Both icons are loaded on each call, and isGasSearch picks one for all markers of
            // this result.
            BitmapDescriptor gasIcon= BitmapDescriptorFactory.fromResource(R.mipmap.icon_bdmap_gas);
            BitmapDescriptor parkingIcon= BitmapDescriptorFactory.fromResource(R.mipmap.icon_bdmap_parking);
            MarkerOptions markerOptions=null;
            for (int i=0;i<pois.size();i++){
                if (isGasSearch){
                    markerOptions=new MarkerOptions()
                            .position(pois.get(i).location)
                            .icon(gasIcon);
                }else {
                    markerOptions=new MarkerOptions()
                            .position(pois.get(i).location)
                            .icon(parkingIcon);
                }
                overlays.add(markerOptions);
                // Each marker is also added straight to the map with z-index i, its position in
                // getAllPoi, and showPoiInfoWindow relies on this to find the tapped POI; for
                // example, the third POI gets z-index 2.
                BaiduQueryPOIActivity.this.baiduMap.addOverlay(markerOptions).setZIndex(i);
            }
            return overlays;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning true marks the tap as handled by this overlay.
            showPoiInfoWindow(marker);
            return true;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            return false;
        }

        public void setPoiResult(PoiResult result){
            poiResult=result;
        }

        public boolean showPoiInfoWindow(Marker marker){

            // Returns false and shows nothing when there is no marker or result, or when the
            // result has no POIs.
            if (marker==null||poiResult==null||poiResult.getAllPoi()==null||poiResult.getAllPoi().size()==0)return false;
            // The z-index set in getOverlayOptions is the POI index, and values outside the list
            // are rejected below.
            int index=marker.getZIndex();

            if (index<0)return false;
            if (index>=poiResult.getAllPoi().size())return false;
            selectedPoi=poiResult.getAllPoi().get(index);

            View layout= LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_poi_infowindow,null);
            TextView tv_title= (TextView) layout.findViewById(R.id.tv_poi_title);
            TextView navigate= (TextView) layout.findViewById(R.id.navigate);
            navigate.setOnClickListener(navigateClickListener);
            tv_title.setText(selectedPoi.name);
            // The window is lifted 80*2 = 160 screen pixels above the marker. The marker's
            // position is projected to a screen point, y is reduced, and the point is projected
            // back to a LatLng; for example, a marker at y=900 gets its window anchored at y=740.
            Point point=BaiduQueryPOIActivity.this.baiduMap.getProjection().toScreenLocation(marker.getPosition());
            point.y -= 80*2;
            com.baidu.mapapi.model.LatLng ll= BaiduQueryPOIActivity.this.baiduMap.getProjection().fromScreenLocation(point);
            infoWindow=new InfoWindow(layout,ll,0);
            // Recentres on the marker without animation before showing the window.
            MapStatusUpdate u= MapStatusUpdateFactory.newLatLng(marker.getPosition());
            BaiduQueryPOIActivity.this.baiduMap.setMapStatus(u);
            BaiduQueryPOIActivity.this.baiduMap.showInfoWindow(infoWindow);
            return true;
        }

        class NavigateClickListener implements View.OnClickListener{

            /**
             * Reused across clicks by AmapSheetItemListener, which overwrites its data each time;
             * the other listener builds its own intent.
             */
            Intent intent;

            public NavigateClickListener(){
                intent=new Intent();
            }

            @Override
            public void onClick(View v) {
                // Offers two map apps, and each item builds a route to selectedPoi when tapped.
                new ActionSheetDialog(BaiduQueryPOIActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Back
                                , new BaiduMapSheetItemListener())
                        .addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Back
                                , new AmapSheetItemListener()).show();

            }

            class BaiduMapSheetItemListener implements ActionSheetDialog.OnSheetItemClickListener {
                @Override
                public void onClick(int which) {
                    // Does nothing when the app with this package is not installed.
                    if (MapAppHelper.isInstalled(SDApplication.getInstance(),"com.baidu.BaiduMap")){
                        try {
                            // Builds a driving route from the stored fix, named by its address, to
                            // the selected POI's coordinates and address, as an intent URI aimed
                            // at the bdapp scheme and this package.
                            Intent intent = Intent.parseUri("intent://map/direction?" +
                                            "origin=latlng:"+latitude+","+longitude+"|name:"+Uri.encode(address)+ //起点名，
                                            "&destination=latlng:"+selectedPoi.location.latitude+","+selectedPoi.location.longitude+"|name:"+Uri.encode(selectedPoi.address)+
                                            "&mode=driving&" +    //导航路线方式
                                            "src=Name|AppName#" +
                                            "Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
                                    , 0);

                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            // A malformed URI is only logged, and nothing is launched.
                            e.printStackTrace();
                        }
                    }
                }
            }

            class AmapSheetItemListener implements ActionSheetDialog.OnSheetItemClickListener {
                @Override
                public void onClick(int which) {
                    // Like the other item, it acts only if the package is installed and shows no
                    // message otherwise.
                    if (MapAppHelper.isInstalled(SDApplication.getInstance(),"com.autonavi.minimap")){
                        // The start coordinates are left empty; only the destination coordinates
                        // and the encoded address come from selectedPoi.
                        intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&slat=&slon=&dlat="+selectedPoi.location.latitude+"&dlon="+selectedPoi.location.longitude+"&dname="+Uri.encode(selectedPoi.address)+"&dev=0&m=0&t=2"));
                        startActivity(intent);
                    }
                }
            }
        }
    }

}
