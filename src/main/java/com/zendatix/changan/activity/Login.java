/*
 * Runs a login screen that signs in with a phone number and an SMS verification code. onCreate
 * stores the push registration ID, reads an optional redirect URL, and goes straight to the main
 * screen when a secret key and a positive app ID are already stored. Otherwise it builds the
 * views, wires the listeners, may log in automatically from intent extras, and shows a consent
 * dialog until the "isShow" preference is true. The agreed field is shared state: the agree icon,
 * both dialogs and the stored preference set it, and doLogin refuses to send anything while it is
 * false.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetAuthCodeRequest;
import com.zendatix.changan.network.LoginCodeRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.PreferenceUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.GetAuchCodeModel;
import com.zendatix.changan.models.requestModels.LoginRequestModel;
import com.zendatix.changan.ui_elements.MyDialog1;
import com.zendatix.changan.ui_elements.TimeButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button loginButton, passwordLoginButton;
    private TimeButton codeTimeButton;
    private Button verifyCodeButton;
    private ImageView agreeIcon;
    private TextView privacyText, userAgreementText, agreementText;
    /**
     * Gate checked last in doLogin. The agree icon toggles it, and either dialog's agree button
     * sets it to true. During auto-login it is also set to true when consent was stored earlier.
     */
    private boolean agreed = false;
    /**
     * Filled from the "urlParam1" extra in onCreate. goToMain opens it in a web page on top of the
     * main screen when it is not empty.
     */
    private String redirectUrl = "";

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.phone_ed);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        loginButton = (Button) findViewById(R.id.button_login);
        passwordLoginButton = (Button) findViewById(R.id.button_password_login);
        codeTimeButton = (TimeButton) findViewById(R.id.time_btn);
        // The labels show the countdown state. requestVerifyCode is only re-triggered from the
        // verify button while the label still equals the before-text.
        codeTimeButton.setTextAfter("秒后再发送").setTextBefore("发送验证码").setLenght(60 * 1000);
        verifyCodeButton = (Button) findViewById(R.id.button_verify_code);
        agreeIcon = (ImageView) findViewById(R.id.agree_icon);
        agreeIcon.setOnClickListener(this);
        // Starts unselected to match agreed being false. setupListeners may switch both to the
        // agreed state.
        agreeIcon.setImageResource(R.mipmap.agree_icon_nor);

        privacyText = (TextView) findViewById(R.id.privacy_text);
        userAgreementText = (TextView) findViewById(R.id.user_agreement_text);
        agreementText = (TextView) findViewById(R.id.agreement_text);

        privacyText.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    // 进入主页，如有推送链接则再打开该链接
    private void goToMain() {
        // Main is started first so the web page opened next sits above it in the back stack.
        // finish then removes the login screen so back does not return to it.
        Intent intent = new Intent(Login.this, MainActivity.class);
        startActivity(intent);

        if (!CommonUtils.isEmpty(redirectUrl)) {
            intent = new Intent(this, WebViewHaveHeadActivity.class);
            intent.putExtra("linkUrl", redirectUrl);
            startActivity(intent);
        }

        finish();

    }

    //执行登录操作
    private void doLogin() {
        // Checks run in order: phone empty, trimmed phone not 11 characters, code empty, not
        // agreed. The first failure shows a toast and returns before any request is made. For
        // example, " 1380013800 " trims to 10 characters and gets the wrong-number toast.
        if (CommonUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            showToast(getString(R.string.empty_tip));
            return;
        } else if (phoneEdit.getText().toString().trim().length() != 11) {
            showToast("手机号码不正确");
            return;
        }
        if (CommonUtils.isEmpty(codeEdit.getText().toString())) {
            showToast("请输入验证码");
            return;
        }

        if (!agreed) {
            showToast("您还未同意隐私条款及服务协议！");
            return;
        }

        LoginRequestModel loginRequestModel = new LoginRequestModel();
        loginRequestModel.setUsername(phoneEdit.getText().toString().trim());
        loginRequestModel.setCode(codeEdit.getText().toString());

        // Every callback path below dismisses this dialog. The success-false path dismisses it and
        // returns, while the JSON-error, network-error and success paths reach the final dismiss.
        showLoadingDialog();
        LoginCodeRequest loginRequest = new LoginCodeRequest(loginRequestModel);
        loginRequest.setListener(new BaseRequest.RequestFinishedListener() {

            @Override
            public void requestFinished(BaseRequest r) {
                if (CommonUtils.isRequestSuccessful(r)) {
                    try {
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean. The catch below reports that, and the final dismiss still runs.
                        Boolean success = r.getJsonBody().getBoolean("success");
                        if (!success) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), r.getErrorMessage());
                            dismissLoadingDialog();
                            return;
                        }
                        // Two response shapes are accepted. appId and secret are either top-level,
                        // or nested under "userSocialDriver" together with gift money and points
                        // strings. optJSONObject yields null when the key is absent or not an
                        // object.
                        if (r.getJsonBody().optJSONObject("userSocialDriver") == null) {
                            UserModel.getInstance().setmAppId(r.getJsonBody().getInt("appId"));
                            UserModel.getInstance().setSecretKey(r.getJsonBody().getString("secret"));
                        } else {
                            JSONObject jsonObject = r.getJsonBody().getJSONObject("userSocialDriver");
                            UserModel.getInstance().setmAppId(jsonObject.getInt("appId"));
                            UserModel.getInstance().setSecretKey(jsonObject.getString("secret"));
                            UserModel.getInstance().setUsableGiveMoney(jsonObject.getString("usableGiveMoney"));
                            UserModel.getInstance().setUsableIntegral(jsonObject.getString("usableIntegral"));
                        }
                        // Saving before goToMain means the next onCreate finds the secret and the
                        // app ID and skips this screen.
                        UserModel.getInstance().save();
                        goToMain();
                    } catch (JSONException e) {
                        showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), e.getLocalizedMessage());
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), r.getErrorMessage());
                }
                dismissLoadingDialog();
            }
        });
        loginRequest.send(this);
    }

    //设置推送id
    private void registerDeviceToken() {
        // Runs on every creation, before the stored-credentials check, so the registration ID is
        // saved even when the screen is skipped.
        UserModel.getInstance().setmDeviceToken(JPushInterface.getRegistrationID(this));
        UserModel.getInstance().save();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                doLogin();
                break;
            case R.id.button_password_login:
                // The password screen replaces this one, so back does not return here.
                startActivity(new Intent(Login.this, PasswordLogin.class));
                finish();
                break;
            // The verify button also reaches this case, by calling performClick on the countdown
            // button after validating the phone.
            case R.id.time_btn:
                requestVerifyCode();
                break;
            // Flips the icon and the flag together so they stay in step. Unlike the dialogs, this
            // does not write the consent preference.
            case R.id.agree_icon:
                if (agreed) {
                    agreeIcon.setImageResource(R.mipmap.agree_icon_nor);
                    agreed = false;
                } else {
                    agreeIcon.setImageResource(R.mipmap.agree_icon_sel);
                    agreed = true;
                }
                break;
            // The three text links open the same web activity with one URL each. The URLs differ
            // only in their type value: 100, 101 or 102.
            case R.id.privacy_text:
                Intent privacyIntent = new Intent(this, WebViewTitleActivity.class);
                privacyIntent.putExtra("linkUrl", "https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=100");
                Log.d("Login", "linkUrl = https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=100");
                startActivity(privacyIntent);
                break;
            case R.id.user_agreement_text:
                Intent userIntent = new Intent(this, WebViewTitleActivity.class);
                userIntent.putExtra("linkUrl", "https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=101");
                Log.d("Login", "linkUrl = https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=101");
                startActivity(userIntent);
                break;
            case R.id.agreement_text:
                Intent agreementIntent = new Intent(this, WebViewTitleActivity.class);
                agreementIntent.putExtra("linkUrl", "https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=102");
                Log.d("Login", "linkUrl = https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=102");
                startActivity(agreementIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        registerDeviceToken(); //设置推送id
        try {
            // getStringExtra returns null when the extra is absent, so redirectUrl may be null
            // rather than empty.
            redirectUrl = getIntent().getStringExtra("urlParam1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored credentials count only when the secret is non-empty and appId is above zero.
        // Otherwise the in-memory secret is blanked here without being saved.
        if (CommonUtils.isEmpty(UserModel.getInstance().getSecretKey()) || UserModel.getInstance().getmAppId() <= 0) {
            UserModel.getInstance().setSecretKey("");
        } else {
            // finish inside goToMain does not end onCreate, so the views and listeners below are
            // still set up.
            goToMain();//跳转到mainActivity
        }

        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the activity's destruction on to the countdown button.
        codeTimeButton.onDestroy();
    }

    //请求验证码
    private void requestVerifyCode() {
        GetAuchCodeModel getAuchCodeModel = new GetAuchCodeModel();
        // The phone text is sent as typed, without trimming.
        getAuchCodeModel.setTel(phoneEdit.getText().toString());
        GetAuthCodeRequest authCodeRequest = new GetAuthCodeRequest(getAuchCodeModel);
        authCodeRequest.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest r) {
                if (CommonUtils.isRequestSuccessful(r)) {
                    // success stays null when parsing fails, and the null check below then treats
                    // that as a failure.
                    Boolean success = null;
                    try {
                        success = r.getJsonBody().getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (success != null && success) {
                        showToast("验证码已发送至您的手机，请注意查收");

                    } else {
                        showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), r.getErrorMessage());
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), r.getErrorMessage());
                }
            }
        });
        authCodeRequest.send(this);
    }

    /**
     * Both dialogs are created only while the consent preference is unset.
     */
    private MyDialog1 privacyDialog;
    private MyDialog1 exitDialog;

    private void setupListeners() {
        loginButton.setOnClickListener(this);
        passwordLoginButton.setOnClickListener(this);
        codeTimeButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showToast(getString(R.string.empty_tip));
                    return;
                }
                // This length check uses the untrimmed text, while doLogin trims before checking.
                if (phoneEdit.getText().toString().length() != 11) {
                    showToast("手机号码不正确");
                    return;
                }
                // During the countdown the label differs from the before-text, so no second
                // request is sent until the countdown ends.
                if (codeTimeButton.getText().equals("发送验证码"))
                    codeTimeButton.performClick();
            }
        });

        Intent intent = getIntent();
        // Auto-login runs only when both "username" and "passworde" extras are non-empty. They
        // fill the phone and code fields, then doLogin runs. Without stored consent, agreed stays
        // false and doLogin stops at the agreement toast.
        if (!CommonUtils.isEmpty(intent.getStringExtra("username")) && !CommonUtils.isEmpty(intent.getStringExtra("passworde"))) {
            phoneEdit.setText(intent.getStringExtra("username"));
            codeEdit.setText(intent.getStringExtra("passworde"));
            // A stored "isShow" of true stands for earlier consent, so the agree icon and flag are
            // set before logging in.
            if (PreferenceUtils.getInstance(this).getBoolean("isShow", false)) {//已同意过隐私条款
                agreeIcon.setImageResource(R.mipmap.agree_icon_sel);
                agreed = true;
            }
            doLogin();
        }

        // The consent dialog is shown on every launch until agreement is stored.
        if (!PreferenceUtils.getInstance(this).getBoolean("isShow", false)) {
            // The id array lists the dialog views whose clicks reach the listener below: three
            // links, cancel and agree.
            privacyDialog = new MyDialog1(this, R.layout.dialog_normal, new int[]{R.id.privacy_text, R.id.user_agreement_text, R.id.agreement_text, R.id.cancel, R.id.agree});
            privacyDialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() { //取消或者同意
                @Override
                public void OnCenterItemClick(MyDialog1 dialog, View v) {
                    switch (v.getId()) {
                        case R.id.cancel://取消不同意
                            dialog.dismiss();
                            // exitDialog is assigned further down in this same method, before any
                            // user click can reach this listener.
                            exitDialog.show();
                            break;

                        case R.id.agree://同意
                            dialog.dismiss();
                            // Storing true here hides the consent dialog on later launches and
                            // lets auto-login mark agreement.
                            PreferenceUtils.getInstance(Login.this).saveBoolean(true, "isShow");
                            agreeIcon.setImageResource(R.mipmap.agree_icon_sel);
                            agreed = true;
                            break;
                        case R.id.privacy_text:
                            Intent privacyIntent = new Intent(Login.this, WebViewTitleActivity.class);
                            privacyIntent.putExtra("linkUrl", "https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=100");
                            Log.d("Login", "linkUrl = https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=100");

                            startActivity(privacyIntent);
                            break;
                        case R.id.user_agreement_text:
                            Intent userIntent = new Intent(Login.this, WebViewTitleActivity.class);
                            userIntent.putExtra("linkUrl", "https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=101");
                            Log.d("Login", "linkUrl = https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=101");

                            startActivity(userIntent);
                            break;
                        case R.id.agreement_text:
                            Intent agreementIntent = new Intent(Login.this, WebViewTitleActivity.class);
                            agreementIntent.putExtra("linkUrl", "https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=102");
                            Log.d("Login", "linkUrl = https://api.agreements.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=102");

                            startActivity(agreementIntent);
                            break;
                    }
                }
            });
            privacyDialog.show();

            // Second-chance dialog, reached only by cancelling the first one. It offers agreeing
            // again or leaving.
            exitDialog = new MyDialog1(this, R.layout.dialog_normal_bottom, new int[]{R.id.cancel, R.id.agree});
            exitDialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() { //取消或者同意
                @Override
                public void OnCenterItemClick(MyDialog1 dialog, View v) {
                    switch (v.getId()) {
                        case R.id.cancel://取消不同意
                            dialog.dismiss();
                            // Declining twice ends the app's process at once.
                            Process.killProcess(Process.myPid());
                            break;
                        case R.id.agree://同意
                            dialog.dismiss();
                            // Same outcome as agreeing in the first dialog: the preference is
                            // stored and the icon and flag are selected.
                            PreferenceUtils.getInstance(Login.this).saveBoolean(true, "isShow");
                            agreeIcon.setImageResource(R.mipmap.agree_icon_sel);
                            agreed = true;
                            break;
                    }
                }
            });
        }
    }

}
