/*
 * Shows the score explanation as a single image whose URL comes from the server. onCreate binds
 * the views, then initImageOptions builds FIT_XY image options and starts a signed request
 * carrying the user's app id. The callback either binds the returned URL into the image view
 * through xUtils, or reports an error and closes the screen. The options must exist before the
 * callback uses them, which is why the request starts only after they are built.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetScoreExplainRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.JourneyExplainRequestModel;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class JourneyExplainActivity extends BaseActivity implements View.OnClickListener{
    private ImageView photoView;
    private ImageView backImage;
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_explain);

        bindViews();
        initImageOptions();
    }

    private void initImageOptions() {
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
        loadExplainImage();
    }

    private void bindViews() {
        photoView = (ImageView)findViewById(R.id.explainImage);
        backImage = (ImageView)findViewById(R.id.imageBack);
        backImage.setOnClickListener(this);
    }

    public void loadExplainImage() {
        JourneyExplainRequestModel requestModel = new JourneyExplainRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        BaseRequest request = new GetScoreExplainRequest(requestModel);
        request.setSigned(true);
        // A loading dialog covers the request, and the callback dismisses it first whatever the
        // outcome.
        showLoadingDialog();
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                // Two checks must pass: the request must succeed and the JSON body's success flag
                // must be true. Otherwise the request's error message is shown under the app name
                // and the activity finishes. A failure reading the JSON also finishes the
                // activity, without a message.
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        if (request.getJsonBody().getBoolean("success")) {
                            String url = request.getJsonBody().getString("url");
                            x.image().bind(photoView, url, imageOptions);
                        } else {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    finish();
                    showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    @Override
    public void onClick(View v) {
        // The back image is the only registered view, and it just closes this screen.
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;
        }
    }
}
