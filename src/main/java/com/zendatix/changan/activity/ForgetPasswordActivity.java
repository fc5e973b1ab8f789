/*
 * Two-step password reset by phone. Step one collects the phone number and a verification code
 * that codeButton requests from the server. btnNext checks those inputs, stores the code and swaps
 * in step two, where the finish button checks the new password's length and calls resetPassword.
 * The title text doubles as the step marker, which onBackPressed reads to return to step one.
 * After a successful reset, a user whose app id is neither -1 nor 0 is logged out through logout;
 * otherwise the screen closes.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.ForgottenPasswordRequestModel;
import com.zendatix.changan.models.requestModels.GetAuchCodeModel;
import com.zendatix.changan.models.requestModels.LogoutRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.ForgottenPasswordRequest;
import com.zendatix.changan.network.GetAuthCodeForgetPasswordRequest;
import com.zendatix.changan.network.LogoutRequest;
import com.zendatix.changan.ui_elements.TimeButton;
import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, newPasswordEdit;

    /**
     * codeButton is the TimeButton bound to R.id.getCodeTextView. Its onCreate and onDestroy must
     * be forwarded from this activity, as onDestroy and initViews do.
     */
    private TimeButton codeButton;
    private Button getCodeButton;
    private TextView titleText;
    private RelativeLayout stepOneLayout, stepTwoLayout;

    /**
     * Captured when btnNext passes its checks. resetPassword sends this value, not whatever
     * codeEdit holds later.
     */
    private String authCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);

        initViews(savedInstanceState);
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        codeButton.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // This compares against the literal step-two title, so any change to the title set by
        // btnNext must also be made here.
        if (titleText.getText().toString().equals("密码重置")) {
            stepOneLayout.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            titleText.setText("忘记密码");
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPasswordBackButton:
                onBackPressed();
                break;
            case R.id.getCodeTextView:
                //获取重置密码的验证码
                GetAuchCodeModel requestModel = new GetAuchCodeModel();
                // Sends the code request with the phone text as typed, without the checks
                // getCodeButton makes.
                requestModel.setTel(phoneEdit.getText().toString());
                BaseRequest request = new GetAuthCodeForgetPasswordRequest(requestModel);
                request.setListener(new BaseRequest.RequestFinishedListener() {
                    @Override
                    public void requestFinished(BaseRequest request) {
                        if (CommonUtils.isRequestSuccessful(request)) {
                            try {
                                if (request.getJsonBody().getBoolean("success")) {
                                    showToast("验证码已发送至您的手机，请注意查收");
                                }else{
                                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }else{
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        }
                    }
                });
                request.send(this);
                break;
            case R.id.btnNext:
                authCode = codeEdit.getText().toString();
                // The empty test trims, but the length test counts raw characters. Ten digits plus
                // a space make 11 and pass, while 11 digits plus a space make 12 and fail.
                if (CommonUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showToast("请输入手机号码");
                } else if (phoneEdit.getText().toString().length() != 11) {
                    showToast("手机号码不正确");
                } else if (CommonUtils.isEmpty(authCode)) {
                    showToast("请输入验证码");
                } else {
                    // The code is not checked with the server here; it is only sent along with the
                    // new password in resetPassword.
                    stepOneLayout.setVisibility(View.GONE);
                    stepTwoLayout.setVisibility(View.VISIBLE);
                    titleText.setText("密码重置");
                }
                break;
            case R.id.btnFinishAction:
                // The length bounds are inclusive and apply to the trimmed text: 6 and 12
                // characters pass, 5 and 13 do not.
                if (CommonUtils.isEmpty(newPasswordEdit.getText().toString().trim())) {
                    showToast("密码长度为6~12个字节");
                } else if (newPasswordEdit.getText().toString().trim().length() < 6 || newPasswordEdit.getText().toString().trim().length() > 12) {
                    showToast("密码长度为6~12个字节");
                } else {
                    resetPassword();
                }
                break;
            default:
                break;
        }
    }

    private void resetPassword() {

        ForgottenPasswordRequestModel requestModel = new ForgottenPasswordRequestModel();
        // The phone number and password are sent exactly as typed, untrimmed, even though the
        // length check used the trimmed password.
        requestModel.setmTell(phoneEdit.getText().toString());
        requestModel.setmPassword(newPasswordEdit.getText().toString());
        requestModel.setCode(authCode);

        showLoadingDialog();

        BaseRequest request = new ForgottenPasswordRequest(requestModel);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            // Stays null if parsing throws, and the null check below then routes to the error
            // message.
            private Boolean success;

            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        success = request.getJsonBody().getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (success != null && success) {
                        showToast("密码已经更新成功，\n请重新登陆");
                        // An app id of -1 or 0 counts as not logged in, so the screen just closes.
                        // Otherwise logout runs and this activity stays open.
                        if (UserModel.getInstance().getmAppId() != -1 && UserModel.getInstance().getmAppId() != 0) {
                            logout();
                        } else {
                            finish();
                        }

                    } else {
                        showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
                // Runs after every outcome; logout dismisses again in its own callback.
                dismissLoadingDialog();
            }
        });
        request.send(this);
    }

    private void logout() {
        //登出
        LogoutRequestModel requestModel = new LogoutRequestModel();
        //appId
        int appId = UserModel.getInstance().getmAppId();
        requestModel.setAppId(appId);

        BaseRequest request = new LogoutRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    try{
                        // Login info is cleared whenever success can be read, whether true or
                        // false. A failed request or a JSON error leaves it in place.
                        if(!request.getJsonBody().getBoolean("success")){
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        }
                        CommonUtils.clearLoginInfo();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    private void initViews(Bundle savedInstanceState) {

        // codeButton receives the saved-instance bundle here, before setupListeners configures its
        // texts and length.
        codeButton = (TimeButton) findViewById(R.id.getCodeTextView);
        codeButton.onCreate(savedInstanceState);
        phoneEdit = (EditText) findViewById(R.id.etPhoneNumber);
        codeEdit = (EditText) findViewById(R.id.etAuthCode);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.forgetPasswordBackButton).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titleTextView);
        getCodeButton = (Button) findViewById(R.id.btnGetCode);
        stepOneLayout = (RelativeLayout) findViewById(R.id.stepOneLayout);
        stepTwoLayout = (RelativeLayout) findViewById(R.id.stepTwoLayout);
        // Step one starts visible, matching the title that setupListeners sets.
        stepOneLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setVisibility(View.GONE);
        newPasswordEdit = (EditText) findViewById(R.id.etNewPassword);
        findViewById(R.id.btnFinishAction).setOnClickListener(this);

    }

    private void setupListeners() {
        titleText.setText("忘记密码");
        // The length passed is 1 * 60 * 1000 = 60000. The before-text set here is the label that
        // the getCodeButton handler compares against.
        codeButton.setTextAfter("秒后重新发送").setTextBefore("发送验证码").setLenght(1 * 60 * 1000);
        codeButton.setOnClickListener(this);

        // getCodeButton validates the phone before sending a code.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    showToast(getString(R.string.user_register_input_phone));
                } else if (phoneEdit.getText().toString().length() != 11) {
                    showToast("手机号码不正确");
                } else {
                    // codeButton is clicked only while it shows its setTextBefore label, so a
                    // press while it shows any other text sends nothing.
                    if (codeButton.getText().equals("发送验证码")) {
                        codeButton.performClick();
                    }
                }
            }
        });
    }
}
