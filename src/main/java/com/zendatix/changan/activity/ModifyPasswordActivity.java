/*
 * Lets a signed-in user change the password: input is checked on the device, a signed change
 * request is sent, and on success a logout request follows and the stored login is cleared. A
 * failed check or response shows a toast or an error dialog and leaves the screen open. A link
 * opens the forgotten-password screen and the back button finishes the activity.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.LogoutRequest;
import com.zendatix.changan.network.ModifyPasswordRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.LogoutRequestModel;
import com.zendatix.changan.models.requestModels.ModifyPasswordRequestModel;

import org.json.JSONException;

/**
 * Lets the user change the password.
 */
public class ModifyPasswordActivity extends BaseActivity
implements View.OnClickListener {


    private TextView forgetPasswordLink;

    private ImageButton backButton;

    private Button submitButton;

    private EditText oldPasswordInput;

    private EditText newPasswordInput;
    /**
     * onCreate method
     * @see BaseActivity#onCreate(Bundle)
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_modify_password);

        initViews();
        setClickListeners();
    }

    /**
     * Sends a signed logout request for the current app id; it runs only after a password change
     * is confirmed.
     */
    private void logout() {
        LogoutRequestModel mode = new LogoutRequestModel();
        mode.setAppId(UserModel.getInstance().getmAppId());

        final BaseRequest request = new LogoutRequest(mode);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {

            @Override
            public void requestFinished(BaseRequest request) {
                ModifyPasswordActivity.this.dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        // The stored login is cleared whenever the request itself succeeds,
                        // whatever "success" says, after an error dialog when it is false. A
                        // missing "success" throws and skips the clearing, and so does a failed
                        // request.
                        if (request.getJsonBody().getBoolean("success")) {


                        } else {
                            showErrorMessage(
                                SDApplication.getInstance().getString(R.string.dialog_default_title),
                                request.getErrorMessage()
                            );

                        }
                        CommonUtils.clearLoginInfo();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(
                        SDApplication.getInstance().getString(R.string.dialog_default_title),
                        request.getErrorMessage()
                    );
                }
            }

        });
        request.send(this);

    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        forgetPasswordLink = (TextView)findViewById(R.id.dialog_forget_password_text_view);
        // The forgotten-password link gets its listener here, while the back and submit buttons
        // get theirs in setClickListeners.
        forgetPasswordLink.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.activity_my_modify_password_top_bar_image_button);
        submitButton = (Button)findViewById(R.id.activity_my_modify_password_submit_button);
        oldPasswordInput = (EditText)findViewById(R.id.activity_my_modify_old_password_edit_text);
        newPasswordInput = (EditText)findViewById(R.id.activity_my_modify_new_password_edit_text);
    }

    /**
     * @param view
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_my_modify_password_top_bar_image_button:
                this.finish();
                break;
            case R.id.dialog_forget_password_text_view:
                startActivity(new Intent(
                    ModifyPasswordActivity.this,
                    ForgetPasswordActivity.class
                ));
                break;
            case R.id.activity_my_modify_password_submit_button:
                // The empty checks use the raw text, while the length check and the values sent
                // use trimmed text. For example "  abc12  " passes the empty check, trims to 5
                // characters and is rejected. The new password must be 6 to 12 characters after
                // trimming; the old password has no length check.
                if (CommonUtils.isEmpty(oldPasswordInput.getText().toString())) {
                    showToast("请输入原密码！");
                    return;
                }

                if (CommonUtils.isEmpty(newPasswordInput.getText().toString())) {
                    showToast("请输入新密码！");
                    return;
                }

                if (newPasswordInput.getText().toString().trim().length() < 6
                    || newPasswordInput.getText().toString().trim().length() > 12) {
                    showToast("密码长度为6~12个字节");
                    return;
                }

                ModifyPasswordRequestModel mode = new ModifyPasswordRequestModel();
                mode.setAppId(UserModel.getInstance().getmAppId());
                mode.setPassword(oldPasswordInput.getText().toString().trim());
                mode.setNewpassword(newPasswordInput.getText().toString().trim());
                final BaseRequest request = new ModifyPasswordRequest(mode);
                request.setSigned(true);
                // The loading dialog stays up until the callback dismisses it, whatever the
                // outcome.
                showLoadingDialog();

                request.setListener(new BaseRequest.RequestFinishedListener() {

                    @Override
                    public void requestFinished(BaseRequest request) {
                        ModifyPasswordActivity.this.dismissLoadingDialog();
                        if (CommonUtils.isRequestSuccessful(request)) {
                            // Stays null when "success" is missing, and null is then handled like
                            // false, so the error dialog appears and no logout happens.
                            Boolean success = null;
                            try {
                                success = request.getJsonBody().getBoolean("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (success != null && success) {
                                // The user is told to log in again, and logout then clears the
                                // stored login once the server answers.
                                showToast("密码已更新成功，请重新登录");
                                logout();
                            } else {
                                showErrorMessage(SDApplication.getInstance().getString(
                                    R.string.dialog_default_title),
                                    request.getErrorMessage());
                            }
                        } else {
                            showErrorMessage(SDApplication.getInstance().getString(
                                R.string.dialog_default_title),
                                request.getErrorMessage());
                        }

                    }

                });
                request.send(this);
                break;
            default:
                break;
        }
    }

}
