/*
 * Shows the app version and three links, each of which opens WebViewTitleActivity with a
 * privacy-document URL passed in the "linkUrl" extra. The activity registers itself as the click
 * listener for these links and for the back button, which finishes it.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.changan.R;

public class YinSiActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleText;
    private ImageButton backButton;
    private TextView userAgreementText;
    private TextView privacyPolicyText;
    private TextView thirdPartyListText;
    private TextView versionText;

    /**
     * Prefixes the version_label string to the installed versionName. If the package lookup
     * throws, "1.1" is used instead.
     */
    public String getVersionText() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return getString(R.string.version_label) + versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.version_label) + "1.1";
        }
    }
    @Override
    public void onClick(View v) {
        // The three document cases build the same URL and differ only in its type value (101, 100
        // or 102). IDs not listed here do nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.yinsiAgreement:
                {
                    String agreementUrl = "https://api.zendatix.com/privacy_agreement/dist/index.html?channelId=ca_9999&type=101";
                    Intent intent = new Intent(YinSiActivity.this,WebViewTitleActivity.class);
                    intent.putExtra("linkUrl", agreementUrl);
                    startActivity(intent);
                }
                break;
            case R.id.yinsiPolicy:
                {
                    String agreementUrl = "https://api.zendatix.com/privacy_agreement/dist/index.html?channelId=ca_9999&type=100";
                    Intent intent = new Intent(YinSiActivity.this,WebViewTitleActivity.class);
                    intent.putExtra("linkUrl", agreementUrl);
                    startActivity(intent);
                }
                break;
            case R.id.thirdList:
                {
                    String agreementUrl = "https://api.zendatix.com/privacy_agreement/dist/index.html?channelId=ca_9999&type=102";
                    Intent intent = new Intent(YinSiActivity.this,WebViewTitleActivity.class);
                    intent.putExtra("linkUrl", agreementUrl);
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_text);
        userAgreementText = (TextView) findViewById(R.id.yinsiAgreement);
        privacyPolicyText = (TextView) findViewById(R.id.yinsiPolicy);
        thirdPartyListText = (TextView) findViewById(R.id.thirdList);
        versionText = (TextView) findViewById(R.id.yinsiText);

        titleText.setText("");
        versionText.setText(getVersionText());

        // versionText gets no listener, so only these four views ever reach onClick.
        backButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        thirdPartyListText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
