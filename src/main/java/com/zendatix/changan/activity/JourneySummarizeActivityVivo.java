/*
 * Shows a driving-journey summary for one of three ranges (day, month, year): a bar chart of the
 * risk scores in each journey's detail list, a seven-axis radar of category scores, and text
 * fields for the selected journey. Each range keeps its own list of parsed journeys, which acts as
 * a cache. A tab click shows the first cached item, or sends a signed request when that list is
 * empty; the reply fills the list of whichever range is active when it arrives. The fields
 * rangeType, currentIndex and selectedJourney are shared by all handlers, and every change of
 * selection is followed by updateBarChart and then updateDetails. onCreate must bind views and
 * configure the chart and radar before its simulated day-tab click starts the first load.
 */
package com.zendatix.changan.activity;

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
import com.zendatix.changan.ui_elements.RadarView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back icon, the three range tabs and the previous/next labels,
 * and routes them all through the single onClick switch on view id.
 */
public class JourneySummarizeActivityVivo extends BaseActivity implements View.OnClickListener {
    private RadarView radarView;
    private TextView speedScoreText;
    private TextView accelCountText;
    private TextView decelCountText;
    private TextView riskText;
    private TextView durationText;
    private TextView distanceText;
    private TextView timeRangeText;
    private TextView nextLabel;
    private TextView prevLabel;
    private Button dayTab;
    private Button monthTab;
    private Button yearTab;
    private ImageView backButton;
    private ImageView exampleIcon;
    private BarChart barChart;

    /**
     * Seven axis titles, matched by position to the scores array built in updateDetails.
     * Reordering these requires the same reordering of that method's switch, or the labels will
     * sit on the wrong values.
     */
    private String[] radarTitles = {"速度","减速","里程","环境","疲劳","时段","加速"};
    /**
     * Indexed by the day-range bar x value, so x 0 is labelled with the first entry and x 6 with
     * the last.
     */
    private String[] weekdayNames={"日","一","二","三","四","五","六"};

    /**
     * Per-range caches filled by requestJourneys. A list is cleared before a reply is parsed and
     * after a parse failure, so an empty list means the next click on its tab will request again.
     */
    private  List<JourneyItem> dayJourneys = new ArrayList<JourneyItem>();
    private List<JourneyItem> monthJourneys = new ArrayList<JourneyItem>();
    private List<JourneyItem> yearJourneys = new ArrayList<JourneyItem>();
    /**
     * The journey that both updateBarChart and updateDetails draw. Both return without changes
     * while it is null, which is the case until the first reply is parsed.
     */
    private JourneyItem selectedJourney = null;
    /**
     * 0 = day, 1 = month, 2 = year. It selects the cached list, the x-axis layout, the time text
     * format and the range sent with a request.
     */
    private int rangeType = 0;
    /**
     * Position of selectedJourney inside the list of the current range. Tab clicks reset it to 0,
     * and prev/next keep it within 0..size-1.
     */
    private int currentIndex = 0;
    /**
     * Copied from the last successful reply. Only tab clicks read it to show or hide the example
     * icon, so the icon reflects the reply that had arrived at click time.
     */
    private Boolean isExample = false;

    /**
     * Must run before setupBarChart, setupRadar and any click, since those read the view fields
     * assigned here.
     */
    private void bindViews() {
        exampleIcon = (ImageView) findViewById(R.id.example);
        backButton = (ImageView) findViewById(R.id.img_back_journeyDetail);
        backButton.setOnClickListener(this);
        barChart = (BarChart) findViewById(R.id.chart);
        radarView = (RadarView) findViewById(R.id.radar_radar);
        speedScoreText = (TextView) findViewById(R.id.txt_speedscore_journeyDetail);
        accelCountText = (TextView) findViewById(R.id.txt_accelCount_journeyDetail);
        decelCountText = (TextView) findViewById(R.id.txt_decelCount_journeyDetail);
        riskText = (TextView) findViewById(R.id.txt_riskscore_journeyDetail);
        durationText = (TextView) findViewById(R.id.txt_duration_journeyDetail);
        distanceText = (TextView) findViewById(R.id.txt_distance_journeyDetail);
        timeRangeText = (TextView) findViewById(R.id.txt_timerange_journeyDetail);
        nextLabel = (TextView) findViewById(R.id.label_next);
        prevLabel = (TextView) findViewById(R.id.label_prev);
        nextLabel.setOnClickListener(this);
        prevLabel.setOnClickListener(this);
        dayTab = (Button) findViewById(R.id.dayTab);
        monthTab = (Button) findViewById(R.id.monthTab);
        yearTab = (Button) findViewById(R.id.yearTab);
        dayTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        yearTab.setOnClickListener(this);
    }

    /**
     * One-time chart styling: the chart ignores touch, has no description text and no grid lines,
     * and puts the x labels at the bottom.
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
        // Both y axes are pinned to 0..100 with no top padding and hidden labels, so bar heights
        // compare against a fixed 100-point scale rather than the largest bar.
        leftAxis.setSpaceTop(0f);
        leftAxis.setAxisMinValue(0);
        leftAxis.setAxisMaxValue(100);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        YAxis rightAxis = barChart
                .getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setSpaceTop(0f);
        rightAxis.setAxisMinValue(0);
        rightAxis.setAxisMaxValue(100);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
    }

    /**
     * Rebuilds the chart from selectedJourney.riskDetails, with one bar per detail string, placed
     * on the x axis according to rangeType.
     */
    private void updateBarChart() {
        if(selectedJourney == null) return;
        // Drops the previous data so bars from another journey or range are not kept.
        barChart.clear();
        barChart.getLegend().setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        barChart.getLegend().setFormSize(0.f);
        // Resets the x-label formatter so the month and year layouts fall back to numeric labels
        // instead of reusing the weekday formatter set by the day case.
        barChart.getXAxis().setValueFormatter(null);
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        List<String> details = selectedJourney.riskDetails;
        switch (rangeType) {
            case 0:
                /**** 按天统计 ****/
                barChart.getXAxis().setAxisMinValue(0f);
                barChart.getXAxis().setAxisMaxValue(6f);
                barChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        // The float x value is truncated to an index, e.g. 3.0 gives
                        // weekdayNames[3].
                        return weekdayNames[value>7?0:(int)value];
                    }
                });
                // Day bars use the detail index as x, so at most seven details fit the 0..6 axis.
                for (int i = 0; i < details.size(); i++) {
                    // Float.parseFloat throws NumberFormatException on a non-numeric string. When
                    // this runs from the request callback, that exception is caught there and the
                    // range's list is cleared.
                    entries.add(new BarEntry(i,Float.parseFloat(details.get(i))));
                }
                break;
            case 1:
                /**** 按月统计 ****/
                barChart.getXAxis().setAxisMinValue(0f);
                // Entries start at x = 1 (i + 1), so the first detail is drawn at position 1, not
                // 0, and day 31 at 31.
                barChart.getXAxis().setAxisMaxValue(31f);
                for (int i = 0; i < details.size(); i++) {
                    entries.add(new BarEntry(i+1,Float.parseFloat(details.get(i))));
                }
                break;
            case 2:
                /**** 按年统计 ****/
                barChart.getXAxis().setAxisMinValue(1f);
                barChart.getXAxis().setAxisMaxValue(12f);
                // Details map to months 1..12, e.g. the fifth detail (i = 4) is drawn at x 5.
                for (int i = 0; i < details.size(); i++) {
                    entries.add(new BarEntry(i+1,Float.parseFloat(details.get(i))));
                }
                break;
        }
        // An empty label and the zero form size set above keep the legend from showing a name or
        // colour square.
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(new int[]{
                getResources().getColor(R.color.green)
        });
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(dataSet);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // A width of 0.9 x-units leaves a small gap between neighbouring bars, which sit one unit
        // apart.
        data.setBarWidth(0.9f);

        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero-valued bars get no label, and others are truncated to an integer, e.g. 57.8
                // is shown as "57".
                if(value==0.0f) return "";
                return ""+(int)value;
            }
        });
        barChart.setData(data);
        // Bars grow upward over 2000 ms each time the chart is rebuilt.
        barChart.animateY(2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_journeyDetail:
                onBackPressed();
                break;
            case R.id.dayTab:
                // Switching tabs always starts at the first journey of that range, whatever index
                // was shown before.
                currentIndex = 0;
                rangeType = 0;
                // Only an empty cache triggers a request. Otherwise the cached first item is drawn
                // without any network call.
                if(dayJourneys.size()<=0) {
                    requestJourneys();
                }else{
                    selectedJourney = dayJourneys.get(0);
                    updateBarChart();
                    updateDetails();
                }
                // Highlights the chosen tab in green and gives the other two their unselected
                // colour and backgrounds.
                dayTab.setTextColor(getResources().getColor(R.color.green));
                monthTab.setTextColor(getResources().getColor(R.color.Background));
                yearTab.setTextColor(getResources().getColor(R.color.Background));
                dayTab.setBackgroundResource(R.drawable.inner_tab_selected);
                monthTab.setBackgroundResource(R.drawable.parent);
                yearTab.setBackgroundResource(R.drawable.parent_right_disabled);
                // Uses isExample from the last finished reply. When a request was just sent, the
                // icon keeps that earlier value until the next tab click.
                if (isExample) {
                    exampleIcon.setVisibility(View.VISIBLE);
                } else {
                    exampleIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.monthTab:
                currentIndex = 0;
                rangeType = 1;
                if(monthJourneys.size()<=0) {
                    requestJourneys();
                }else{
                    selectedJourney = monthJourneys.get(0);
                    updateBarChart();
                    updateDetails();
                }
                dayTab.setTextColor(getResources().getColor(R.color.Background));
                monthTab.setTextColor(getResources().getColor(R.color.green));
                yearTab.setTextColor(getResources().getColor(R.color.Background));
                dayTab.setBackgroundResource(R.drawable.parent_left_disabled);
                monthTab.setBackgroundResource(R.drawable.inner_tab_select);
                yearTab.setBackgroundResource(R.drawable.parent_right_disabled);
                if (isExample) {
                    exampleIcon.setVisibility(View.VISIBLE);
                } else {
                    exampleIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.yearTab:
                currentIndex = 0;
                rangeType =  2;
                if(yearJourneys.size()<=0) {
                    requestJourneys();
                }else{
                    selectedJourney = yearJourneys.get(0);
                    updateBarChart();
                    updateDetails();
                }
                dayTab.setTextColor(getResources().getColor(R.color.Background));
                monthTab.setTextColor(getResources().getColor(R.color.Background));
                yearTab.setTextColor(getResources().getColor(R.color.green));
                dayTab.setBackgroundResource(R.drawable.parent_left_disabled);
                monthTab.setBackgroundResource(R.drawable.parent);
                yearTab.setBackgroundResource(R.drawable.inner_tab_unselect);
                if (isExample) {
                    exampleIcon.setVisibility(View.VISIBLE);
                } else {
                    exampleIcon.setVisibility(View.GONE);
                }
                break;
            case R.id.label_prev:
                switch (rangeType){
                    case 0:
                        // The index is moved first and then checked. On underflow it is stepped
                        // back, so at index 0 a prev click leaves it at 0 and shows a toast.
                        currentIndex--;
                        if(currentIndex>=0) {
                            selectedJourney = dayJourneys.get(currentIndex);
                            updateBarChart();
                            updateDetails();

                        }else{
                            currentIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                    case 1:
                        currentIndex--;
                        if(currentIndex>=0) {
                            selectedJourney = monthJourneys.get(currentIndex);
                            updateBarChart();
                            updateDetails();
                        }else{
                            currentIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                    case 2:
                        currentIndex--;
                        if(currentIndex>=0) {
                            selectedJourney = yearJourneys.get(currentIndex);
                            updateBarChart();
                            updateDetails();
                        }else{
                            currentIndex++;
                            showToast("已经是最新一条了");
                        }
                        break;
                }
                break;
            case R.id.label_next:
                switch (rangeType){
                    case 0:
                        currentIndex++;
                        // Same pattern upward: at size-1 a next click briefly reaches size, is
                        // stepped back, and shows a toast. With an empty list the index goes from
                        // 0 to 1, fails the check, and returns to 0.
                        if(currentIndex<=(dayJourneys.size()-1)) {
                            selectedJourney = dayJourneys.get(currentIndex);
                            updateBarChart();
                            updateDetails();
                        }else{
                            currentIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                    case 1:
                        currentIndex++;
                        if(currentIndex<=(monthJourneys.size()-1)) {
                            selectedJourney = monthJourneys.get(currentIndex);
                            updateBarChart();
                            updateDetails();
                        }else{
                            currentIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                    case 2:
                        currentIndex++;
                        if(currentIndex<=(yearJourneys.size()-1)) {
                            selectedJourney = yearJourneys.get(currentIndex);
                            updateBarChart();
                            updateDetails();
                        }else{
                            currentIndex--;
                            showToast("已经是最后一条了");
                        }
                        break;
                }
                break;
            case R.id.btn_summarize_back:
                finish();
                break;
        }
    }

    /**
     * The order matters: layout, then view binding, then chart and radar setup, and only then the
     * day-tab click that triggers the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wmy_journey_detail);
        bindViews();
        setupBarChart();
        setupRadar();
        // Runs the dayTab branch of onClick, which sets rangeType 0 and, with an empty cache,
        // calls requestJourneys.
        dayTab.performClick();
    }

    /**
     * Shows a loading dialog and sends a signed request carrying the user's app id and the current
     * rangeType. The listener parses the reply into the list of the range that is active when the
     * reply arrives.
     */
    public void requestJourneys() {
        showLoadingDialog();
        WMY_JourneyRequestModel requestModel = new WMY_JourneyRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        BaseRequest request = new WmyJourneyRequest(requestModel, rangeType);
        request.setSigned(true);
        // The dialog is dismissed first, so it closes on every outcome, including a failed request
        // or a parse error.
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest finishedRequest) {
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(finishedRequest)) {
                    try {
                        JSONObject jsonObject = finishedRequest.getJsonBody();
                        // getBoolean throws JSONException when a key is absent. The catch below
                        // then ends handling and clears the list of this range.
                        boolean isSuccess = jsonObject.getBoolean("success");
                        isExample = jsonObject.getBoolean("isExample");
                        // Clears the target list before parsing, so a reply replaces the cached
                        // journeys instead of being appended to them.
                        clearShownJourneys();
                        if (!isSuccess) {
                            showErrorMessage(
                                    SDApplication.getInstance().getString(
                                            R.string.error_title), finishedRequest
                                            .getErrorMessage());
                        }
                        // getJSONArray and getString throw on missing keys. Any such failure
                        // abandons the whole reply in the catch below, including journeys already
                        // added.
                        JSONArray journeys = finishedRequest.getJsonBody().getJSONArray("journeys");
                        for (int i = 0; i < journeys.length(); i++) {
                            JSONObject item = journeys.getJSONObject(i);
                            JourneyItem journeyItem = new JourneyItem();
                            journeyItem.accelScore = item.getString("accelScore");
                            journeyItem.areaScore = item.getString("areaScore");
                            journeyItem.decelScore = item.getString("decelScore");
                            journeyItem.distanceScore = item.getString("distanceScore");
                            journeyItem.distanceTravelled = item.getString("distanceTravelled");
                            journeyItem.durationScore = item.getString("durationScore");
                            journeyItem.nightScore = item.getString("nightScore");
                            journeyItem.riskScore = item.getString("riskScore");
                            journeyItem.speedScore = item.getString("speedScore");
                            journeyItem.startTime = item.getString("startTime");
                            journeyItem.duration = item.getString("duration");
                            journeyItem.endTime  = item.getString("endTime");
                            journeyItem.accelCount = item.getString("accelCount");
                            journeyItem.decelCount = item.getString("decelCount");
                            // Keeps each jnyDetail entry's riskScore in reply order.
                            // updateBarChart turns position i into the x value of the matching
                            // bar.
                            journeyItem.riskDetails = new ArrayList<String>();
                            JSONArray jnyDetails = journeys.
                                    getJSONObject(i).getJSONArray("jnyDetail");
                            for (int j = 0; j < jnyDetails.length(); j++) {
                                JSONObject detail = jnyDetails.getJSONObject(j);
                                journeyItem.riskDetails.add(detail.getString("riskScore"));
                            }
                            // Adds the journey to the list chosen by rangeType, read now rather
                            // than when the request was sent.
                            switch (rangeType){
                                case 0:
                                    dayJourneys.add(journeyItem);
                                    break;
                                case 1:
                                    monthJourneys.add(journeyItem);
                                    break;
                                case 2:
                                    yearJourneys.add(journeyItem);
                                    break;
                            }
                        }
                        // Shows the first parsed journey. If the reply held no journeys, get(0)
                        // throws IndexOutOfBoundsException, the catch runs, and nothing is drawn.
                        switch (rangeType){
                            case 0:
                                selectedJourney = dayJourneys.get(0);
                                updateBarChart();
                                updateDetails();
                                break;
                            case 1:
                                selectedJourney = monthJourneys.get(0);
                                updateBarChart();
                                updateDetails();
                                break;
                            case 2:
                                selectedJourney = yearJourneys.get(0);
                                updateBarChart();
                                updateDetails();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that could not be read or drawn is not kept, so the next
                        // click on this tab requests again instead of redrawing it.
                        clearShownJourneys();
                    }
                } else {
                    showErrorMessage(
                            SDApplication.getInstance().getString(R.string.error_title),
                            finishedRequest.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    /**
     * Empties the journey list of the tab that is showing.
     */
    private void clearShownJourneys() {
        switch (rangeType){
            case 0:
                dayJourneys.clear();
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
     * One parsed journey. Every value is kept as the string from the reply and is parsed to float
     * only when the radar is drawn.
     */
    class JourneyItem {
        public String accelScore;
        public String areaScore;
        public String accelCount;
        public String decelCount;
        public String decelScore;
        public String distanceScore;
        public String distanceTravelled;
        public String durationScore;
        public String nightScore;
        public String riskScore;
        public String speedScore;
        public String startTime;
        public String duration;
        public String endTime;
        public List<String> riskDetails;
    }

    /**
     * The radar's scale ends at 100 to match the 0..100 bar axes.
     */
    public void setupRadar(){
        radarView.setTitles(radarTitles);
        radarView.setMaxValue(100f);
        radarView.setValuePaintColor(getResources().getColor(R.color.green));
        // Turns the radar by -90 degrees, which changes where the first title, speed, appears.
        radarView.setRotation(-90f);
    }

    /**
     * Fills the text fields and the radar from selectedJourney. It assumes each score string
     * parses as a float.
     */
    public void updateDetails(){
        if(selectedJourney==null) return;
        speedScoreText.setText(selectedJourney.speedScore+"分");
        accelCountText.setText(selectedJourney.accelCount+"次");
        decelCountText.setText(selectedJourney.decelCount+"次");
        riskText.setText(selectedJourney.riskScore);
        // The year range shows only the start time. Day and month show "start - end".
        if(rangeType==2) {
            timeRangeText.setText(selectedJourney.startTime);
        }else{
            timeRangeText.setText(selectedJourney.startTime+" - "+selectedJourney.endTime);
        }
        durationText.setText(selectedJourney.duration);
        distanceText.setText(""+selectedJourney.distanceTravelled);
        // Builds one value per radar axis, indexed the same way as radarTitles.
        float[] scores = new float[7];
        for (int i = 0; i < 7; i++) {
            float value = 0f;
            // order follows radarTitles
            switch (i){
                case 0:
                    value = Float.parseFloat(selectedJourney.speedScore);
                    break;
                case 1:
                    value = Float.parseFloat(selectedJourney.decelScore);
                    break;
                case 2:
                    value = Float.parseFloat(selectedJourney.distanceScore);
                    break;
                case 3:
                    value = Float.parseFloat(selectedJourney.areaScore);
                    break;
                case 4:
                    value = Float.parseFloat(selectedJourney.durationScore);
                    break;
                case 5:
                    value = Float.parseFloat(selectedJourney.nightScore);
                    break;
                case 6:
                    value = Float.parseFloat(selectedJourney.accelScore);
                    break;
            }
            // Values below 30 are raised to 30, so a score of 12 is drawn at 30 while 85 stays 85.
            // The radar therefore never collapses to its centre, but its shape hides differences
            // among low scores.
            if(value<30){
                value = 30f;
            }
            scores[i] = value;
        }
        // Invalidate forces a redraw with the new scores.
        radarView.setData(scores);
        radarView.invalidate();
    }
}
