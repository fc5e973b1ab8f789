/*
 * Tests the journey summary screen and its Vivo variant under Robolectric; both show week, month
 * and year scores of uploaded trips as text and bar charts. Trips go to an in-process StubServer
 * through TestSupport, and the chart's data is read by reflection and compared bar by bar.
 * Counting getweeklyscore lines in the request log shows when a week is shown again from what the
 * screen already holds and when it is asked for again.
 */
package com.zendatix.changan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zendatix.changan.activity.JourneySummarizeActivity;
import com.zendatix.changan.activity.JourneySummarizeActivityVivo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.server.StubServer;
import stub.server.StubState;

/** Issue 9, J6: week, month and year summaries of the uploaded trips. */
@RunWith(RobolectricTestRunner.class)
public class JourneySummaryTest {

    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800138000");

    /**
     * 1-minute trips at 54 km/h: Tuesday 5 March 2024 with a harsh acceleration (risk 85), Thursday
     * 7 March (risk 100), and Monday 20 November 2023 at 22:30, at night (risk 90).
     */
    private void uploadTrips() throws Exception {
        // The extra arguments give the first trip its harsh acceleration; the other two trips use
        // the same speeds without them.
        TestSupport.uploadTrip(user, "2024-03-05 08:00:00", TestSupport.speeds(15, 61), 30, 51);
        TestSupport.uploadTrip(user, "2024-03-07 09:00:00", TestSupport.speeds(15, 61));
        TestSupport.uploadTrip(user, "2023-11-20 22:30:00", TestSupport.speeds(15, 61));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Opens the screen with no extras on the test application.
        return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Joins the texts of the given views with single spaces, so several fields can be checked in
     * one assertion; a single id gives that view's text alone.
     */
    private static String text(Activity activity, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() == 0 ? "" : " ").append(((TextView) activity.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** The bars' heights, by x from the first bar's. */
    private static float[] bars(Activity activity) {
        // The chart's data field is read by reflection, and only the first data set's entries are
        // used.
        BarData data = ReflectionHelpers.getField(activity.findViewById(R.id.chart), "data");
        List<BarEntry> entries = ((BarDataSet) data.getDataSets().get(0)).getEntries();
        float[] heights = new float[entries.size()];
        for (BarEntry entry : entries) {
            // Indexes by x less the first entry's x, so the array starts at the first bar whatever
            // x value the chart gave it.
            heights[(int) entry.getX() - (int) entries.get(0).getX()] = entry.getY();
        }
        return heights;
    }

    /**
     * A 31-bar month, all zero except two days; days are 1-based and array slots 0-based.
     */
    private static float[] month(int day, float risk, int otherDay, float otherRisk) {
        float[] heights = new float[31];
        heights[day - 1] = risk;
        heights[otherDay - 1] = otherRisk;
        return heights;
    }

    @Test
    public void weekMonthAndYearTabsShowTheirPeriodsNewestFirst() throws Exception {
        uploadTrips();
        JourneySummarizeActivity summary = open(JourneySummarizeActivity.class);
        // The screen has loaded once the date range text is no longer empty.
        TestSupport.waitFor(() -> !text(summary, R.id.date_text).isEmpty());
        // The week holds two one-minute trips, hence 0:02:00. Its risk of 93 lies between the
        // trips' 85 and 100, whose mean is 92.5. The one acceleration comes from the Tuesday trip.
        assertEquals("03月03日-03月09日 93 100分 1次 0次 0:02:00 1.8", text(summary, R.id.date_text, R.id.risk_score_text,
                R.id.score_text, R.id.accel_count_text, R.id.decel_count_text, R.id.duration_text, R.id.distance_text));
        // The week runs Sunday to Saturday, so the Tuesday trip is bar 2 and the Thursday trip bar
        // 4.
        assertArrayEquals(new float[]{0, 0, 85, 0, 100, 0, 0}, bars(summary), 0);
        // Next moves to the older period and skips weeks with no trips, landing on the week of the
        // night trip, where Monday is bar 1.
        summary.findViewById(R.id.next_view).performClick();
        assertEquals("11月19日-11月25日 90", text(summary, R.id.date_text, R.id.risk_score_text));
        assertArrayEquals(new float[]{0, 90, 0, 0, 0, 0, 0}, bars(summary), 0);
        summary.findViewById(R.id.next_view).performClick();
        // Past the oldest week a toast says so and the shown period stays.
        assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());
        summary.findViewById(R.id.prev_view).performClick();
        assertEquals("03月03日-03月09日", text(summary, R.id.date_text));

        summary.findViewById(R.id.month_tab).performClick();
        TestSupport.waitFor(() -> text(summary, R.id.date_text).equals("2024年03月"));
        // Month bars are per day: the two trips fall on days 5 and 7.
        assertArrayEquals(month(5, 85, 7, 100), bars(summary), 0);
        summary.findViewById(R.id.year_tab).performClick();
        TestSupport.waitFor(() -> text(summary, R.id.date_text).equals("2024年"));
        // Year bars are per month: March, slot 2, carries the month's 93.
        assertArrayEquals(new float[]{0, 0, 93, 0, 0, 0, 0, 0, 0, 0, 0, 0}, bars(summary), 0);
        summary.findViewById(R.id.next_view).performClick();
        assertEquals("2023年 90", text(summary, R.id.date_text, R.id.risk_score_text));
        summary.findViewById(R.id.week_tab).performClick();
        assertEquals("03月03日-03月09日", text(summary, R.id.date_text));
        // Returning to the week tab shows the newest week without a second weekly request.
        assertEquals(1, server.state.log.stream().filter(line -> line.startsWith("/api_ca/jny/getweeklyscore")).count());

        JourneySummarizeActivityVivo vivo = open(JourneySummarizeActivityVivo.class);
        TestSupport.waitFor(() -> !text(vivo, R.id.txt_timerange_journeyDetail).isEmpty());
        // The Vivo screen shows the same week, written as full dates, with the same 93.
        assertEquals("2024-03-03 - 2024-03-09 93", text(vivo, R.id.txt_timerange_journeyDetail, R.id.txt_riskscore_journeyDetail));
        // The radar view's seven values are read from its data field.
        assertArrayEquals(new float[]{100, 100, 100, 100, 100, 100, 50},
                ReflectionHelpers.<float[]>getField(vivo.findViewById(R.id.radar_radar), "data"), 0);
        vivo.findViewById(R.id.yearTab).performClick();
        // The Vivo year tab shows only the year's first day as its range.
        TestSupport.waitFor(() -> text(vivo, R.id.txt_timerange_journeyDetail).equals("2024-01-01"));
        assertArrayEquals(new float[]{0, 0, 93, 0, 0, 0, 0, 0, 0, 0, 0, 0}, bars(vivo), 0);
    }

    @Test
    public void aWeekWithANullDayScoreIsAskedForAgainOnTheNextVisit() throws Exception {
        uploadTrips();
        // the newest week's first day comes with a null score
        String path = "/api_ca/jny/getweeklyscore";
        // The registered handler is taken from the server's private routes map and wrapped, so its
        // answer is changed after it is built.
        StubServer.Endpoint weekly = ReflectionHelpers.<Map<String, StubServer.Endpoint>>getField(server, "routes").get(path);
        server.route(path, call -> {
            JSONObject answer = weekly.handle(call);
            // journeys holds the newest week first, so this nulls the risk of that week's first
            // day.
            answer.getJSONArray("journeys").getJSONObject(0).getJSONArray("jnyDetail").getJSONObject(0).put("riskScore", JSONObject.NULL);
            return answer;
        });
        // The finally block puts the original handler back even when an assertion fails.
        try {
            JourneySummarizeActivity summary = open(JourneySummarizeActivity.class);
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            summary.findViewById(R.id.month_tab).performClick();
            TestSupport.waitFor(() -> text(summary, R.id.date_text).equals("2024年03月"));
            summary.findViewById(R.id.week_tab).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            JourneySummarizeActivityVivo vivo = open(JourneySummarizeActivityVivo.class);
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            vivo.findViewById(R.id.monthTab).performClick();
            TestSupport.waitFor(() -> text(vivo, R.id.txt_timerange_journeyDetail).startsWith("2024-03-01"));
            vivo.findViewById(R.id.dayTab).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Four weekly requests: opening the screen, returning to its week tab, opening the
            // Vivo screen, and its day tab. A week with a null day score is asked for again at
            // each visit, whereas an intact week was asked for only once.
            assertEquals(4, server.state.log.stream().filter(line -> line.startsWith(path)).count());
        } finally {
            server.route(path, weekly);
        }
    }

    @Test
    public void withNoTripsEachTabShowsTheServersEmptyAnswer() {
        JourneySummarizeActivity summary = open(JourneySummarizeActivity.class);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        summary.findViewById(R.id.month_tab).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        summary.findViewById(R.id.year_tab).performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Each tab asked for its period exactly once, in the order clicked; a log line's name sits
        // between the path prefix and the first space.
        assertEquals(Arrays.asList("getweeklyscore", "getmonthlyscore", "getyearlyscore"), server.state.log.stream()
                .map(line -> line.substring("/api_ca/jny/".length(), line.indexOf(' '))).collect(Collectors.toList()));
        // The empty answers leave no range text, no chart data and no alert dialog.
        assertEquals("", text(summary, R.id.date_text));
        assertNull(ReflectionHelpers.getField(summary.findViewById(R.id.chart), "data"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
