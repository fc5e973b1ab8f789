/*
 * Robolectric tests upload trips for a signed-in stub user, open the score tab of MainActivity and
 * follow a journey into its detail, path, score-explanation and suggestion screens, checking
 * figures derived from the uploaded speeds and events. openScoreTab is the shared setup: it
 * uploads five trips and waits until the tab has loaded them. openNewest and openFromDetail chain
 * from it by tapping and handing the started screen back through TestSupport.next. Some path tests
 * launch the path screen directly with a hand-built journey Bundle, and one feeds journey details
 * straight to the listener registered on JourneyManager. The manufacturer set through ShadowBuild
 * decides, at each tap, between the plain and the manufacturer-specific screens.
 */
package com.zendatix.changan;

import static com.zendatix.changan.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.JourneyEventModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.zendatix.changan.activity.JourneyDetailActivity;
import com.zendatix.changan.activity.JourneyDetailActivityVivo;
import com.zendatix.changan.activity.JourneyExplainActivity;
import com.zendatix.changan.activity.JourneyPathActivity;
import com.zendatix.changan.activity.JourneySuggestionsActivity;
import com.zendatix.changan.activity.JourneySummarizeActivity;
import com.zendatix.changan.activity.JourneySummarizeActivityVivo;
import com.zendatix.changan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stub.server.StubServer;
import stub.server.StubState;

/** Issue 9, J1-J5: the score tab, a journey's detail, path, score explanation and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class ScoreScreensTest {

    /**
     * Expected start text on the detail screen and in the path marker popup alike.
     */
    private static final String START = "北纬29.56000°, 东经106.55000°";
    /**
     * Each test instance gets its own server and user, so trips uploaded by one test are absent
     * from the next.
     */
    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800138000");

    /**
     * Four 1-minute trips at 54 km/h on March 1-4, then the newest: 5 minutes from 08:00 on March
     * 5, the last 75 s at 90 km/h, a harsh acceleration and two harsh brakings (6.375 km).
     */
    private MainActivity openScoreTab() throws Exception {
        for (int day = 1; day <= 4; day++) {
            // 61 speeds of 15 m/s (54 km/h) give a 1-minute trip of 900 m; the four together make
            // 3.6 km.
            TestSupport.uploadTrip(user, "2024-03-0" + day + " 18:00:00", TestSupport.speeds(15, 61));
        }
        float[] speeds = TestSupport.speeds(20, 301);
        // Fixes 226 to 300 become 25 m/s (90 km/h): 225 × 20 m + 75 × 25 m = 4,500 + 1,875 = 6,375
        // m.
        Arrays.fill(speeds, 226, 301, 25);
        // The trailing pairs are fix index and event type: 51 at fix 100, then 52 at fixes 150 and
        // 250.
        TestSupport.uploadTrip(user, "2024-03-05 08:00:00", speeds, 100, 51, 150, 52, 250, 52);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.activity_main_tab_one).performClick();
        ListView list = main.findViewById(R.id.score_journey_list);
        // The tab counts all five trips but lists only four rows; waiting on both means the newest
        // trip has arrived.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && text(main, R.id.score_journey_count).equals("5"));
        return main;
    }

    private static <T extends Activity> T openNewest(MainActivity main) {
        ListView list = main.findViewById(R.id.score_journey_list);
        // Row 0 is the newest trip; performItemClick needs a row view, which getView builds here.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // T is inferred from the caller's variable, so an unexpected screen fails with a
        // ClassCastException at the caller.
        return TestSupport.next(main);
    }

    /** The screen a control of the newest journey's detail opens. */
    private <T extends Activity> T openFromDetail(int control) throws Exception {
        // Builds a whole new score tab, which uploads the five trips again.
        JourneyDetailActivity detail = openNewest(openScoreTab());
        detail.findViewById(control).performClick();
        return TestSupport.next(detail);
    }

    @Test
    public void scoreTabShowsTotalsAndNewestJourneysAndOpensTheirScreens() throws Exception {
        MainActivity main = openScoreTab();
        assertEquals("97", text(main, R.id.score_total_score));
        // 3.6 km + 6.375 km = 9.975 km, shown as 10.0; 4 × 1 min + 5 min gives 0:09:00.
        assertEquals("10.0", text(main, R.id.score_total_distance));
        assertEquals("0:09:00", text(main, R.id.score_total_duration));
        ListView list = main.findViewById(R.id.score_journey_list);
        View row = list.getAdapter().getView(3, null, list);
        // Row 3 is the second-oldest trip, so the oldest trip is the one the four-row list leaves
        // out.
        assertEquals("2024-03-02 18:00:00 - 2024-03-02 18:01:00", ((TextView) row.findViewById(R.id.journey_item_time)).getText().toString());

        JourneyDetailActivity detail = openNewest(main);
        Bundle journey = detail.getIntent().getBundleExtra("journey");
        assertEquals("2024-03-05 08:00:00", journey.getString("startTime"));
        main.findViewById(R.id.score_summarize_button).performClick();
        assertTrue(TestSupport.next(main) instanceof JourneySummarizeActivity);

        // The main screen was built before this change, yet its taps now open the
        // manufacturer-specific detail and summary, so the choice is made at each tap.
        ShadowBuild.setManufacturer("vivo");
        assertTrue(openNewest(main) instanceof JourneyDetailActivityVivo);
        main.findViewById(R.id.score_summarize_button).performClick();
        assertTrue(TestSupport.next(main) instanceof JourneySummarizeActivityVivo);
    }

    @Test
    public void detailShowsTheJourneysFiguresAndScoresAndOpensItsScreens() throws Exception {
        MainActivity main = openScoreTab();
        JourneyDetailActivity detail = openNewest(main);
        assertEquals("03月05日 08:00 - 08:05", text(detail, R.id.timeRangeText));
        assertEquals("85", text(detail, R.id.journeyRiskScore));
        assertEquals(START, text(detail, R.id.journeyStartAddress));
        // The end latitude is the start plus about 0.05733°, which is 6.375 km driven north on an
        // unchanged longitude.
        assertEquals("北纬29.61733°, 东经106.55000°", text(detail, R.id.journeyEndAddress));
        // 6.375 km in 5 minutes averages 76.5 km/h; the top speed is the 25 m/s stretch, 90 km/h.
        assertEquals("6.4 0:05:00 76.5 90.0 0.64", text(detail, R.id.journeyDistanceText) + " "
                + text(detail, R.id.journeyDurationText) + " " + text(detail, R.id.journeyAvgSpeedText) + " "
                + text(detail, R.id.journeyMaxSpeedText) + " " + text(detail, R.id.giveMoneyText));
        assertEquals("75分 1次 2次", text(detail, R.id.speedScoreText) + " " + text(detail, R.id.accelCountText)
                + " " + text(detail, R.id.decelCountText));
        // 速度, 减速, 里程, 环境, 疲劳, 时段, 加速
        float[] scores = {75, 69, 100, 100, 100, 100, 84};
        // The radar chart's dataset is read through its data field; its seven entries follow the
        // order given above.
        RadarData radar = ReflectionHelpers.getField(detail.findViewById(R.id.journeyRadarChart), "data");
        List<RadarEntry> entries = ((RadarDataSet) radar.getDataSets().get(0)).getEntries();
        for (int i = 0; i < scores.length; i++) {
            assertEquals(scores[i], entries.get(i).getY(), 0);
        }

        detail.findViewById(R.id.showTrajectoryButton).performClick();
        Intent path = shadowOf(detail).getNextStartedActivity();
        assertEquals(JourneyPathActivity.class.getName(), path.getComponent().getClassName());
        // The path screen receives the journey Bundle with the risk score in it.
        assertEquals("85", path.getBundleExtra("journey").getString("riskScore"));
        detail.findViewById(R.id.journeyScoreExplanationLayout).performClick();
        assertEquals(JourneyExplainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.detailLayout2).performClick();
        Intent suggestions = shadowOf(detail).getNextStartedActivity();
        assertEquals(JourneySuggestionsActivity.class.getName(), suggestions.getComponent().getClassName());
        // startDate is the start time in whole epoch seconds, parsed in the default time zone and
        // passed as a string.
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2024-03-05 08:00:00").getTime();
        assertEquals(start / 1000 + "", suggestions.getStringExtra("startDate"));

        ShadowBuild.setManufacturer("vivo");
        JourneyDetailActivityVivo vivo = openNewest(main);
        // The manufacturer-specific detail shows full start and end times, and its chart's data
        // field holds the same seven scores as a plain float array.
        assertEquals("2024-03-05 08:00:00 - 08:05:00", text(vivo, R.id.timeRangeText));
        assertArrayEquals(scores, ReflectionHelpers.<float[]>getField(vivo.findViewById(R.id.journeyRadarChart), "data"), 0);
    }

    @Test
    public void pathDrawsTheTripAndATappedMarkerShowsItsAddress() throws Exception {
        JourneyPathActivity path = openFromDetail(R.id.journeyPathImage);
        BaiduMap map = ((MapView) path.findViewById(R.id.mapview)).getMap();
        List<Marker> markers = new ArrayList<>();
        // Each poll rebuilds the list from the map's overlays, keeping only titled markers, until
        // all five are there with the end marker last.
        TestSupport.waitFor(() -> {
            markers.clear();
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof Marker && ((Marker) overlay).getTitle() != null) {
                    markers.add((Marker) overlay);
                }
            }
            return markers.size() == 5 && "结束".equals(markers.get(4).getTitle());
        });
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        assertEquals(Arrays.asList("开始", "急加速", "急减速", "急减速", "结束"), titles);
        // the start, 3 events, every fifth of the 299 ordinary fixes and the end: 64 points, 63 lines
        assertEquals(63, map.getOverlays().stream().filter(o -> o instanceof Polyline).count());

        // performMarkerClick returns whether the map handled the click, so the wait repeats it
        // until it is handled.
        TestSupport.waitFor(() -> map.performMarkerClick(markers.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始", text(path, R.id.popup_title));
        // The popup shows the tapped marker's title and the same start address the detail screen
        // shows.
        assertEquals(START, text(path, R.id.popup_address));
    }

    /**
     * Launches the path screen straight from a Bundle; the end time is fixed and only the start
     * time varies between tests.
     */
    private static JourneyPathActivity openPath(String startTime) {
        Bundle journey = new Bundle();
        journey.putString("startTime", startTime);
        journey.putString("endTime", "2024-03-05 08:05:00");
        return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), JourneyPathActivity.class)
                .putExtra("journey", journey));
    }

    /**
     * Events share one longitude, so only the latitude places them along the path.
     */
    private static JourneyEventModel event(int type, double latitude) {
        JourneyEventModel event = new JourneyEventModel();
        event.eventType = type;
        event.latitude = latitude;
        event.longitude = 106.55;
        return event;
    }

    @Test
    public void pathIsDrawnAndItsDialogClosedAsTheDetailIsHandled() {
        TestSupport.journeyConfig(user);
        JourneyPathActivity path = openPath("2024-03-05 08:00:00");
        JourneyDetailsModel details = new JourneyDetailsModel();
        // Two events of types 3 and 4; the overlay count below leaves no room for a marker for
        // either of them.
        details.journeyEvents = Arrays.asList(event(3, 29.56), event(4, 29.57));
        // The success callback is invoked directly on the listener the path screen registered with
        // JourneyManager, with no server reply involved.
        ReflectionHelpers.<JourneyDetailsListener>getField(JourneyManager.getInstance(), "journeyDetailsListener")
                .onGetJourneyDetailSuccess(details);
        // Handling the details closes the loading dialog.
        assertFalse(ReflectionHelpers.<Dialog>getField(path, "loadingDialog").isShowing());
        // the start, the end and the line between them
        assertEquals(3, ((MapView) path.findViewById(R.id.mapview)).getMap().getOverlays().size());
    }

    @Test
    public void pathOfAJourneyTheServerDoesNotHaveTellsSo() {
        TestSupport.journeyConfig(user);
        // No trip was uploaded in this test, so the server has no journey with this start time.
        openPath("2024-03-05 08:00:00");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("行程不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pathOfAStartTimeWithoutSecondsTellsSo() {
        // The start time has no seconds, and the screen answers with the load-failure message.
        openPath("2024-03-05 08:00");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("加载行程数据失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void explanationShowsTheImageAtTheServersUrl() throws Exception {
        JourneyExplainActivity explain = openFromDetail(R.id.journeyScoreExplanationLayout);
        ImageView image = explain.findViewById(R.id.explainImage);
        // Waits until the image has been decoded into a bitmap, then checks the stub server's log
        // for the file request.
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(server.state.log.contains("GET /files/score_explain.png"));
    }

    @Test
    public void suggestionsGiveTheAdviceForTheJourneysDay() throws Exception {
        JourneySuggestionsActivity suggestions = openFromDetail(R.id.detailLayout2);
        ListView list = suggestions.findViewById(R.id.suggestion_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Two rows, speed and harsh braking; the single harsh acceleration gets no suggestion.
        assertEquals(2, list.getAdapter().getCount());
        View speed = list.getAdapter().getView(0, null, list);
        assertEquals("控制车速", ((TextView) speed.findViewById(R.id.suggestion_title)).getText().toString());
        // 75 of the trip's 300 s were at 90 km/h, above 80, which gives the 25%.
        assertEquals("有25%的行驶时间车速超过80km/h，请按限速行驶。", ((TextView) speed.findViewById(R.id.suggestion_content)).getText().toString());
        View decel = list.getAdapter().getView(1, null, list);
        assertEquals("急减速2次，请保持车距，提前松油门。", ((TextView) decel.findViewById(R.id.suggestion_content)).getText().toString());
    }
}
