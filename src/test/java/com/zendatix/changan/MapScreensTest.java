/*
 * Exercises the car tab entries, the car-position screen, the electric-fence screen and nearby POI
 * search against stub server data. The device state comes from the user's obdId and simStatus
 * fields, and trips are written straight into server.state.tripsByAppId by uploadTrip. Results are
 * read from dialogs, toasts, started intents and the Baidu map's overlay list. The POI tests grant
 * location permission and simulate GPS fixes, then match the nearest marker against the rows of
 * stubs/poi.tsv.
 */
package com.zendatix.changan;

import static com.zendatix.changan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.zendatix.changan.activity.BaiduQueryPOIActivity;
import com.zendatix.changan.activity.CarLocationActivity;
import com.zendatix.changan.activity.CodeScanActivity;
import com.zendatix.changan.activity.EFenceActivity;
import com.zendatix.changan.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.StubServer;
import stub.server.StubState;

/** Issue 8: the car tab, car position, electric fence and nearby POIs (gaps/car-device.md J16-J21). */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * A new test instance per method gives each test a fresh user, so device, car and fence state
     * do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800000010");

    /** The main screen of a user with a car on file and no device, so start-up opens no other screen. */
    private MainActivity openMain() {
        // An empty car object is enough to count as a car on file, so the car form is skipped.
        user.car = new JSONObject();
        return open(MainActivity.class);
    }

    private <T extends Activity> T open(Class<T> screen) {
        return TestSupport.launch(new Intent(app, screen));
    }

    private static void click(View view) {
        view.performClick();
        // Advances the looper 200 ms so that work the click posts, including short delays, runs
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Returns only the most recent start and removes it from the queue; null when nothing was
     * started.
     */
    private static String startedFrom(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** A device whose SIM check passed. */
    private void activeDevice() {
        user.obdId = "ZX2019A0001";
        // Code 2 is the SIM status that the screens treat as an activated device.
        user.simStatus = "2";
    }

    /** A trip as the journey SDK uploads it, its points a second apart from start (ms). */
    private void uploadTrip(long start, double... latLngs) throws Exception {
        JSONArray points = new JSONArray();
        for (int i = 0; i < latLngs.length; i += 2) {
            // i steps by 2, so point k is stamped start + k*1000 ms. For example, start 2_000_000
            // with two points gives times 2_000_000 and 2_001_000.
            points.put(new JSONObject().put("lat", latLngs[i]).put("lng", latLngs[i + 1]).put("time", start + i * 500L));
        }
        // Trips are appended per appId, so a later upload is the newer trip.
        server.state.tripsByAppId.computeIfAbsent(user.appId, id -> new ArrayList<>())
                .add(new JSONObject().put("userId", user.appId).put("journey_data", points));
    }

    private static <T extends Overlay> List<T> overlays(Activity activity, int mapId, Class<T> type) {
        BaiduMap map = ((MapView) activity.findViewById(mapId)).getMap();
        // Keeps only overlays of the requested type, so markers and circles on the same map are
        // counted apart.
        return map.getOverlays().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void press(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive and negative buttons are searched, and labels must match exactly.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(button).getText().toString().equals(label)) {
                click(dialog.getButton(button));
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void carTabOpensCarPositionAndFence() {
        MainActivity main = openMain();
        click(main.findViewById(R.id.activity_main_tab_four));
        click(main.findViewById(R.id.carLocationEntry));
        assertEquals(CarLocationActivity.class.getName(), startedFrom(main));
        click(main.findViewById(R.id.eFenceEntry));
        assertEquals(EFenceActivity.class.getName(), startedFrom(main));
    }

    @Test
    public void carPositionIsTheLastPointOfTheNewestTripAndRefreshes() throws Exception {
        activeDevice();
        uploadTrip(2_000_000, 31.17, 121.44, 31.18084, 121.479);
        CarLocationActivity car = open(CarLocationActivity.class);
        TestSupport.waitFor(() -> !text(car, R.id.address_text).isEmpty());
        // The address shows the last point of the trip with five decimals, the latitude first.
        assertEquals("北纬31.18084°, 东经121.47900°", text(car, R.id.address_text));
        List<Marker> markers = overlays(car, R.id.mapView, Marker.class);
        assertEquals(1, markers.size());
        assertEquals(121.479, markers.get(0).getPosition().longitude, 1e-9);

        // The second trip starts later and ends at a new point; a refresh must move to it.
        uploadTrip(3_000_000, 31.18084, 121.479, 31.19, 121.46);
        click(car.findViewById(R.id.refresh_button));
        TestSupport.waitFor(() -> text(car, R.id.address_text).equals("北纬31.19000°, 东经121.46000°"));
        // A single marker after the refresh shows the old marker was replaced, not added to.
        assertEquals(1, overlays(car, R.id.mapView, Marker.class).size());
    }

    @Test
    public void carPositionAnswersNoDeviceNotActivatedAndNoTrip() {
        // The default user has no device, so the screen offers binding, and the bind button opens
        // the code scanner.
        CarLocationActivity car = open(CarLocationActivity.class);
        TestSupport.waitFor(() -> "您还没有绑定任何设备".equals(dialogMessage()));
        press("去绑定");
        assertEquals(CodeScanActivity.class.getName(), startedFrom(car));

        // A device with no SIM status is reported as not activated.
        user.obdId = "ZX2019A0001";
        click(car.findViewById(R.id.refresh_button));
        TestSupport.waitFor(() -> "设备未激活，请先完成SIM卡实名认证".equals(dialogMessage()));
        user.simStatus = "2";
        click(car.findViewById(R.id.refresh_button));
        TestSupport.waitFor(() -> "暂无车辆位置信息，请行驶后再试".equals(dialogMessage()));
        // An activated device with no trips shows the no-position dialog and places no marker.
        assertTrue(overlays(car, R.id.mapView, Marker.class).isEmpty());
    }

    private EFenceActivity fenceScreen(String buttonText) {
        EFenceActivity fence = open(EFenceActivity.class);
        // The button's label appears only once the fence state has loaded, and it tells on (close
        // label) from off (open label).
        TestSupport.waitFor(() -> text(fence, R.id.fenceButton).equals(buttonText));
        return fence;
    }

    @Test
    public void fenceOpensWithARadiusIsKeptAndCloses() throws Exception {
        activeDevice();
        uploadTrip(1_000_000, 31.17, 121.44, 31.18084, 121.479);
        EFenceActivity fence = fenceScreen("打开电子围栏");
        assertEquals("北纬31.18084°, 东经121.47900°", text(fence, R.id.addressText));
        assertTrue(overlays(fence, R.id.mapView, Circle.class).isEmpty());

        // Opening the fence first shows the radius confirmation panel rather than sending a
        // request.
        click(fence.findViewById(R.id.fenceButton));
        assertEquals(View.VISIBLE, fence.findViewById(R.id.confirmPanel).getVisibility());
        click(fence.findViewById(R.id.range500Button));
        click(fence.findViewById(R.id.confirmButton));
        TestSupport.waitFor(() -> text(fence, R.id.fenceButton).equals("关闭电子围栏"));
        // The server stores the chosen radius as the string "500".
        assertEquals("500", user.fence.getString("range"));

        // A new screen must rebuild the fence from the server state and not from the first screen.
        EFenceActivity reopened = fenceScreen("关闭电子围栏");
        List<Circle> circles = overlays(reopened, R.id.mapView, Circle.class);
        assertEquals(1, circles.size());
        assertEquals(31.18084, circles.get(0).getCenter().latitude, 1e-9);
        // The circle drawn for a 500 range has radius 500*6/10 = 300.
        assertEquals(500 * 6 / 10, circles.get(0).getRadius());

        // Closing needs no confirmation; one click turns the fence off.
        click(reopened.findViewById(R.id.fenceButton));
        TestSupport.waitFor(() -> text(reopened, R.id.fenceButton).equals("打开电子围栏"));
        assertTrue(overlays(reopened, R.id.mapView, Circle.class).isEmpty());
        // Closing removes the circle but leaves the car marker in place.
        assertEquals(1, overlays(reopened, R.id.mapView, Marker.class).size());
        assertNull(user.fence);
    }

    @Test
    public void fenceWithoutDeviceOffersBindingAndWaitsForAState() {
        EFenceActivity fence = open(EFenceActivity.class);
        TestSupport.waitFor(() -> "您还没有绑定任何设备".equals(dialogMessage()));
        click(fence.findViewById(R.id.fenceButton));
        // Before any car state has loaded, the fence button only shows a toast.
        assertEquals("暂无车辆信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        press("去绑定");
        assertEquals(CodeScanActivity.class.getName(), startedFrom(fence));

        user.obdId = "ZX2019A0001";
        open(EFenceActivity.class);
        TestSupport.waitFor(() -> "设备未激活，请先完成SIM卡实名认证".equals(dialogMessage()));
    }

    @Test
    public void fenceIsNotOpenedWithoutALatitude() throws Exception {
        activeDevice();
        // The trip's only point has latitude 0.0, which the fence screen treats as having no
        // position.
        uploadTrip(1_000_000, 0.0, 9.5);
        EFenceActivity fence = fenceScreen("打开电子围栏");
        click(fence.findViewById(R.id.fenceButton));
        click(fence.findViewById(R.id.confirmButton));
        assertEquals("暂无车辆位置信息，请稍后再试", ShadowToast.getTextOfLatestToast());
        // No request was logged with the open-fence path, so the toast was raised before any call
        // to the server.
        assertFalse(server.state.log.stream().anyMatch(line -> line.startsWith("/api_ca/extend/openelectricfence")));
    }

    /** The POI screen from the service tab, given a GPS fix there. */
    private BaiduQueryPOIActivity poiScreenAt(double latitude, double longitude) {
        // Permission, a GPS provider and a fix are all in place, so the POI screen can search
        // around the given point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = openMain();
        click(main.findViewById(R.id.query_poi_rl));
        // Takes the POI screen that the service-tab entry started.
        BaiduQueryPOIActivity poi = TestSupport.next(main);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Gives the location callback and the search it starts time to run before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return poi;
    }

    /** The place of stubs/poi.tsv at that point: name TAB address TAB latitude TAB longitude. */
    private static String[] place(Marker marker) throws Exception {
        // Coordinates are compared with exact double equality, so a marker must carry the file's
        // values unchanged; lines without exactly four fields are skipped.
        for (String line : Files.readAllLines(Paths.get("stubs/poi.tsv"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 4 && Double.parseDouble(fields[2]) == marker.getPosition().latitude
                    && Double.parseDouble(fields[3]) == marker.getPosition().longitude) {
                return fields;
            }
        }
        throw new AssertionError("no place at " + marker.getPosition());
    }

    private static void sheetItem(String label) {
        // The action sheet lists its choices as TextViews inside the latest dialog's item
        // container.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
                click(items.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    @Test
    public void nearbyPetrolStationsAreMarkedATapNamesOneAndNavigationOffersMapApps() throws Exception {
        BaiduQueryPOIActivity poi = poiScreenAt(31.18, 121.465);
        MapView map = poi.findViewById(R.id.map);
        // The marker with z-index 0 is taken as the nearest result.
        Marker nearest = overlays(poi, R.id.map, Marker.class).stream().filter(m -> m.getZIndex() == 0).findFirst().get();
        String[] place = place(nearest);
        assertEquals("凯旋路加油站", place[0]);

        // Tapping a marker fills the info view inside the map with that place's name.
        map.getMap().performMarkerClick(nearest);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(place[0], ((TextView) map.findViewById(R.id.tv_poi_title)).getText().toString());

        click(map.findViewById(R.id.navigate));
        // This map app is not installed, so choosing it starts nothing.
        sheetItem("高德地图");
        assertNull(shadowOf(poi).getNextStartedActivity());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        // Installing a package with the Baidu map's name makes that choice available, so the
        // navigation intent is aimed at it.
        shadowOf(app.getPackageManager()).installPackage(baidu);
        click(map.findViewById(R.id.navigate));
        sheetItem("百度地图");
        Intent navigation = shadowOf(poi).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        // The destination carries the latitude and longitude from the tsv row and the URI-encoded
        // address as its name.
        assertTrue(navigation.getDataString().contains(
                "destination=latlng:" + place[2] + "," + place[3] + "|name:" + android.net.Uri.encode(place[1])));
    }

    @Test
    public void carParksChosenStayChosenWhenTheNextFixArrives() throws Exception {
        BaiduQueryPOIActivity poi = poiScreenAt(31.18, 121.465);
        // Switches the search to car parks; the new fix that follows must keep this choice.
        click(poi.findViewById(R.id.fl_query_parking));
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(31.181);
        next.setLongitude(121.465);
        next.setTime(System.currentTimeMillis());
        next.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + 180_000_000_000L); // the screen takes a fix every 2 minutes
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Marker nearest = overlays(poi, R.id.map, Marker.class).stream().filter(m -> m.getZIndex() == 0).findFirst().get();
        // The nearest marker after the new fix is a car park, so the category survived the
        // refresh.
        assertTrue(place(nearest)[0].endsWith("停车场"));
    }

    @Test
    public void nothingNearbyIsSaid() {
        // No stub place is returned for these coordinates, so the screen only shows its
        // nothing-found toast.
        poiScreenAt(23.13, 113.26);
        assertEquals("附近未找到结果", ShadowToast.getTextOfLatestToast());
    }
}
