/*
 * Runs the launch screen: it reads an optional deep-link parameter, makes sure runtime permissions
 * are held, asks the server whether an update exists, and then hands off to Login. Control runs
 * from onCreate to startPermissionFlow, then to checkPermissions or requestLocationPermissions,
 * and then to checkUpdate. onRequestPermissionsResult re-enters that chain under request code 199.
 * The checkUpdate callback stores the version fields in the activity and then opens a
 * forced-update dialog, an optional-update dialog, or goToLogin. goToLogin forwards urlParam and
 * finishes this screen after a half-second delay, while the upgrade buttons open downloadUrl and
 * kill the process.
 */
package com.zendatix.changan.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import com.zendatix.changan.R;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;

import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetUpdateRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.DeviceUtils;
import com.zendatix.changan.util.PreferenceUtils;
import com.zendatix.changan.models.requestModels.GetUpdateRequestModel;
import com.zendatix.changan.ui_elements.MyAlertDialog;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WelcomeActivity extends InstrumentedActivity {

    /**
     * These three fields are filled from the update response in checkUpdate and read later by the
     * dialog builders and button handlers.
     */
    private String versionNo;//版本号
    private String downloadUrl;//下载地址
    private String versionInfo = "";//版本说明

    /**
     * Stays empty unless a deep link carries a "urlParam" key; goToLogin forwards it to Login
     * under the extra "urlParam1".
     */
    private String urlParam = "";

    /**
     * Created with the activity on the main thread, so the delayed Runnable in goToLogin runs on
     * the UI thread.
     */
    private Handler handler = new Handler();

    /**
     *  动态授权常量
     */
    private final String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 应用已被带到前台时直接关闭本页面
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning before setContentView means this instance inflates no layout and starts
            // neither the permission flow nor the update flow.
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        ImageView imageView = (ImageView)findViewById(R.id.image);
        RelativeLayout rlBottom = (RelativeLayout)findViewById(R.id.rl_bottom);
        // For a VIEW intent, the fixed scheme prefix is stripped and the rest is parsed as JSON.
        // For example, data ending in {"urlParam":"abc"} sets urlParam to "abc". A missing key
        // gives "" through optString, and malformed JSON throws, is caught below, and leaves
        // urlParam at "".
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String str = uri.toString().replace("oushang://", "");
                    JSONObject json = new JSONObject(str);
                    urlParam = json.optString("urlParam");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // All later navigation happens inside the callbacks of this chain, not in onCreate.
        startPermissionFlow();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 199 is the request code this class passes to every requestPermissions call; other codes
        // go to the superclass.
        if(requestCode == 199) {
            if(allPermissionsGranted(grantResults)) {
                checkUpdate();
            } else {
                // On denial, "确定" asks for the permissions again, which loops back here. "取消"
                // continues to the update check without them.
                String title = "重要";
                String message = "您需要完成授权才能继续使用本软件";
                showAlertDialog(title, message, "取消", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //授权
                                ActivityCompat.requestPermissions(WelcomeActivity.this, WelcomeActivity.this.permissions, 199);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkUpdate();
                            }
                        });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * The dialog cannot be cancelled and has a single button, so from here the app never reaches
     * Login.
     */
    private void showForceUpdateDialog() {
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("更新提示")
                .setMsg(versionInfo)
                .setCancelable(false)
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到浏览器
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // If no app can open the URL, startActivity throws
                            // ActivityNotFoundException; it is caught so that the process kill
                            // below still runs.
                            Uri content_url = Uri.parse(downloadUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Process.killProcess(Process.myPid());
                    }
                });
        dialog.show();
    }

    /**
     * DeviceUtils.init runs and the "isfirst" flag is stored before the delayed switch to Login.
     */
    private void goToLogin() {
            DeviceUtils.init();
            PreferenceUtils.getInstance(this).saveBoolean(true, "isfirst");
            // After 500 ms Login starts and this activity finishes, so Back from Login does not
            // return to the welcome screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WelcomeActivity.this, Login.class);
                    intent.putExtra("urlParam1", urlParam);
                    startActivity(intent);
                    finish();
                }
            }, 500);
    }

    /**
     * Offers three choices: skip the update this time, skip it for this versionNo, or upgrade. The
     * first two continue to Login, and upgrade opens the browser and kills the process.
     */
    private void showOptionalUpdateDialog() {
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("更新提示")
                .setMsg(versionInfo)
                .setCancelable(false)
                .setNegativeButton("默默忽略", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToLogin();
                    }
                })
                .setOhterButton("不再提示", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checkUpdate compares this stored value with the next response's
                        // versionNo. A match suppresses the optional dialog for that version only.
                        PreferenceUtils.getInstance().saveString(versionNo, "abandonVersion");
                        goToLogin();
                    }
                })
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到浏览器
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(downloadUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Process.killProcess(Process.myPid());
                    }
                });

        dialog.show();
    }

    /**
     * shouldShowRequestPermissionRationale is true for a permission the user denied earlier
     * without choosing "don't ask again". If none qualifies, as on first launch, the system prompt
     * appears directly. Otherwise an explanation comes first, and its "取消" button kills the
     * process.
     */
    private void requestLocationPermissions() {
        boolean isShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
        if(!isShowRequest) {
            //选择之前没有选择禁止，这次打开应用直接授权
            ActivityCompat.requestPermissions(this, permissions, 199);
        } else {
            String title = "重要";
            String message = "记录行程需要获取您对软件进行授权，请点击“确定”完成授权。";
            showAlertDialog(title, message,  "取消", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //授权
                            ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, 199);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Process.killProcess(Process.myPid());

                        }
                    });
        }

    }

    /**
     * Sends a signed request carrying the current version name. In the callback, a failed request,
     * a status other than "0", or any exception while reading the body all lead to goToLogin.
     * Otherwise versionType "2" forces an update, and "1" offers one unless the user abandoned
     * that versionNo. Example: versionType "1" with versionNo "3.2" and a stored abandonVersion of
     * "3.2" goes straight to Login.
     */
    private void checkUpdate() {
        GetUpdateRequestModel getUpdateRequestModel = new GetUpdateRequestModel();
        getUpdateRequestModel.useVersion = CommonUtils.getVersionName();
        BaseRequest request = new GetUpdateRequest(getUpdateRequestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        JSONObject json = request.getJsonBody();
                        String status = json.optString("status");
                        // A missing "status" key gives "" from optString, which also takes this
                        // early exit.
                        if (status.equals("0") == false) {
                            goToLogin();
                            return;
                        }
                        JSONObject dataObj = request.getJsonBody().getJSONObject("data");
                        if (dataObj == null) {
                            goToLogin();
                        } else {
                            versionNo = dataObj.optString("versionNo");
                            downloadUrl = dataObj.optString("downloadUrl");
                            String versionType = dataObj.optString("versionType");
                            versionInfo = dataObj.optString("versionInfo");
                            String abandonVersion = PreferenceUtils.getInstance().getString("abandonVersion");
                            if (versionType.equals("2")) {//版本强更新
                                showForceUpdateDialog();
                            } else if (versionType.equals("1") && abandonVersion.equals(versionNo) == false) {//版本可选更新
                                showOptionalUpdateDialog();
                            } else {
                                goToLogin();
                            }
                        }
                    } catch (Exception e) {
                        goToLogin();
                        e.printStackTrace();
                    }
                } else {
                    goToLogin();
                }
            }
        });
        request.send(this);
    }

    /**
     * Below API 23 permissions are granted at install time, so the runtime check is skipped.
     */
    public void startPermissionFlow() {
        //6.0以及以上进行动态授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            checkUpdate();
        }
    }

    /**
     * 检测是否授权，没有就请求授权
     */
    public void checkPermissions() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1. OR-ing the results keeps res at 0
        // only if every check returns granted, and a single -1 makes res -1.
        int res = 0;
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
        res |= ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE);
        if(res == PackageManager.PERMISSION_GRANTED) {
            checkUpdate();
        } else {
            requestLocationPermissions();
        }
    }

    /**
     * An empty result array, which is delivered when the request is interrupted, counts as not
     * granted.
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        if(grantResults.length < 1) {
            return false;
        }
        for(int result : grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * okListener is attached to the positive button and cancelListener to the negative one, with
     * labels supplied by the caller. Because the dialog is not cancelable, Back and outside
     * touches do not dismiss it, so one of the two listeners must run.
     */
    public void showAlertDialog(String title, String message, String negativeStr, String positiveStr,
                                DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(positiveStr, okListener)
                .setNegativeButton(negativeStr, cancelListener)
                .setCancelable(false); //交互关闭蒙板
        builder.create().show();
    }
}
