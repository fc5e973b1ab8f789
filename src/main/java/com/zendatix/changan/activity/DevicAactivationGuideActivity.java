/*
 * Shows the device activation guide, with two buttons: one opens code-scan activation and the
 * other opens add-my-car. Each button starts its screen and then finishes this one, so the new
 * screen replaces this one. The back key does nothing here, so the user leaves only through one of
 * the two buttons.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zendatix.changan.R;

public class DevicAactivationGuideActivity extends BaseActivity implements View.OnClickListener {
    private Button scanButton, addCarButton;

    private void initViews() {
        scanButton = (Button) findViewById(R.id.buttoninfo);
        addCarButton = (Button) findViewById(R.id.addcarbutton);

        scanButton.setOnClickListener(this);
        addCarButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_activation_guide_layout);
        initViews();
        initState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initState() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttoninfo://扫描激活
                startActivity(new Intent(this, CodeScanActivity.class));
                // Finishing here removes this guide from the back stack, so backing out of the
                // scan screen does not return to it.
                finish();
                break;
            case R.id.addcarbutton://我要加车
                startActivity(new Intent(this, AppendMyCarActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
