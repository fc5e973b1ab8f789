/*
 * Lets the user see their avatar, edit their nickname and open the password change page. onCreate
 * loads a round avatar from the "headURL" extra through xUtils and fills the edit box with the
 * stored first name from UserModel. Saving trims the input, rejects empty text and sends a signed
 * update request. Only when both the request and the body's "success" flag succeed is the new name
 * written to UserModel and persisted, so a failed save leaves the stored name as it was.
 */
package com.zendatix.changan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.UserNameRequestMode;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.UpdateUserNameRequest;
import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人设置：头像、昵称，修改密码入口
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    private EditText nickNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("个人设置");

        ImageView portraitImage = (ImageView) findViewById(R.id.portrait_image);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setFailureDrawableId(R.drawable.octopusbj_icon_head_nor)
                .build();
        // If the image cannot be loaded, the failure drawable set above is shown instead, cropped
        // to a circle like a loaded image.
        x.image().bind(portraitImage, getIntent().getStringExtra("headURL"), imageOptions);

        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
        nickNameEdit.setText(UserModel.getInstance().getFirstName());
        Button saveButton = (Button) findViewById(R.id.save_nick_name_button);
        saveButton.setOnClickListener(this);
        findViewById(R.id.modify_password_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.save_nick_name_button:
                saveNickName();
                break;
            case R.id.modify_password_rl:
                // The password page is pushed on top, so going back from it returns here.
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
        }
    }

    private void saveNickName() {
        // Trimming makes all-space input count as empty and be rejected below; for example, " Tom
        // " is sent as "Tom". The value is final so the callback can store exactly what was sent.
        final String nickName = nickNameEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(nickName)) {
            showToast("昵称不能为空");
            return;
        }
        UserNameRequestMode model = new UserNameRequestMode();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setUserName(nickName);
        BaseRequest request = new UpdateUserNameRequest(model);
        request.setSigned(true);
        showLoadingDialog();
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                // The dialog is dismissed before any parsing so it closes even if getBoolean
                // throws.
                dismissLoadingDialog();
                // Short-circuit evaluation reads the body only after isRequestSuccessful passes; a
                // body without "success" makes getBoolean throw JSONException.
                if (CommonUtils.isRequestSuccessful(request) && request.getJsonBody().getBoolean("success")) {
                    UserModel.getInstance().setFirstName(nickName);
                    // save persists every UserModel field, not only the name.
                    UserModel.getInstance().save();
                    showToast("昵称已保存");
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }
}
