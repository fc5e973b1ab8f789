/*
 * Screen where the user types feedback and submits it. submitFeedback rejects empty text and
 * Base64-encodes the rest. It sends the result with the app id as a signed AddFeedbackRequest
 * behind a loading dialog, and closes the screen once the server reports success.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.FeedbackRequestModel;
import com.zendatix.changan.network.AddFeedbackRequest;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.util.CommonUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText commentEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedbackBackButton:
                onBackPressed();
                break;
            case R.id.submitButton:
                submitFeedback();
                break;

            default:
                break;
        }
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.feedbackBackButton);
        backButton.setOnClickListener(this);

        commentEdit = (EditText) findViewById(R.id.feedbackEdit);

        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
    }

    public void submitFeedback() {
        if (CommonUtils.isEmpty(commentEdit.getText().toString())) {
            showToast("反馈内容不能为空");
        } else {
            FeedbackRequestModel requestModel = new FeedbackRequestModel();
            requestModel.setAppId(UserModel.getInstance().getmAppId());
            String cont = commentEdit.getText().toString();
            // The text's bytes are taken in the platform default charset. Base64.DEFAULT breaks
            // its output into lines, and the regex strips whitespace and '*' so the comment is one
            // unbroken string. For example, "hi" encodes to "aGk=" with the trailing newline
            // removed.
            cont = Base64.encodeToString(cont.getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
            requestModel.setComment(cont);

            BaseRequest request = new AddFeedbackRequest(requestModel);
            request.setSigned(true);
            // The dialog is shown before send and dismissed first thing in the callback, so every
            // outcome clears it.
            showLoadingDialog();
            request.setListener(new BaseRequest.RequestFinishedListener() {
                @Override
                public void requestFinished(BaseRequest request) {
                    dismissLoadingDialog();
                    if (CommonUtils.isRequestSuccessful(request)) {
                        try{
                            // When success is false the user gets a generic network toast, not the
                            // server message. A JSON error is only logged and the screen stays
                            // open.
                            if(request.getJsonBody().getBoolean("success")){
                                showToast("提交成功！");
                                finish();
                            }else{
                                showToast("网络异常，请稍后再试");
                            }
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
    }
}
