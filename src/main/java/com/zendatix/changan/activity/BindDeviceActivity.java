/*
 * Shows the device bound to the current user and its SIM data plan, and lets the user unbind the
 * device or open web pages to top up. onCreate sets up the views, then initImageOptions builds the
 * image options and starts loadDeviceInfo. Only after that request returns a non-empty obdId does
 * loadSimInfo run, because the SIM request needs that id. If no device is bound, the screen hands
 * off to the code-scan screen and closes. loadSimInfo stores url, which the charge and SIM click
 * handlers need; until it arrives those clicks do nothing or show a toast. After the user
 * confirms, unbindDevice sends obdId and closes the screen on success.
 */
package com.zendatix.changan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.util.ImageUtils;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.GetSimRequestModel;
import com.zendatix.changan.models.requestModels.GetUserDeviceRequestMode;
import com.zendatix.changan.models.requestModels.UnBindOBDRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetSimRequest;
import com.zendatix.changan.network.GetUserDeviceRequest;
import com.zendatix.changan.network.UnBindObdRequest;

import java.text.SimpleDateFormat;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 绑定设备
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {

    private Button unbindButton, simButton;
    private TextView obdIdText, totalDateText, remainingDateText, endDateText;
    private ImageButton backButton;

    private LinearLayout contentLayout;
    private ImageView deviceImage;
    private TextView deviceComText, deviceModelText, activeStatusText;

    private ProgressBar progressBar;

    /**
     * Set by loadDeviceInfo from its response and read by both loadSimInfo and the unbind
     * confirmation, so it stays null until that request succeeds.
     */
    private String obdId;
    /**
     * Web link from the SIM response, opened by the charge text and the SIM button; while it is
     * empty, the charge click does nothing and the SIM click shows a toast.
     */
    private String url;
    private String flowUrl;
    /**
     * Built in initImageOptions before loadDeviceInfo is called, so it is ready when the callback
     * binds the device image.
     */
    private ImageOptions imageOptions;
    private SimpleDateFormat sf1 = new SimpleDateFormat("yyyy.MM.dd");
    private SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);

        // initViews must run first, because initImageOptions starts loadDeviceInfo, whose callback
        // writes into these views.
        initViews();

        initImageOptions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image that the loader bound into deviceImage in loadDeviceInfo's callback.
        ImageUtils.clearImage(deviceImage);
    }

    /**
     * Fetches the SIM plan for obdId and fills the date fields and the usage bar. It is called
     * only from loadDeviceInfo's success branch, once obdId is known. The loading dialog is
     * dismissed at the end of every callback path, including after a caught JSON error.
     */
    private void loadSimInfo() {
        showLoadingDialog();

        GetSimRequestModel requestModel = new GetSimRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setObdId(obdId);

        BaseRequest request = new GetSimRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                // The transport-level success is checked first and the body's own success flag
                // second; both failure paths show the request's error message.
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean success = request.getJsonBody().getBoolean("success");
                        if (success) {
                            //成功的话，就刷新界面
                            String totalDate = request.getJsonBody().getString("totalDate");
                            String remaingDate = request.getJsonBody().getString("remaingDate");
                            String prefix = request.getJsonBody().getString("prefix");
                            String endDate = request.getJsonBody().getString("endDate");
                            int flowPer = request.getJsonBody().getInt("flowPer");
                            url = request.getJsonBody().getString("url");
                            flowUrl = request.getJsonBody().getString("flowUrl");

                            //显示信息
                            totalDateText.setText(totalDate + prefix);
                            remainingDateText.setText(remaingDate + prefix);
                            endDateText.setText(endDate);

                            // Values outside 0 to 100 leave the bar unchanged. Values from 1 to 5
                            // are shown as 5, so flowPer 2 gives 5, while 0 stays 0 and 37 stays
                            // 37.
                            if (flowPer <= 100 && flowPer >= 0) {
                                if (1 <= flowPer && flowPer <= 5)
                                    progressBar.setProgress(5);
                                else
                                    progressBar.setProgress(flowPer);
                            }

                        } else {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                }

                dismissLoadingDialog();
            }
        });

        request.send(this);
    }

    /**
     * Must finish before loadDeviceInfo so that imageOptions is set when the device image is
     * bound, which is why the load is started from here.
     */
    private void initImageOptions() {
        imageOptions = new ImageOptions.Builder()
                //加载gif动画
                .setIgnoreGif(false)
                //设置图片显示比例
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();

        loadDeviceInfo();
    }

    /**
     * Looks up the views and wires the clicks; the charge text, SIM button, unbind button and
     * usage-info text all route to this activity's onClick.
     */
    private void initViews() {
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        unbindButton = (Button) this.findViewById(R.id.unbindButton);
        simButton = (Button) this.findViewById(R.id.simButton);
        obdIdText = (TextView) this.findViewById(R.id.obdIdText);
        endDateText = (TextView) this.findViewById(R.id.end_date_text);
        totalDateText = (TextView) this.findViewById(R.id.total_date_text);
        remainingDateText = (TextView) this.findViewById(R.id.remaining_date_text);
        TextView totalFlowsText = (TextView) this.findViewById(R.id.total_flows_text);
        contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);

        backButton = (ImageButton) this.findViewById(R.id.backButton);
        this.findViewById(R.id.chargeText).setOnClickListener(this);

        //绑定事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        unbindButton.setOnClickListener(this);
        simButton.setOnClickListener(this);

        // The content stays hidden until loadDeviceInfo finds a bound device, so an unbound user
        // never sees empty fields before being sent to scanning.
        contentLayout.setVisibility(View.GONE);

        deviceImage = (ImageView) this.findViewById(R.id.deviceImage);
        deviceComText = (TextView) this.findViewById(R.id.deviceComText);
        deviceModelText = (TextView) this.findViewById(R.id.deviceModelText);
        activeStatusText = (TextView) this.findViewById(R.id.activeStatusText);

        this.findViewById(R.id.usr_processText).setOnClickListener(this);
    }

    /**
     * 获取已绑定设备
     */
    public void loadDeviceInfo() {
        // Unlike the other requests here, the dialog is dismissed first thing in the callback, so
        // it closes before the switch to the scan screen or before the chained SIM request opens
        // its own dialog.
        showLoadingDialog();

        GetUserDeviceRequestMode requestModel = new GetUserDeviceRequestMode();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        BaseRequest request = new GetUserDeviceRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();

                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        // obdId is stored on the field before the empty check; later requests and
                        // the unbind action use this value.
                        obdId = request.getJsonBody().getString("obdId");
                        String deviceCom = request.getJsonBody().getString("device_com");
                        String deviceModel = request.getJsonBody().getString("device_model");
                        String deviceImg = request.getJsonBody().getString("device_obdIcon");
                        String activeStatus = request.getJsonBody().getString("activeStatus");

                        // An empty obdId means no device is bound. The user is sent to scanning
                        // and this screen closes, so pressing back from the scan screen does not
                        // return here.
                        if (obdId == null || obdId.equals("")) {
                            Intent intent = new Intent(BindDeviceActivity.this, CodeScanActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The icon URL is loaded into deviceImage asynchronously, using the
                            // options built in initImageOptions.
                            x.image().bind(deviceImage, deviceImg, imageOptions);
                            activeStatusText.setText(activeStatus);
                            deviceComText.setText(deviceCom);
                            deviceModelText.setText(deviceModel);
                            obdIdText.setText(obdId);

                            contentLayout.setVisibility(View.VISIBLE);
                            unbindButton.setVisibility(View.VISIBLE);

                            // SIM data is fetched only after a device is known, because that
                            // request needs obdId.
                            loadSimInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                }
            }
        });

        request.send(this);
    }

    /**
     * Sends an unbind request for the given id. When the body's success flag is true the screen
     * closes; otherwise the request's error message is shown. The loading dialog is dismissed
     * after every branch, including a caught parse error.
     */
    public void unbindDevice(String obdId) {
        showLoadingDialog();

        UnBindOBDRequestModel requestModel = new UnBindOBDRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setObdId(obdId);

        BaseRequest request = new UnBindObdRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean success = request.getJsonBody().getBoolean("success");

                        if (success) {
                            finish();
                        } else {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error), request.getErrorMessage());
                }
                dismissLoadingDialog();
            }
        });

        request.send(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.chargeText:
                // Nothing happens until loadSimInfo has set url; the isChargePage extra is passed
                // only from this entry point.
                if (!CommonUtils.isEmpty(url)) {
                    intent = new Intent(this, WebViewHaveHeadActivity.class);
                    intent.putExtra("linkUrl", url);
                    intent.putExtra("isChargePage", true);
                    startActivity(intent);
                }
                break;
            case R.id.usr_processText:
                // Information dialog only; both of its buttons just dismiss it.
                showConfirmDialog("说明", "当前显示的是您正在使用的流量套餐信息，如果您在流量商城进行了充值，" +
                                "则会在当前流量套餐使用完毕后显示新套餐的使用情况。", "", "知道了",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.simButton:
                if (!CommonUtils.isEmpty(url)) {
                    // Links on one particular host open in the SIM-specific web screen, and any
                    // other link opens in the general web screen; neither path passes the charge
                    // flag.
                    if (url.contains("mall.cu-sc.com")) {
                        intent = new Intent(this, WebViewHaveHeadSIMActivity.class);
                        intent.putExtra("linkUrl", url);
                        startActivity(intent);
                    } else {
                        intent = new Intent(this, WebViewHaveHeadActivity.class);
                        intent.putExtra("linkUrl", url);
                        startActivity(intent);
                    }
                } else
                    showToast("出错！未能获取到SIM卡信息。");
                break;
            case R.id.unbindButton:
                // Only the confirm button sends the unbind, using the obdId loaded earlier; the
                // other button just closes the dialog.
                showConfirmDialog("警告", "点击确认将解除设备绑定", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindDevice(obdId);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }
}
