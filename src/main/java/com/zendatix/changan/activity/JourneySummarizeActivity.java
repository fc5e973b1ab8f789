/*
 * Shows a driver's journey scores for a chosen period (week, month or year) as a bar chart of
 * per-segment risk scores, a radar chart of seven category scores, and text fields for counts,
 * duration, distance and dates. onCreate binds the views, configures both charts, then simulates a
 * click on the week tab. A tab click either reuses that tab's cached list or calls
 * requestJourneys, whose callback parses the JSON into JourneyRecord objects and fills the list
 * for the tab showing when the response arrives. Selecting an entry sets `selected`, then
 * refreshBarChart and showSelectedJourney redraw from it. Next/prev clicks move `position` within
 * the current tab's list.
 */
package com.zendatix.changan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.WmyJourneyRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.WMY_JourneyRequestModel;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared by the handlers: `tabIndex` picks which of the three lists is in use, `position`
 * indexes into that list, and `selected` is the record both charts and all text views draw from.
 */
public class JourneySummarizeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView exampleIcon;
    private BarChart barChart;
    private TextView scoreText;
    private TextView accelCountText;
    private TextView decelCountText;
    private TextView riskScoreText;
    private TextView durationText;
    private TextView distanceText;
    private TextView dateText;
    private TextView nextView;
    private TextView prevView;
    private Button weekTab;
    private Button monthTab;
    private Button yearTab;
    private RadarChart radarChart;
    /**
     * Order matters: index i labels radar axis i, and showSelectedJourney fills entry i from the
     * matching score (speed, decel, distance, area, duration, night, accel).
     */
    private String[] radarLabels = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};
    /**
     * Indexed by the week bar chart's x value, so x 0 shows the first label and x 6 the last.
     */
    private String[] weekDayNames = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * One cache per tab. An empty list means that tab has not loaded (or its last load failed),
     * and clicking the tab then sends a request instead of redrawing.
     */
    private List<JourneyRecord> weekJourneys = new ArrayList<>();
    private List<JourneyRecord> monthJourneys = new ArrayList<>();
    private List<JourneyRecord> yearJourneys = new ArrayList<>();
    /**
     * Stays null until the first successful load, so refreshBarChart and showSelectedJourney
     * return early before then.
     */
    private JourneyRecord selected = null;

    /**
     * Takes only 0 (week), 1 (month) or 2 (year), set by the tab clicks. Every switch on it in
     * this class handles just these three values.
     */
    private int tabIndex = 0; // 显示的tab
    /**
     * Reset to 0 on every tab click. Next/prev keep it within 0..size-1 of the current tab's list.
     */
    private int position = 0; // 在列表当中的index
    /**
     * Taken from the last response's "isExample" flag and used only to show or hide exampleIcon.
     */
    private Boolean isExample = false;
    
    /**
     * Parsers for startTime/endTime: year tab uses yyyy, month tab yyyy-MM, week tab yyyy-MM-dd.
     * Each is paired with the display format below it.
     */
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private SimpleDateFormat chineseYearFormat = new SimpleDateFormat("yyyy年");
    private SimpleDateFormat chineseYearMonthFormat = new SimpleDateFormat("yyyy年MM月");
    private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("MM月dd日");

    /**
     * One journey summary as received. All values are kept as strings: scores go through
     * Float.parseFloat only when drawn, and counts, duration and distance are shown as-is.
     */
    class JourneyRecord {
        public String decelScore;
        public String accelCount; // 急加速次数
        public String distanceScore; // 里程分
        public String riskScore; // 驾驶风险分
        public String endTime;
        public String nightScore; // 夜间时段分
        public String startTime;
        public String areaScore; // 环境分
        public String duration; // 驾驶时长
        public String distanceTravelled; // 驾驶里程
        public String accelScore;
        public String decelCount; // 急刹车次数
        public String speedScore; // 速度分
        public String durationScore; // 驾驶时长分
        public List<String> detailRiskScores; //  每一段的风险评分
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_summarize);
        bindViews();
        setupBarChart();
        setupRadarChart();

        // Runs the week-tab branch of onClick, which finds weekJourneys empty and starts the first
        // request.
        weekTab.performClick();
    }

    /**
     * The bar chart takes no touch input. Both y axes are fixed to 0..100 with lines and labels
     * hidden, so bar heights are comparable across journeys and tabs.
     */
    private void setupBarChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setTouchEnabled(false);

        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setDrawGridBackground(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // With zero top space the 100 maximum is exact and is not padded upward.
        leftAxis.setSpaceTop(0);
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(100);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(0);
        rightAxis.setAxisMinValue(0);
        rightAxis.setAxisMaxValue(100);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
    }

    @Override
    public void onClick(View view) {
        // Dispatches all clicks registered in bindViews. The three tab branches differ only in
        // which list and which highlighted drawable they use.
        switch (view.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_action:
                finish();
                break;
            case R.id.week_tab:
                // Resetting position before the cache check keeps next/prev consistent with a
                // freshly selected first entry.
                position = 0;
                tabIndex = 0;
                // A cached list is redrawn from entry 0. Otherwise the request is sent, and its
                // callback selects entry 0 once data arrives.
                if (weekJourneys.size() <= 0) {
                    requestJourneys();
                } else {
                    selected = weekJourneys.get(0);
                    refreshBarChart();
                    showSelectedJourney();
                }
                // The highlight changes right away, whether or not a request is still pending.
                weekTab.setTextColor(getResources().getColor(R.color.main_theme_color));
                monthTab.setTextColor(getResources().getColor(R.color.text_gray));
                yearTab.setTextColor(getResources().getColor(R.color.text_gray));
                weekTab.setBackgroundResource(R.drawable.page_bottom_button_left_dark);
                monthTab.setBackgroundResource(R.drawable.page_bottom_button_center);
                yearTab.setBackgroundResource(R.drawable.page_bottom_button_right);
                break;
            case R.id.month_tab:
                position = 0;
                tabIndex = 1;
                if (monthJourneys.size() <= 0) {
                    requestJourneys();
                } else {
                    selected = monthJourneys.get(0);
                    refreshBarChart();
                    showSelectedJourney();
                }
                weekTab.setTextColor(getResources().getColor(R.color.text_gray));
                monthTab.setTextColor(getResources().getColor(R.color.main_theme_color));
                yearTab.setTextColor(getResources().getColor(R.color.text_gray));
                weekTab.setBackgroundResource(R.drawable.page_bottom_button_left);
                monthTab.setBackgroundResource(R.drawable.page_bottom_button_center_dark);
                yearTab.setBackgroundResource(R.drawable.page_bottom_button_right);
                break;
            case R.id.year_tab:
                position = 0;
                tabIndex = 2;
                if (yearJourneys.size() <= 0) {
                    requestJourneys();
                } else {
                    selected = yearJourneys.get(0);
                    refreshBarChart();
                    showSelectedJourney();
                }
                weekTab.setTextColor(getResources().getColor(R.color.text_gray));
                monthTab.setTextColor(getResources().getColor(R.color.text_gray));
                yearTab.setTextColor(getResources().getColor(R.color.main_theme_color));
                weekTab.setBackgroundResource(R.drawable.page_bottom_button_left);
                monthTab.setBackgroundResource(R.drawable.page_bottom_button_center);
                yearTab.setBackgroundResource(R.drawable.page_bottom_button_right_dark);
                break;
            // Steps to the next entry in the current tab's list. On an empty list position goes
            // 0→1, fails the bound and returns to 0 with the end toast.
            case R.id.next_view:
                switch (tabIndex) {
                    case 0:
                        position ++;
                        // Example: with 3 entries and position 2, position becomes 3 > 2, so it is
                        // put back to 2 and nothing is redrawn.
                        if (position > weekJourneys.size() - 1) {
                            position --;
                            showToast("已经是最后一条了");
                        } else {
                            selected = weekJourneys.get(position);
                            refreshBarChart();
                            showSelectedJourney();
                        }
                        break;
                    case 1:
                        position ++;
                        if (position > monthJourneys.size() - 1) {
                            position --;
                            showToast("已经是最后一条了");
                        } else {
                            selected = monthJourneys.get(position);
                            refreshBarChart();
                            showSelectedJourney();
                        }
                        break;
                    case 2:
                        position ++;
                        if (position > yearJourneys.size() - 1) {
                            position --;
                            showToast("已经是最后一条了");
                        } else {
                            selected = yearJourneys.get(position);
                            refreshBarChart();
                            showSelectedJourney();
                        }
                        break;
                }
                break;
            // Steps back toward index 0. Going below 0 is undone and only a toast is shown.
            case R.id.prev_view:
                switch (tabIndex) {
                    case 0:
                        position --;
                        if (position < 0) {
                            position ++;
                            showToast("已经是最新一条了");
                        } else {
                            selected = weekJourneys.get(position);
                            refreshBarChart();
                            showSelectedJourney();
                        }
                        break;
                    case 1:
                        position --;
                        if (position < 0) {
                            position ++;
                            showToast("已经是最新一条了");
                        } else {
                            selected = monthJourneys.get(position);
                            refreshBarChart();
                            showSelectedJourney();
                        }
                        break;
                    case 2:
                        position --;
                        if (position < 0) {
                            position ++;
                            showToast("已经是最新一条了");
                        } else {
                            selected = yearJourneys.get(position);
                            refreshBarChart();
                            showSelectedJourney();
                        }
                        break;
                }
                break;
        }
    }

    private void bindViews() {
        // Only the back button, the next/prev views and the three tabs get this activity as click
        // listener.
        backButton = (ImageView)findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        exampleIcon = (ImageView)findViewById(R.id.example_icon);
        barChart = (BarChart)findViewById(R.id.chart);
        radarChart = (RadarChart)findViewById(R.id.radar_chart);
        scoreText = (TextView)findViewById(R.id.score_text);
        accelCountText = (TextView)findViewById(R.id.accel_count_text);
        decelCountText = (TextView)findViewById(R.id.decel_count_text);
        riskScoreText = (TextView)findViewById(R.id.risk_score_text);
        durationText = (TextView)findViewById(R.id.duration_text);
        distanceText = (TextView)findViewById(R.id.distance_text);
        dateText = (TextView)findViewById(R.id.date_text);
        nextView = (TextView)findViewById(R.id.next_view);
        prevView = (TextView)findViewById(R.id.prev_view);
        nextView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        weekTab = (Button)findViewById(R.id.week_tab);
        monthTab = (Button)findViewById(R.id.month_tab);
        yearTab = (Button)findViewById(R.id.year_tab);
        weekTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        yearTab.setOnClickListener(this);
    }

    /**
     * Rebuilds the bar chart from selected.detailRiskScores, one bar per score. The x range and
     * labels depend on tabIndex.
     */
    private void refreshBarChart() {
        if (selected == null) return;
        // The x formatter is reset to null so the month and year tabs show numeric x labels
        // instead of the week tab's weekday names.
        barChart.clear();
        barChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        barChart.getLegend().setFormSize(0);
        barChart.getXAxis().setValueFormatter(null);

        List<BarEntry> entries = new ArrayList<>();
        List<String> detailRiskScores = selected.detailRiskScores;
        switch (tabIndex) {
            case 0:
                barChart.getXAxis().setAxisMinValue(0);
                barChart.getXAxis().setAxisMaxValue(6);
                barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // Values above 7 are folded to 0 before indexing weekDayNames. The axis
                        // range set just above keeps the drawn values at 0..6.
                        value = value > 7 ? 0 : value;
                        return weekDayNames[(int)value];
                    }
                });
                // Bar i sits at x = i. For example, seven detail scores give bars at x 0..6,
                // labelled with the seven weekday names.
                for (int i = 0; i < detailRiskScores.size(); i ++) {
                    float riskScore = Float.parseFloat(detailRiskScores.get(i));
                    entries.add(new BarEntry(i, riskScore));
                }
                break;
            case 1:
                barChart.getXAxis().setAxisMinValue(0);
                barChart.getXAxis().setAxisMaxValue(31);
                for (int i = 0; i < detailRiskScores.size(); i ++) {
                    float riskScore = Float.parseFloat(detailRiskScores.get(i));
                    // Month bars start at x 1 so the first detail score sits on day 1. The axis
                    // still starts at 0 and ends at 31, the last day of a long month.
                    entries.add(new BarEntry(i + 1,
                            riskScore));
                }
                break;
            case 2:
                // Year bars start at x 1, so with twelve scores the bars fill months 1..12 and the
                // axis ends at 12.
                barChart.getXAxis().setAxisMinValue(1);
                barChart.getXAxis().setAxisMaxValue(12);
                for (int i = 0; i < detailRiskScores.size(); i ++) {
                    float riskScore = Float.parseFloat(detailRiskScores.get(i));
                    entries.add(new BarEntry(i + 1,
                            riskScore));
                }
                break;
        }

        // A single data set with one colour and an empty label, drawn without a legend form
        // because the form size above is 0.
        BarDataSet dataSet = new BarDataSet(entries,
                "");
        dataSet.setColors(new int[] {
                getResources().getColor(R.color.main_theme_color)
        });
        List<IBarDataSet> dataSetList = new ArrayList<>();
        dataSetList.add(dataSet);

        BarData data = new BarData(dataSetList);
        data.setValueTextSize(10f);
        // A width of 0.9 in x units leaves a 0.1 gap between neighbouring bars, which sit one unit
        // apart.
        data.setBarWidth(0.9f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // A zero score shows no text above its bar. Others are cut to whole numbers, e.g.
                // 72.6 shows as "72".
                if (value == 0) {
                    return "";
                }
                return "" + (int)value;
            }
        });
        barChart.setData(data);
        // Bars grow upward over 2000 ms on each redraw, including when only next/prev was pressed.
        barChart.animateY(2000);
    }

    /**
     * Sends the app id with the current tabIndex. The callback replaces the list of the tab
     * showing at reply time and selects its first entry. A loading dialog covers the wait and is
     * dismissed first thing in the callback.
     */
    public void requestJourneys() {
        showLoadingDialog();
        WMY_JourneyRequestModel model = new WMY_JourneyRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        // tabIndex is captured here, when the request is sent.
        BaseRequest request = new WmyJourneyRequest(model, tabIndex);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean success = request.getJsonBody().getBoolean("success");
                        // getBoolean throws if the key is missing. That jumps to the catch, which
                        // clears the list of this tab.
                        isExample = request.getJsonBody().getBoolean("isExample");
                        // tabIndex is read when the response arrives, not when the request was
                        // sent, so the result fills the list of whichever tab is showing at that
                        // moment.
                        // The list is cleared before parsing, so a repeated request
                        // replaces the entries rather than appending to them.
                        clearShownJourneys();
                        // A false "success" shows the error dialog, but parsing still continues
                        // below.
                        if (!success) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                        }
                        // getJSONArray throws if "journeys" is missing, which sends control to the
                        // catch and leaves this tab's list empty.
                        JSONArray journeys = request.getJsonBody().getJSONArray("journeys");
                        for (int i = 0; i < journeys.length(); i++) {
                            JSONObject object = journeys.getJSONObject(i);
                            JourneyRecord model = new JourneyRecord();
                            // Each key is read with getString, so a single record missing any
                            // field aborts the whole parse through the catch.
                            model.accelScore = object.getString("accelScore");
                            model.areaScore = object.getString("areaScore");
                            model.decelScore = object.getString("decelScore");
                            model.distanceScore = object.getString("distanceScore");
                            model.distanceTravelled = object.getString("distanceTravelled");
                            model.durationScore = object.getString("durationScore");
                            model.nightScore = object.getString("nightScore");
                            model.riskScore = object.getString("riskScore");
                            model.speedScore = object.getString("speedScore");
                            model.startTime = object.getString("startTime");
                            model.duration = object.getString("duration");
                            model.endTime = object.getString("endTime");
                            model.accelCount = object.getString("accelCount");
                            model.decelCount = object.getString("decelCount");
                            model.detailRiskScores = new ArrayList<>();
                            // Each "jnyDetail" element provides one riskScore, which becomes one
                            // bar in refreshBarChart. The order of the array is the order of the
                            // bars.
                            JSONArray detailRiskScoreArray = journeys.getJSONObject(i).getJSONArray("jnyDetail");
                            for (int j = 0; j < detailRiskScoreArray.length(); j++) {
                                JSONObject detail = detailRiskScoreArray.getJSONObject(j);
                                model.detailRiskScores.add(detail.getString("riskScore"));
                            }
                            // Records are added after the list was cleared above, so the list
                            // holds exactly this response's journeys in their JSON order.
                            switch (tabIndex) {
                                case 0:
                                    weekJourneys.add(model);
                                    break;
                                case 1:
                                    monthJourneys.add(model);
                                    break;
                                case 2:
                                    yearJourneys.add(model);
                                    break;
                            }
                        }
                        // The example icon is set before the first entry is drawn, so it reflects
                        // this response even when drawing then fails.
                        if (isExample) {
                            exampleIcon.setVisibility(View.VISIBLE);
                        } else {
                            exampleIcon.setVisibility(View.GONE);
                        }
                        // An empty "journeys" array makes get(0) throw IndexOutOfBoundsException,
                        // which lands in the catch below. A failed number parse inside
                        // refreshBarChart or showSelectedJourney is caught there as well.
                        switch (tabIndex) {
                            case 0:
                                selected = weekJourneys.get(0);
                                refreshBarChart();
                                showSelectedJourney();
                                break;
                            case 1:
                                selected = monthJourneys.get(0);
                                refreshBarChart();
                                showSelectedJourney();
                                break;
                            case 2:
                                selected = yearJourneys.get(0);
                                refreshBarChart();
                                showSelectedJourney();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that could not be read or drawn is not kept, so the next
                        // click on this tab requests again instead of redrawing it.
                        clearShownJourneys();
                    }
                } else {
                    // A failed request leaves the tab's list as it was, so if it was empty the
                    // next click on that tab requests again.
                    showErrorMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    /**
     * Empties the journey list of the tab that is showing.
     */
    private void clearShownJourneys() {
        // Uses the current tabIndex, so it must run while tabIndex still names the tab whose data
        // is being replaced.
        switch (tabIndex) {
            case 0:
                weekJourneys.clear();
                break;
            case 1:
                monthJourneys.clear();
                break;
            case 2:
                yearJourneys.clear();
                break;
        }
    }

    /**
     * Fixes the radar chart's look once: rotation is off, axis labels come from radarLabels, and
     * the value scale is 0..100 with its labels hidden.
     */
    public void setupRadarChart() {
        Description description = new Description();
        description.setText("");
        radarChart.setDescription(description);
        radarChart.setRotationEnabled(false);
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                // The modulo keeps the index inside radarLabels. For example, a value of 8.0
                // becomes index 1 and shows the second label.
                return radarLabels[index % radarLabels.length];
            }
        });
        YAxis yAxis = radarChart.getYAxis();
        yAxis.setDrawLabels(false);
        yAxis.setAxisMaxValue(100);
        yAxis.setAxisMinValue(0);
        // Forcing a single label removes the intermediate value rings' labels, which are already
        // hidden by setDrawLabels(false).
        yAxis.setLabelCount(1, true);
    }

    /**
     * Fills the text fields, the date line and the radar chart from `selected`. Text fields show
     * the raw strings with unit suffixes appended.
     */
    public void showSelectedJourney() {
        if (selected == null) return;
        scoreText.setText(selected.speedScore + "分"); // 速度分
        accelCountText.setText(selected.accelCount + "次"); // 急加速次数
        decelCountText.setText(selected.decelCount + "次"); // 急刹车次数
        riskScoreText.setText(selected.riskScore); // 驾驶风险评分

        try {
            riskScoreText.setText(selected.riskScore); // 驾驶风险评分
            // The period's date is taken from the start of startTime (and endTime on the week tab)
            // and reformatted into the display pattern for the tab.
            if (tabIndex == 2) { // 年 获取年份
                // SimpleDateFormat.parse reads only from the start of the string, so trailing text
                // after the year is ignored. For example, "2019-06-01" parses as the year 2019.
                Date date = yearFormat.parse(selected.startTime);
                dateText.setText(chineseYearFormat.format(date.getTime()));
            } else if (tabIndex == 1) { // 月 获取yyyy-MM
                Date date = yearMonthFormat.parse(selected.startTime);
                dateText.setText(chineseYearMonthFormat.format(date.getTime()));
            } else {
                // The week tab shows a range built from both ends, e.g. start "2019-06-03" and end
                // "2019-06-09" become "06月03日-06月09日".
                Date date1 = dateFormat.parse(selected.startTime);
                Date date2 = dateFormat.parse(selected.endTime);
                dateText.setText(chineseDateFormat.format(date1.getTime())
                        + "-"
                        + chineseDateFormat.format(date2.getTime()));
            }
        } catch (ParseException e) {
            // When parsing fails the raw strings are shown instead, with " - " between start and
            // end on the week tab.
            if (tabIndex == 2 || tabIndex == 1) {
                dateText.setText(selected.startTime); // 日期
            } else {
                dateText.setText(selected.startTime + " - " + selected.endTime); // 日期

            }
        }

        durationText.setText(selected.duration); // 驾驶时长
        distanceText.setText(selected.distanceTravelled + ""); // 驾驶里程

        for (int i = 0; i < radarLabels.length; i ++) {
        }

        float score0 = 0;
        float score1 = 0;
        float score2 = 0;
        float score3 = 0;
        float score4 = 0;
        float score5 = 0;
        float score6 = 0;

        // Float.parseFloat throws NumberFormatException on a non-numeric score. When this runs
        // from the request callback, that is caught there and the tab's list is cleared.
        score0 = Float.parseFloat(selected.speedScore); // 速度
        score1 = Float.parseFloat(selected.decelScore); // 减速
        score2 = Float.parseFloat(selected.distanceScore); // 里程
        score3 = Float.parseFloat(selected.areaScore); // 环境
        score4 = Float.parseFloat(selected.durationScore); // 疲劳
        score5 = Float.parseFloat(selected.nightScore); // 时段
        score6 = Float.parseFloat(selected.accelScore); // 加速

        // Builds one entry per radar axis. The switch maps loop index i to score i, in the order
        // of radarLabels.
        List<RadarEntry> ratings = new ArrayList<>();
        for (int i = 0; i < radarLabels.length; i ++) {
            float score = 0f;
            switch (i) {
                case 0:
                    score = score0;
                    break;
                case 1:
                    score = score1;
                    break;
                case 2:
                    score = score2;
                    break;
                case 3:
                    score = score3;
                    break;
                case 4:
                    score = score4;
                    break;
                case 5:
                    score = score5;
                    break;
                case 6:
                    score = score6;
                    break;
            }
            // 雷达图最低显示30分
            if (score < 30) {
                score = 30;
            }
            // Example: a speed score of 12 is drawn at 30, while 85 stays 85. The label index i
            // goes in as the entry's second argument.
            ratings.add(new RadarEntry(score, i));
        }
        RadarDataSet set = new RadarDataSet(ratings, "雷达图");
        // A zero line width and white colour leave only the filled area visible as the shape.
        set.setLineWidth(0f);
        set.setColor(Color.WHITE);
        set.setFillColor(getResources().getColor(R.color.main_theme_color));
        set.setDrawValues(false);
        set.setDrawFilled(true);
        // 200 of 255 makes the theme-coloured fill mostly opaque.
        set.setFillAlpha(200);

        List<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set);
        RadarData data = new RadarData(sets);
        // Replacing the data each time redraws the shape from the new record, animated over 2000
        // ms.
        radarChart.setData(data);
        radarChart.animateY(2000);
    }
}
