/*
 * Shows the same trip details as JourneyDetailActivity, but draws the seven scores with the
 * project's RadarView in its own layout. onCreate binds views, and loadJourney reads the "journey"
 * bundle from the Intent, fills the texts and calls loadRadarData to hand a float array to
 * RadarView. setupChart then sets titles, maximum, colours and rotation. The time range is built
 * from the raw strings without reparsing, and there is no money field. Click handling matches the
 * other activity: back, the path screen with the forwarded bundle, the score explanation, and
 * suggestions keyed by start time in epoch seconds.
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
import com.zendatix.changan.ui_elements.RadarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JourneyDetailActivityVivo extends BaseActivity implements View.OnClickListener{
    private RadarView radarView;
    private TextView headerText, timeRangeText, riskScoreText, startAddressText, endAddressText;
    private TextView distanceText, durationText, avgSpeedText, maxSpeedText;

    private TextView speedScoreText, accelCountText, decelCountText;

    private LinearLayout explainLayout;
    private ImageView backImage, exampleImage;
    private Bundle journeyBundle;
    private View suggestionsView, pathView;
    private Button pathButton;

    /**
     * Captions passed to RadarView.setTitles; their order must match the value order that
     * loadRadarData builds.
     */
    private String[] axisLabels = {"速度", "减速", "里程", "环境", "疲劳", "时段", "加速"};
    private boolean isExample = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_detail_vivo);

        bindViews();

        // Views come first, then data, then chart settings, so setData runs before setTitles and
        // setMaxValue.
        loadJourney();
        setupChart();
    }

    /**
     * Makes the same lookups and listener registrations as JourneyDetailActivity, minus the money
     * text; here the radar id is cast to RadarView.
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

        speedScoreText = (TextView)findViewById(R.id.speedScoreText);
        accelCountText = (TextView)findViewById(R.id.accelCountText);
        decelCountText = (TextView)findViewById(R.id.decelCountText);

        radarView = (RadarView)findViewById((R.id.journeyRadarChart));

        backImage = (ImageView)findViewById(R.id.imageBack);
        backImage.setOnClickListener(this);

        exampleImage = (ImageView)findViewById(R.id.exampleImageView);

        pathButton = (Button)findViewById(R.id.showTrajectoryButton);
        pathButton.setOnClickListener(this);
    }

    private void loadJourney() {
        // Without a bundle nothing is filled and loadRadarData is skipped.
        journeyBundle = getIntent().getBundleExtra("journey");

        if (journeyBundle == null) {
            return;
        }

        loadRadarData();

        // The start string is shown in full and the end string is cut to its second
        // space-separated token, e.g. end "yyyy-MM-dd 08:47:10" shows "08:47:10".
        timeRangeText.setText(journeyBundle.getString("startTime") + " - " + journeyBundle.getString("endTime").split(" ")[1]);

        riskScoreText.setText(journeyBundle.getString("riskScore"));

        startAddressText.setText(journeyBundle.getString("startAddress"));
        endAddressText.setText(journeyBundle.getString("endAddress"));

        distanceText.setText(journeyBundle.getString("distanceTravelled"));
        durationText.setText(journeyBundle.getString("duration"));
        avgSpeedText.setText(journeyBundle.getString("avgSpeed"));
        maxSpeedText.setText(journeyBundle.getString("maxSpeed"));

        // The example overlay image is visible only for trips flagged isExample; a missing key
        // reads as false.
        isExample = journeyBundle.getBoolean("isExample");
        if (isExample) {
            exampleImage.setVisibility(View.VISIBLE);
        } else {
            exampleImage.setVisibility(View.GONE);
        }
    }

    public void setupChart() {
        // Gives the view its captions, a maximum of 100, white paints for shape, text and values,
        // and -90 as its rotation.
        radarView.setTitles(axisLabels);
        radarView.setMaxValue(100);

        radarView.setMainPaintColor(Color.WHITE);
        radarView.setTextPaintColor(Color.WHITE);
        radarView.setValuePaintColor(Color.WHITE);
        radarView.setRotation(-90);
    }

    public void loadRadarData() {
        String speedScore = journeyBundle.getString("speedScore");
        String accelCount = journeyBundle.getString("accelCount");
        String decelCount = journeyBundle.getString("decelCount");

        speedScoreText.setText(speedScore + "分");
        accelCountText.setText(accelCount + "次");
        decelCountText.setText(decelCount + "次");

        // Fills seven slots in caption order. Each parsed score below 30 is raised to 30, e.g.
        // 12.5 becomes 30 and 85 stays 85.
        float values[] = new float[7];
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
            values[index] = scoreValue;
        }

        // invalidate asks the view to redraw with the new array.
        radarView.setData(values);
        radarView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the header text has a listener but no case, so clicking it does
        // nothing.
        switch (v.getId()) {
            case R.id.imageBack:
                onBackPressed();
                break;
            case R.id.showTrajectoryButton:
            case R.id.journeyPathImage:
                Intent intent = new Intent(this, JourneyPathActivity.class);
                intent.putExtra("journey", journeyBundle);
                startActivity(intent);
                break;
            case R.id.journeyScoreExplanationLayout:
                startActivity(new Intent(this, JourneyExplainActivity.class));
                break;
            case R.id.detailLayout2:
                // Turns startTime into whole epoch seconds as a string, e.g. 90,061,000 ms gives
                // "90061". Any exception leaves startDate null, and the suggestions screen is then
                // not opened.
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
