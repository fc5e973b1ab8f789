/*
 * Static about screen: it sets the layout, a fixed title and the version text from CommonUtils,
 * and closes itself when the back button is tapped.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.util.CommonUtils;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_iv);
        // The activity itself is the click listener and dispatches by view id in onClick.
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("关于我们");
        TextView versionText = (TextView) findViewById(R.id.version_text);
        versionText.setText("版本 " + CommonUtils.getVersionName());
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
