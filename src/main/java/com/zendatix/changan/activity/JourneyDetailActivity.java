/*
 * Shows one trip's details from a Bundle passed in the launching Intent under "journey": time
 * range, risk score, addresses, distance, duration, speeds, a money figure, event counts and a
 * seven-axis radar chart of per-category scores. onCreate binds views first. loadJourney then
 * fills the texts and calls loadRadarData to build the chart entries, and setupChart styles the
 * chart and its 0–100 value axis. Clicks forward the same bundle unchanged to the trajectory
 * screen, or convert its start time to epoch seconds for the suggestions screen. Without the
 * bundle, the text views keep their layout contents and only the chart styling runs.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.util.CommonUtils;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JourneyDetailActivity extends BaseActivity implements View.OnClickListener{
    private RadarChart radarChart;
    private TextView headerText, timeRangeText, riskScoreText, startAddressText, endAddressText;
    private TextView distanceText, durationText, avgSpeedText, maxSpeedText, giveMoneyText;

    private TextView speedScoreText, accelCountText, decelCountText;

    private LinearLayout explainLayout;
    private ImageView backImage, exampleImage;
    private Bundle journeyBundle;
    private View suggestionsView, pathView;
    private Button pathButton;

    /**
     * Chart data lives in these public fields; loadRadarData appends to the lists without clearing
     * them, so each call adds seven more entries and one more data set.
     */
    public ArrayList<RadarEntry> radarEntries = new ArrayList<>();
    public ArrayList<IRadarDataSet> radarDataSets = new ArrayList<>();
    public RadarData radarData = null;

    /**
     * Axis captions indexed by entry x position 0–6; their order must match the switch in
     * loadRadarData (speed, decel, distance, area, duration, night and accel score keys).
     */
    private String[] axisLabels = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};
    private boolean isExample = false;

    /**
     * Parses the bundle's startTime and endTime strings; the two formats below produce the shown
     * "month-day hour:minute" start and "hour:minute" end. SimpleDateFormat works in the device's
     * default time zone.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_detail);

        bindViews();

        // Order matters: views must be bound before loadJourney writes to them, and loadJourney
        // attaches the chart data before setupChart applies styling.
        loadJourney();
        setupChart();
    }

    /**
     * Looks up each view once and registers this activity as click handler for the explanation
     * layout, path image, header, suggestions area, back image and trajectory button; onClick
     * dispatches on view id.
     */
    private void bindViews() {
        explainLayout = (LinearLayout)findViewById(R.id.journeyScoreExplanationLayout);
        explainLayout.setOnClickListener(this);

        pathView = findViewById(R.id.journeyPathImage);
        pathView.setOnClickListener(this);

        headerText = (TextView)findViewById(R.id.journeyHeaderText);
        headerText.setOnClickListener(this);

        suggestionsView = findViewById(R.id.detailLayout2);
        suggestionsView.setOnClickListener(this);

        timeRangeText = (TextView)findViewById(R.id.timeRangeText);
        riskScoreText = (TextView)findViewById(R.id.journeyRiskScore);

        startAddressText = (TextView)findViewById(R.id.journeyStartAddress);
        endAddressText = (TextView)findViewById(R.id.journeyEndAddress);

        distanceText = (TextView)findViewById(R.id.journeyDistanceText);
        durationText = (TextView)findViewById(R.id.journeyDurationText);
        avgSpeedText = (TextView)findViewById(R.id.journeyAvgSpeedText);
        maxSpeedText = (TextView)findViewById(R.id.journeyMaxSpeedText);
        giveMoneyText = (TextView)findViewById(R.id.giveMoneyText);

        speedScoreText = (TextView)findViewById(R.id.speedScoreText);
        accelCountText = (TextView)findViewById(R.id.accelCountText);
        decelCountText = (TextView)findViewById(R.id.decelCountText);

        radarChart = (RadarChart)findViewById(R.id.journeyRadarChart);

        backImage = (ImageView)findViewById(R.id.imageBack);
        backImage.setOnClickListener(this);

        exampleImage = (ImageView)findViewById(R.id.exampleImageView);

        pathButton = (Button)findViewById(R.id.showTrajectoryButton);
        pathButton.setOnClickListener(this);
    }

    private void loadJourney() {
        // The caller supplies the trip values as strings in this bundle; if it is absent, the
        // method returns before touching any view, so the chart gets no data.
        journeyBundle = getIntent().getBundleExtra("journey");

        if (journeyBundle == null) {
            return;
        }

        loadRadarData();

        // Reformats the range, e.g. start "yyyy-MM-dd 08:05:00" and end "yyyy-MM-dd 08:47:10"
        // become "MM月dd日 08:05 - 08:47": the start keeps month, day and time, the end keeps only
        // hour and minute.
        try {
            Date date = fullDateFormat.parse(journeyBundle.getString("startTime"));
            String longTimeString = shortDateFormat.format(date.getTime());
            date = fullDateFormat.parse(journeyBundle.getString("endTime"));
            String shortTimeString = timeFormat.format(date.getTime());
            timeRangeText.setText(longTimeString + " - " + shortTimeString);
        } catch (ParseException e) {
            // When either string doesn't match the full pattern, shows the raw start string plus
            // the second space-separated token of the end string, e.g. end "x 08:47:10" gives
            // "08:47:10".
            timeRangeText.setText(journeyBundle.getString("startTime") + " - " + journeyBundle.getString("endTime").split(" ")[1]);
        }

        // These values are shown exactly as the bundle gives them, with no formatting or units
        // added here.
        riskScoreText.setText(journeyBundle.getString("riskScore"));

        startAddressText.setText(journeyBundle.getString("startAddress"));
        endAddressText.setText(journeyBundle.getString("endAddress"));

        distanceText.setText(journeyBundle.getString("distanceTravelled"));
        durationText.setText(journeyBundle.getString("duration"));
        avgSpeedText.setText(journeyBundle.getString("avgSpeed"));
        maxSpeedText.setText(journeyBundle.getString("maxSpeed"));
        giveMoneyText.setText(journeyBundle.getString("giveMoney"));

        // Marks sample trips: the example overlay image is visible only when isExample is true,
        // and a missing key reads as false.
        isExample = journeyBundle.getBoolean("isExample");
        if (isExample) {
            exampleImage.setVisibility(View.VISIBLE);
        } else {
            exampleImage.setVisibility(View.GONE);
        }
    }

    public void setupChart() {
        // Empty description text keeps the chart from drawing a description label.
        Description description = new Description();
        description.setText("");
        radarChart.setDescription(description);
        // Rotation and touch are both off, so the chart is a static picture.
        radarChart.setRotationEnabled(false);
        radarChart.setTouchEnabled(false);
        radarChart.setWebColor(Color.WHITE);
        radarChart.setWebColorInner(Color.WHITE);

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);

        YAxis yAxis = radarChart.getYAxis();
        // The value axis is fixed to 0–100 with labels hidden, so each vertex's distance from the
        // centre is its score as a share of the radius.
        yAxis.setDrawLabels(false);
        yAxis.setAxisMaxValue(100);
        yAxis.setAxisMinValue(0);
        yAxis.setLabelCount(1, true);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setGridColor(Color.WHITE);
        yAxis.setAxisLineColor(Color.WHITE);
    }

    public void loadRadarData() {
        // The speed score and the acceleration and deceleration counts go to text views with the
        // suffixes 分 (points) and 次 (times).
        String speedScore = journeyBundle.getString("speedScore");
        String accelCount = journeyBundle.getString("accelCount");
        String decelCount = journeyBundle.getString("decelCount");

        speedScoreText.setText(speedScore + "分");
        accelCountText.setText(accelCount + "次");
        decelCountText.setText(decelCount + "次");

        // Maps each x position to its caption; the modulo wraps an index of 7 or more back into
        // the array, e.g. 8 becomes 1.
        radarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int)value;
                return axisLabels[index % axisLabels.length];
            }
        });

        // Builds one entry per axis in caption order. Each score string is parsed as a float, and
        // any value below 30 is raised to 30. So an area score of 12.5 plots as 30 while 85 stays
        // 85, keeping every vertex away from the centre.
        for (int index = 0; index < 7; index++) {
            float scoreValue = 0;
            switch (index) {
                case 0:
                    scoreValue = Float.parseFloat(journeyBundle.getString("speedScore"));
                    break;
                case 1:
                    scoreValue = Float.parseFloat(journeyBundle.getString("decelScore"));
                    break;
                case 2:
                    scoreValue = Float.parseFloat(journeyBundle.getString("distanceScore"));
                    break;
                case 3:
                    scoreValue = Float.parseFloat(journeyBundle.getString("areaScore"));
                    break;
                case 4:
                    scoreValue = Float.parseFloat(journeyBundle.getString("durationScore"));
                    break;
                case 5:
                    scoreValue = Float.parseFloat(journeyBundle.getString("nightScore"));
                    break;
                case 6:
                    scoreValue = Float.parseFloat(journeyBundle.getString("accelScore"));
                    break;
            }
            if (scoreValue < 30) {
                scoreValue = 30;
            }
            radarEntries.add(new RadarEntry(scoreValue, index));
        }

        // Builds a single filled white data set with no value labels; a fill alpha of 200 out of
        // 255 leaves it slightly translucent. It is wrapped in RadarData, attached to the chart
        // and animated along Y over 2000 ms.
        RadarDataSet radarDataSet = new RadarDataSet(radarEntries,"雷达图");
        radarDataSet.setLineWidth(0);
        radarDataSet.setColor(Color.WHITE);
        radarDataSet.setFillColor(Color.WHITE);
        radarDataSet.setDrawValues(false);
        radarDataSet.setDrawFilled(true);
        radarDataSet.setFillAlpha(200);
        radarDataSets.add(radarDataSet);

        radarData = new RadarData(radarDataSets);
        radarChart.setData(radarData);
        radarChart.animateY(2000);
        radarChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the header text is registered as a listener but has no case here,
        // so clicking it does nothing.
        switch (v.getId()) {
            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.showTrajectoryButton:
            // The trajectory button and the path image both open the path screen with the same
            // bundle.
            case R.id.journeyPathImage:
                Intent intent = new Intent(this, JourneyPathActivity.class);
                intent.putExtra("journey", journeyBundle);
                startActivity(intent);
                break;
            case R.id.journeyScoreExplanationLayout:
                startActivity(new Intent(this, JourneyExplainActivity.class));
                break;
            case R.id.detailLayout2:
                // Converts startTime to whole epoch seconds as a string, e.g. a parsed time of
                // 90,061,000 ms gives "90061"; integer division drops the milliseconds. Any
                // exception, including a parse failure, leaves startDate null, and the empty check
                // below then skips opening the suggestions screen.
                SimpleDateFormat startSimpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String startDate = null;
                try {
                    Date startSimpleDate = startSimpleFormat.parse(journeyBundle.getString("startTime"));
                    startDate = String.valueOf(startSimpleDate.getTime() / 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!CommonUtils.isEmpty(startDate)) {
                    Intent suggestionsIntent = new Intent(this, JourneySuggestionsActivity.class);
                    suggestionsIntent.putExtra("startDate", startDate);
                    startActivity(suggestionsIntent);
                }
                break;
        }
    }
}
