/*
 * Lets the user bind a device by scanning its QR code or typing its id, then sends the bind
 * request. onCreate wires the views and checks the camera by briefly opening it; if that fails, a
 * dialog explains the permission need and closes the screen. The scanner is started in onStart and
 * stopped in onStop. Each decoded code goes to handleScanResult, which puts the extracted id into
 * the text field and restarts detection. The bind button sends the field's text. On success, the
 * user model's confirmation flag may be set and saved, and the screen closes.
 */
package com.zendatix.changan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.BindOBDRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.BindObdRequest;

/**
 * 扫码绑定
 */
public class CodeScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    private EditText inputEdit;
    private Button submitButton;
    private final String TAG = CodeScanActivity.class.getSimpleName();
    private ImageButton backButton;

    private ZBarView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initViews();

        //检测相机是否可用
        if (isCameraAvailable(SDApplication.appContext)) {
            startScan();
        } else {
            //提示权限
            showCameraPermissionDialog();
        }

        LogUtils.debug(TAG, TAG + " onCreate()");
    }

    private void startScan() {

    }

    /**
     * 检测Camera是否被占用
     */
    public static boolean isCameraAvailable(Context context) {
        // Returns true only if the camera opens and accepts its own parameters back; any exception
        // or error means false. The camera is released in finally in every case, so the scanner
        // view can open it afterwards.
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters param = camera.getParameters();
            camera.setParameters(param);
        } catch (Exception e) {
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            if (camera != null)
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera starts each time the screen becomes visible and is stopped in onStop, so it
        // is not held while another screen is in front.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    private void initViews() {
        inputEdit = (EditText) findViewById(R.id.code_edit);
        submitButton = (Button) findViewById(R.id.bindButton);

        submitButton.setOnClickListener(this);

        backButton = (ImageButton) this.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        scanView = (ZBarView) this.findViewById(R.id.zbarView);
        // Decoded results, camera errors and brightness changes come back to this activity through
        // the delegate.
        scanView.setDelegate(this);
    }

    private void showCameraPermissionDialog() {
        showOkDialog("重要", "认证硬件需要进行拍照授权，请前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private void handleScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Only codes containing "zendatix" and "&" are used; others leave the field unchanged.
            // The id is the text after the first '&', then after the first '=' if present:
            // "..zendatix..&id=A1&x" gives "id=A1", then "A1".
            if (result.contains("zendatix") && result.contains("&")) {
                //震动提示扫码成功
                vibrate();

                // The limit of -1 keeps trailing empty parts, so a code ending in "&" gives an
                // empty id and the field is left unchanged; the same holds for a trailing "=".
                String destStr = result.split("[&]", -1)[1];

                if (destStr.contains("=")) {
                    destStr = destStr.split("[=]", -1)[1];
                }

                if (!TextUtils.isEmpty(destStr)) {
                    inputEdit.setText(destStr);
                }
            }
            // Detection is restarted after every non-empty result, whether or not it matched.
            scanView.startSpot();
        }
    }

    /**
     * The need-confirmation flag is set and saved only when the response's obdId is non-empty, but
     * any success closes the screen. The loading dialog is dismissed after every branch.
     */
    public void bindDevice(String obdId) {
        showLoadingDialog();

        BindOBDRequestModel requestModel = new BindOBDRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setObdId(obdId);

        BaseRequest request = new BindObdRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean success = request.getJsonBody().getBoolean("success");

                        if (success) {
                            if (!CommonUtils.isEmpty(request.getJsonBody().getString("obdId"))) {
                                UserModel.getInstance().setmNeedConfirmationCarData(true);
                                UserModel.getInstance().save();
                            }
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

    /**
     * Fetched again from the system service on each vibrate call.
     */
    private Vibrator vibrator;

    private void vibrate() {
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms.
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();

                break;
            case R.id.bindButton:
                // Only emptiness is checked before the request; the typed or scanned text is sent
                // as it is.
                String codeStr = inputEdit.getText().toString();

                if (codeStr != null && !codeStr.equals("")) {
                    bindDevice(codeStr);
                } else {
                    Toast.makeText(this, "设备号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        handleScanResult(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The dark hint is appended once while the scene is dark, and on return to light it is cut
        // off along with everything after it. The contains checks stop repeated dark callbacks
        // from stacking the hint.
        String tipText = scanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                scanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open error is only logged; the screen stays open.
        Log.e(TAG, "打开相机出错");
    }
}
