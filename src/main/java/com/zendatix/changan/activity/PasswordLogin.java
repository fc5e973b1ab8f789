/*
 * Password login screen. It checks the consent flag and the shape of the phone number and
 * password, sends a LoginRequest, and on success stores the appId and secret in the UserModel
 * singleton, persists it and opens MainActivity. Text links open WebViewTitleActivity with a
 * "linkUrl" extra, and a toggle icon switches the password between masked and plain text. Back
 * always goes to the Login activity. The intent extras "username" and "passworde" can prefill both
 * fields.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.LoginRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.LoginRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLogin extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView forgotPasswordText;
    private Button loginButton;
    /**
     * 0 means masked and 1 means plain text; onClick flips it together with the transformation
     * method and the icon.
     */
    private int passwordVisible;
    private ImageView passwordToggle;
    private ImageView agreeCheckBox;
    private TextView serviceAgreementLink;
    private TextView privacyPolicyLink;
    private TextView thirdPartyLink;

    /**
     * Only a tap on the agree image changes this; login refuses while it is false. It starts false
     * to match the unselected image set in initViews.
     */
    private boolean agreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordlogin);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.phoneEditText);
        passwordEdit = (EditText) findViewById(R.id.passwordEditText);
        forgotPasswordText = (TextView) findViewById(R.id.forgotPassword);
        // The field starts masked, matching passwordVisible 0.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisible = 0;
        loginButton = (Button) findViewById(R.id.btnLogin);
        passwordToggle = (ImageView) findViewById(R.id.tvChangeTypeImage);
        passwordToggle.setOnClickListener(this);

        TextView tv_title_bar = (TextView) findViewById(R.id.titleBarText);
        tv_title_bar.setText("密码登录");
        tv_title_bar.setTextColor(Color.parseColor("#000000"));

        ImageButton backButton = (ImageButton) findViewById(R.id.btnCancel);
        // The title-bar back image goes through onBackPressed, so it also leads to Login.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        agreeCheckBox = (ImageView) findViewById(R.id.agree);
        agreeCheckBox.setOnClickListener(this);
        agreeCheckBox.setImageResource(R.drawable.bg_raido_unsel);

        serviceAgreementLink = (TextView) findViewById(R.id.serviceAgreement);
        privacyPolicyLink = (TextView) findViewById(R.id.privacyPolicy);
        thirdPartyLink = (TextView) findViewById(R.id.thirdParty);
        serviceAgreementLink.setOnClickListener(this);
        privacyPolicyLink.setOnClickListener(this);
        thirdPartyLink.setOnClickListener(this);
    }

    private void initData() {
        forgotPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        Intent intent = getIntent();
        String userName = intent.getStringExtra("username");
        String passwordE = intent.getStringExtra("passworde");
        // The fields are prefilled only when both extras are non-empty; one extra on its own is
        // ignored.
        if (!CommonUtils.isEmpty(userName) && !CommonUtils.isEmpty(passwordE)) {
            phoneEdit.setText(intent.getStringExtra("username"));
            passwordEdit.setText(intent.getStringExtra("passworde"));
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PasswordLogin.this, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * Finishes after starting MainActivity, so back from there does not return to this screen.
     */
    private void goToMain() {
        Boolean isFirstIn = PreferenceUtils.getInstance(this).getBoolean("isfirst", true);
        Intent it = new Intent(PasswordLogin.this, MainActivity.class);
        startActivity(it);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.forgotPassword:
            Intent intent = new Intent(PasswordLogin.this, ForgetPasswordActivity.class);
            startActivity(intent);
            break;
        case R.id.btnLogin:
            login();
            break;
        case R.id.tvChangeTypeImage:
            if (passwordVisible == 0) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordToggle.setImageResource(R.drawable.btn_change_type2);

                passwordVisible = 1;
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordToggle.setImageResource(R.drawable.btn_bg_change_type);
                passwordVisible = 0;
            }
            // Changing the transformation method can move the cursor, so this puts it back at the
            // end of the text.
            passwordEdit.setSelection(passwordEdit.getText().length());
            break;

        case R.id.agree:
            // The image resource and the flag are always switched together so the checkbox shows
            // the current consent state.
            if (agreed) {
                agreeCheckBox.setImageResource(R.drawable.bg_raido_unsel);
                agreed = false;
            } else {
                agreeCheckBox.setImageResource(R.drawable.bg_cb_round_sel);
                agreed = true;
            }
            break;

        case R.id.serviceAgreement:
            // The three link cases differ only in the type value in the URL they pass as
            // "linkUrl".
            Intent serviceAgreementIntent = new Intent(PasswordLogin.this, WebViewTitleActivity.class);
            String linkUrl = "https://api.telematics.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=101";
            serviceAgreementIntent.putExtra("linkUrl", linkUrl);
            Log.d("PasswordLogin", "linkUrl = " + linkUrl);
            startActivity(serviceAgreementIntent);
            break;
        case R.id.privacyPolicy:
            Intent privacyPolicyIntent = new Intent(PasswordLogin.this, WebViewTitleActivity.class);
            String privacyPolicyUrl = "https://api.telematics.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=100";
            privacyPolicyIntent.putExtra("linkUrl", privacyPolicyUrl);
            Log.d("PasswordLogin", "linkUrl = " + privacyPolicyUrl);
            startActivity(privacyPolicyIntent);
            break;

        case R.id.thirdParty:
            Intent thirdPartyIntent = new Intent(this, WebViewTitleActivity.class);
            String thirdPartyUrl = "https://api.telematics.example/privacy_agreement/dist/index.html?channelId=ca_9999&type=102";
            thirdPartyIntent.putExtra("linkUrl", thirdPartyUrl);
            Log.d("PasswordLogin", "linkUrl = " + thirdPartyUrl);
            startActivity(thirdPartyIntent);
            break;

        default:
            break;
        }
    }

    private void login() {
        // The checks run in order and stop at the first failure with a toast; nothing is sent
        // until all of them pass.
        if (!agreed) {
            showToast("您还未同意隐私条款及服务协议！");
            return;
        }
        if (CommonUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            showToast("请输入手机号码");
            return;
        }
        // Exactly 11 characters after trimming are required; this does not check that they are
        // digits.
        if (phoneEdit.getText().toString().trim().length() != 11) {
            showToast("手机号码不正确");
            return;
        }
        if (CommonUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            showToast("请输入密码");
            return;
        }
        // The trimmed password must be 6–12 characters long.
        if (passwordEdit.getText().toString().trim().length() < 6 || passwordEdit.getText().toString().trim().length() > 12) {
            showToast("密码长度为6~12个字节");
            return;
        }
        LoginRequestModel requestModel = new LoginRequestModel();
        requestModel.setUsername(phoneEdit.getText().toString().trim());
        requestModel.setPassword(passwordEdit.getText().toString());
        BaseRequest request = new LoginRequest(requestModel);
        showLoadingDialog();
        request.setListener(new BaseRequest.RequestFinishedListener() {

            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        // Transport success is checked first, then the body's success flag; a
                        // false flag shows the request's error message.
                        Boolean status = request.getJsonBody().getBoolean("success");
                        if (status) {
                            // The response comes in two shapes: appId and secret at top level, or
                            // nested in userSocialDriver. The nested shape also carries the two
                            // balance values.
                            if (request.getJsonBody().optJSONObject("userSocialDriver") == null) {
                                UserModel.getInstance().setmAppId(request.getJsonBody().getInt("appId"));
                                UserModel.getInstance().setSecretKey(request.getJsonBody().getString("secret"));
                            } else {
                                JSONObject jsonObject = request.getJsonBody().getJSONObject("userSocialDriver");
                                UserModel.getInstance().setmAppId(jsonObject.getInt("appId"));
                                UserModel.getInstance().setSecretKey(jsonObject.getString("secret"));
                                UserModel.getInstance().setUsableGiveMoney(jsonObject.getString("usableGiveMoney"));
                                UserModel.getInstance().setUsableIntegral(jsonObject.getString("usableIntegral"));
                            }
                            // UserModel is saved before navigating, so later screens that read it,
                            // such as the car screen, get the new appId.
                            UserModel.getInstance().save();
                            goToMain();
                        }else{
                            showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped key surfaces as an error dialog with the
                        // exception's message, and the user stays on this screen.
                        showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), e.getLocalizedMessage());
                    }

                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                }
                LogUtils.log("Login", "Request Finished");
                // The loading dialog is dismissed after every branch, including failures and JSON
                // errors.
                dismissLoadingDialog();
            }
        });
        request.send(PasswordLogin.this);
    }

}
