/*
 * Hosts the app's four tab fragments and runs the start-up and per-resume checks that follow
 * sign-in. onCreate sets the push alias, builds the tabs, configures crash reporting and the
 * journey SDK and takes one accelerometer reading. onResume pushes the stored credentials to
 * SignUtils, then sends the signed portrait request and the version check. The portrait response
 * decides the next screen (add car, activation guide or SIM attestation), whether the journey SDK
 * runs in auto mode, and whether the GPS prompt appears. The update dialogs read versionNo,
 * downloadUrl and versionInfo, which the version callback fills in first.
 */
package com.zendatix.changan.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.fragment.DashboardFragment;
import com.zendatix.changan.fragment.MineFragment;
import com.zendatix.changan.fragment.ScoreFragment;
import com.zendatix.changan.fragment.ServiceFragment;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetUniRegInfoRequest;
import com.zendatix.changan.network.GetUpdateRequest;
import com.zendatix.changan.network.GetUserPortraitRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.DeviceUtils;
import com.zendatix.changan.util.PreferenceUtils;
import com.zendatix.changan.util.SignUtils;
import com.zendatix.changan.listeners.CentralService;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.GetUniRegInfoRequestMode;
import com.zendatix.changan.models.requestModels.GetUpdateRequestModel;
import com.zendatix.changan.models.requestModels.UserPortraitRequestMode;
import com.zendatix.changan.ui_elements.MyAlertDialog;
import com.evvirix.journey.http.listener.JourneyManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main page with the tab bar.
 */
public class MainActivity extends BaseActivity
                          implements View.OnClickListener {

    /**
     * Tab icons; selectTab swaps each between its enabled and normal drawable so that only the
     * chosen tab shows as enabled.
     */
    private ImageView tabOne;

    private ImageView tabTwo;

    private ImageView tabThree;

    private ImageView tabFour;

    /**
     * The four tab fragments are created lazily, in selectTab or showFragment, and kept for the
     * activity's lifetime so that switching tabs hides and shows them instead of recreating them.
     */
    private DashboardFragment dashboardFragment;

    private ServiceFragment serviceFragment;

    private MineFragment profileFragment;

    private ScoreFragment scoreFragment;

    /**
     * versionNo, downloadUrl and versionInfo are written by the checkVersion callback just before
     * it opens an update dialog, which reads them when shown or clicked.
     */
    private String versionNo;

    private String downloadUrl;

    /**
     * Kept after the first build, so the GPS prompt is shown at most once per activity instance,
     * even though loadPortrait runs on every resume.
     */
    private AlertDialog.Builder gpsDialog;
    /**
     * 更新版本说明
     */
    private String versionInfo = "";

    /**
     * Copy of the signed-in app id, taken in refreshUserInfo only when UserModel holds an id other
     * than -1.
     */
    private int appId;

    private SensorManager sensorManager;

    /**
     * Main-thread handler for the delayed alias retry; onDestroy removes all its callbacks so a
     * pending retry never runs after the activity is gone.
     */
    private Handler handler = new Handler();

    private TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 only logs. Code 6002 schedules setJPushAlias again after 1000 * 60 = 60000
            // ms. Each 6002 result schedules one more retry, so retries go on until another code
            // comes back or the activity is destroyed. Any other code is only logged.
            switch (code) {
                case 0:
                    Log.i("MainActivity", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(
                        "MainActivity",
                        "Failed to set alias and tags due to timeout. Try again after 60s."
                    );
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setJPushAlias();
                        }
                    }, 1000 * 60);
                    break;
                default:
                    Log.e("MainActivity", "Failed with errorCode = " + code);
            }
        }

    };

    /**
     * Starts as an empty string and is replaced by the "obdId" value of each successful portrait
     * response; loadPortrait's branching treats empty as no device.
     */
    private String obdId = "";

    /**
     * onCreate method
     * @see BaseActivity#onCreate(Bundle)
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The alias is built from the UserModel app id and device token, so UserModel must already
        // be filled in when this activity is created.
        setJPushAlias();
        // Tabs are set up before anything else can call showFragment, because initTabs is what
        // first adds the fragments to the container.
        initTabs();
        initCrashReport();
        registerSensor();
    }

    private void initCrashReport() {
        // Crash reports are tagged with the app id as a string; with no user loaded this is
        // whatever getmAppId returns, for example "-1".
        CrashReport.setUserId(this, "" + UserModel.getInstance().getmAppId());
        // Journey setup is chained here, so it runs once per onCreate, after the crash-report user
        // id is set.
        initJourney();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also needed here because the listener unregisters itself only after its first event; if
        // no reading ever arrived it would otherwise stay registered.
        sensorManager.unregisterListener(sensorListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The menu key is consumed so nothing opens; the back key goes to onBackPressed so
        // fragment back-stack entries are popped before the activity closes.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    /**
     * onResume method
     * @see BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the portrait request, and the navigation it can trigger,
        // repeats each time the user returns here. It is skipped when no user id is stored.
        refreshUserInfo();
        // The version check also repeats on each resume, so an optional update dialog can reappear
        // until the user chooses not to be reminded of that version.
        checkVersion();
    }

    /**
     * @see Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        // Only entries added with addToBackStack are counted; tab switches pass false, so with
        // only tabs shown back closes the activity.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
    private void registerSensor() {
        // Registers for accelerometer updates at normal rate; the listener drops itself after the
        // first event, so exactly one reading is taken.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometerSensor;
        accelerometerSensor = sensorManager
            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(
            sensorListener,
            accelerometerSensor,
            SensorManager.SENSOR_DELAY_NORMAL
        );
    }

    /**
     * Shows one fragment in the content container and hides the four tab fragments, optionally
     * recording the change on the "backstack" entry. The action bar is shown or hidden according
     * to hideTabBar.
     */
    public void showFragment(
        Fragment targetFragment,
        boolean addToBackStack,
        boolean hideTabBar) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Returns without changing anything when a fragment tagged with the target's class name is
        // already present in the manager.
        if (fragmentManager.findFragmentByTag(
            targetFragment.getClass().getName()
        ) != null) {
            return;
        }

        if (getActionBar() != null) {
            if (hideTabBar) {
                getActionBar().hide();
            } else {
                getActionBar().show();
            }
        }

        // not kept on the back stack: clear the back stack first
        if (!addToBackStack) {
            // Pops every entry up to and including the one named "backstack", so a non-stacked
            // switch starts from an empty stack.
            fragmentManager.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // All four fragments must exist before the hide chain below runs, so any that were not
        // created yet are created here even when a different one is the target.
        if (dashboardFragment == null) {
            dashboardFragment = new DashboardFragment();

        }

        if (profileFragment == null) {
            profileFragment = new MineFragment();

        }

        if (scoreFragment == null) {
            scoreFragment = new ScoreFragment();

        }
        if (serviceFragment == null) {
            serviceFragment = new ServiceFragment();
        }

        // The first time a fragment is shown it is added first. Every call then hides the others
        // and shows it.
        if (!targetFragment.isAdded()) {
            transaction.add(
                R.id.activity_main_content_fragment,
                targetFragment
            );

        }
        // Hides every tab fragment and then shows the target. If the target is one of the four,
        // the later show call wins; for example selecting the score tab hides the profile, service
        // and dashboard fragments and leaves the score fragment visible.
        transaction
            .hide(profileFragment)
            .hide(serviceFragment)
            .hide(dashboardFragment)
            .hide(scoreFragment)
            .show(targetFragment);

        if (addToBackStack) {
            transaction.addToBackStack("backstack");
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, where commit would throw; the change may then be lost if the state is
        // restored.
        transaction.commitAllowingStateLoss();

    }

    /**
     * @param view
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View view) {
        // Every registered view is one of the four tabs; any other id falls through selectTab's
        // default branch and changes nothing.
        selectTab(view.getId());
    }

    private void initTabs() {
        tabOne = (ImageView)findViewById(R.id.activity_main_tab_one);
        tabTwo = (ImageView)findViewById(R.id.activity_main_tab_two);
        tabThree = (ImageView)findViewById(R.id.activity_main_tab_three);
        tabFour = (ImageView)findViewById(R.id.activity_main_tab_four);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        // Clicking tabs one, three, four and then two adds each fragment to the container in turn;
        // the last click leaves tab two, the service fragment, selected and visible at start-up.
        tabOne.performClick();
        tabThree.performClick();
        tabFour.performClick();
        tabTwo.performClick();
    }

    /**
     * Each branch sets its own icon to enabled and the other three to normal, creates the fragment
     * if needed, and shows it without a back-stack entry and with the action bar visible.
     */
    void selectTab(int id) {
        switch (id) {
            case R.id.activity_main_tab_one:
                tabOne.setImageResource(R.drawable.menu_score_enabled);
                tabTwo.setImageResource(R.drawable.menu_service_normal);
                tabThree.setImageResource(R.drawable.menu_personal_normal);
                tabFour.setImageResource(R.drawable.menu_car_normal);
                if (scoreFragment == null) {
                    scoreFragment = new ScoreFragment();
                }
                showFragment(scoreFragment, false, false);
                break;
            case R.id.activity_main_tab_two:
                tabOne.setImageResource(R.drawable.menu_score_normal);
                tabTwo.setImageResource(R.drawable.menu_service_enabled);
                tabThree.setImageResource(R.drawable.menu_personal_normal);
                tabFour.setImageResource(R.drawable.menu_car_normal);
                if (serviceFragment == null) {
                    serviceFragment = new ServiceFragment();
                }
                showFragment(serviceFragment, false, false);
                break;
            case R.id.activity_main_tab_three:
                tabOne.setImageResource(R.drawable.menu_score_normal);
                tabTwo.setImageResource(R.drawable.menu_service_normal);
                tabThree.setImageResource(R.drawable.menu_personal_enabled);
                tabFour.setImageResource(R.drawable.menu_car_normal);
                if (profileFragment == null) {
                    profileFragment = new MineFragment();
                }
                showFragment(profileFragment, false, false);
                break;
            case R.id.activity_main_tab_four:
                tabOne.setImageResource(R.drawable.menu_score_normal);
                tabTwo.setImageResource(R.drawable.menu_service_normal);
                tabThree.setImageResource(R.drawable.menu_personal_normal);
                tabFour.setImageResource(R.drawable.menu_car_enabled);
                if (dashboardFragment == null) {
                    dashboardFragment = new DashboardFragment();
                }
                showFragment(dashboardFragment, false, false);
                break;
            default:
                break;
        }
    }

    private void refreshUserInfo() {
        // Runs only when a user is loaded; -1 is the app id value this code treats as no user.
        if (UserModel.getInstance() != null &&
            UserModel.getInstance().getmAppId() != -1) {
            appId = UserModel.getInstance().getmAppId();
            // The credentials are stored before loadPortrait sends its signed request, so they
            // must be in place first.
            SignUtils.setCredentials(
                Integer.toString(appId),
                UserModel.getInstance().getSecretKey()
            );
            loadPortrait();
        }
    }
    //终端自检请求
    private void checkSimAttestation() {
        // Sends a signed request with the app id and device token and routes on the returned
        // "status" string.
        final GetUniRegInfoRequestMode requestModel = new GetUniRegInfoRequestMode();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        final BaseRequest request = new GetUniRegInfoRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {

            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    String status;
                    try {
                        // If "success" or "status" is missing, getBoolean or getString throws
                        // JSONException, which is only printed, so nothing is shown to the user.
                        if (request.getJsonBody().getBoolean("success")) {
                            status = request.getJsonBody().getString("status");
                            // Status "0" or "3" opens the SIM attestation screen with the status
                            // passed as the "status" extra; "1", "2" and "-1" need no action; any
                            // other value, including an empty string, only shows a toast.
                            if (status.equals("0") ||
                                status.equals("3")) {
                                Intent intent = new Intent(
                                    MainActivity.this,
                                    DevicSIMAttestationActivity.class
                                );
                                intent.putExtra(
                                    "status",
                                    status
                                );
                                MainActivity.this.startActivity(intent);
                            } else if (status.equals("1") ||
                                status.equals("2") ||
                                status.equals("-1")) {
                                // known states, nothing to do
                            } else {
                                showToast("sim认证状态有异常");
                            }

                        } else {
                            showErrorMessage(
                                SDApplication.getInstance().getString(R.string.dialog_default_title),
                                request.getErrorMessage()
                            );
                        }
                    } catch (JSONException e) {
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

    private void setJPushAlias() {
        // For example app id 12 and device token "abc" give the alias "ca_9999_12_abc". The same
        // "ca_9999" prefix is the channel id set in initJourney.
        String alias = "ca_9999_" +
            UserModel.getInstance().getmAppId() +
            "_" +
            UserModel.getInstance().getmDeviceToken();
        JPushInterface.setAlias(
            getApplicationContext(),
            alias,
            aliasCallback
        );
    }

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Unregisters on the first reading, so only one sensor event is ever handled per
            // registration.
            sensorManager.unregisterListener(sensorListener);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    };

    private void checkVersion() {
        GetUpdateRequestModel getUpdateRequestModel = new GetUpdateRequestModel();
        // Sends the running version name; the server reply decides whether an update dialog is
        // needed.
        getUpdateRequestModel.useVersion = CommonUtils.getVersionName();
        final BaseRequest request = new GetUpdateRequest(getUpdateRequestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {

            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        // optString returns an empty string for a missing "status", so a reply
                        // without it returns here like any status other than "0".
                        String status = request.getJsonBody().optString("status");
                        if (!status.equals("0")) {
                            return;
                        }
                        // getJSONObject throws when "data" is missing; the catch below then skips
                        // every dialog.
                        JSONObject data = request.getJsonBody().getJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        //versionNo 版本号
                        versionNo = data.optString("versionNo");
                        downloadUrl = data.optString("downloadUrl");
                        String versionType = data.optString("versionType");
                        versionInfo = data.optString("versionInfo");
                        String abandonVersion = PreferenceUtils.getInstance().getString(
                            "abandonVersion"
                        );

                        // versionType "2" always shows the forced dialog. "1" shows the optional
                        // dialog unless the stored "abandonVersion" equals versionNo; for example
                        // with "abandonVersion" stored as "2.3" and versionNo "2.3" nothing is
                        // shown. Any other type shows nothing.
                        if (versionType.equals("2")) {
                            showForcedUpdateDialog();
                        } else if (versionType.equals("1")) {

                            if (abandonVersion.equals(versionNo)) {
                                // the user chose not to be reminded of this version
                            } else {
                                showOptionalUpdateDialog();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        request.send(this);

    }

    /**
     * Non-cancelable dialog with a single button. The button opens downloadUrl with ACTION_VIEW
     * and then kills the app's process, even when starting the viewer threw, so the user cannot
     * carry on with this version.
     */
    private void showForcedUpdateDialog() {
        new MyAlertDialog(MainActivity.this).builder()
            .setTitle("更新提示")
            .setMsg(versionInfo)
            .setCancelable(false)
            .setPositiveButton(
                "立即升级",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri url = Uri.parse(downloadUrl);
                            intent.setData(url);
                            MainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            )
            .show();
    }

    /**
     * Non-cancelable dialog with three choices: the negative button only closes it, the extra
     * button stores the "abandonVersion" preference read by checkVersion, and the positive button
     * opens downloadUrl and then kills the process, like the forced dialog.
     */
    private void showOptionalUpdateDialog() {
        new MyAlertDialog(MainActivity.this).builder()
            .setTitle("更新提示")
            .setMsg(versionInfo)
            .setCancelable(false)
            .setNegativeButton(
                "默默忽略",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
            )
            .setOhterButton(
                "不再提示",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes versionNo and the key "abandonVersion", the same key checkVersion
                        // reads to decide whether to skip the optional dialog for this version.
                        PreferenceUtils.getInstance().saveString(
                            versionNo,
                            "abandonVersion"
                        );
                    }
                }
            )
            .setPositiveButton(
                "立即升级",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri url = Uri.parse(downloadUrl);
                            intent.setData(url);
                            MainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            )
            .show();
    }

    /**
     * 获取当前设备 obdId
     */
    public String getObdId() {
        return obdId;
    }

    public void setObdId(String obdId) {
        this.obdId = obdId;
    }

    /**
     * 获取个人信息数据
     */
    public void loadPortrait() {
        // Signed request for the user's profile; its callback updates UserModel, the journey
        // settings and obdId, and then may move on to another screen.
        UserPortraitRequestMode requestModel = new UserPortraitRequestMode();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        final BaseRequest request = new GetUserPortraitRequest(requestModel);
        request.setSigned(true);

        request.setListener(new BaseRequest.RequestFinishedListener() {

            @Override
            public void requestFinished(BaseRequest request) {
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        // getString and getBoolean throw when a key is missing, and the outer
                        // catch then skips every later step, including UserModel.save and all
                        // navigation.
                        String portrait = request.getJsonBody().getString(
                            "portrait"
                        );
                        String nickName = request.getJsonBody().getString(
                            "nickName"
                        );

                        setObdId(request.getJsonBody().getString("obdId"));
                        String carStruts = request.getJsonBody().getString(
                            "carStruts"
                        );

                        Boolean openSDK = request.getJsonBody().getBoolean("open_SDK");

                        // The persisted "isautocheckjourney" flag is what initJourney reads on the
                        // next onCreate. When the SDK is off, auto mode is also turned off now and
                        // the new config is pushed to JourneyManager straight away.
                        if (openSDK) {
                            PreferenceUtils.getInstance().saveBoolean(
                                true,
                                "isautocheckjourney"
                            );
                            if (openSDK) {
                                showGpsDialog();
                            }
                        } else {
                            AppConfig.journeyConfig.isAutoMode = false;
                            JourneyManager.getInstance().setConfigData(
                                AppConfig.journeyConfig,
                                getApplication()
                            );
                            PreferenceUtils.getInstance().saveBoolean(
                                false,
                                "isautocheckjourney"
                            );
                        }

                        UserModel.getInstance().setOpen_SDK(openSDK);
                        UserModel.getInstance().setFirstName(nickName);

                        String useableIntegral = request.getJsonBody().getString(
                            "usableIntegral"
                        );
                        UserModel.getInstance().setUsableIntegral(
                            useableIntegral
                        );
                        UserModel.getInstance().save();

                        // carStruts "0" with an obdId opens the add-car screen, passing obdId, and
                        // starts the SIM check; "0" with an empty obdId opens the activation guide
                        // only. Any other carStruts with an obdId opens the add-car screen only
                        // when the user model asks for car data confirmation, and always starts
                        // the SIM check. Any other carStruts with an empty obdId does nothing.
                        if (!CommonUtils.isEmpty(carStruts) &&
                            carStruts.equals("0")) {
                            if (!CommonUtils.isEmpty(getObdId())) {
                                Intent intent = new Intent(
                                    MainActivity.this,
                                    AppendMyCarActivity.class
                                );
                                intent.putExtra(
                                    "obdId",
                                    getObdId()
                                );
                                MainActivity.this.startActivity(intent);
                                checkSimAttestation();
                            } else {
                                // obdId为空绑定引导页
                                Intent intent = new Intent(
                                    MainActivity.this,
                                    DevicAactivationGuideActivity.class
                                );

                                MainActivity.this.startActivity(intent);
                            }
                        } else {
                            if (!CommonUtils.isEmpty(getObdId())) {
                                try {
                                    if (UserModel.getInstance().getmNeedConfirmationCarData()) {
                                        Intent intent = new Intent(
                                            MainActivity.this,
                                            AppendMyCarActivity.class
                                        );
                                        intent.putExtra(
                                            "obdId",
                                            getObdId()
                                        );
                                        MainActivity.this.startActivity(
                                            intent
                                        );
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                checkSimAttestation();
                            }
                        }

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

    private void showGpsDialog() {
        // Prompts only when the GPS provider is off and no prompt has been built yet; nothing
        // happens when GPS is already on.
        LocationManager locationManager = (LocationManager) getSystemService(
            Context.LOCATION_SERVICE
        );
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {

        } else {
            if (gpsDialog == null) {
                gpsDialog = new AlertDialog.Builder(MainActivity.this);
                gpsDialog.setMessage("打开GPS定位，以便“行车助手”为您的驾驶打分。现在开启？");
                gpsDialog.setPositiveButton(
                    "立即设置",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            );
                            // Opens the system location settings with request code 0.
                            startActivityForResult(
                                intent,
                                0
                            );
                        }
                    }
                );
                gpsDialog.setNeutralButton(
                    "取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                            DialogInterface dialog,
                            int which) {
                            dialog.dismiss();
                        }
                    }
                );
                gpsDialog.show();
            }
        }
    }

    /**
     * initJourney
     */
    public void initJourney() {
        // The flag defaults to true, so on a first run auto mode is on until a portrait response
        // with open_SDK false stores false.
        if (PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true)) {
            AppConfig.journeyConfig.isAutoMode = true;
        } else {
            AppConfig.journeyConfig.isAutoMode = false;
        }

        // The secret key, the "ca_9999" channel and the app id as a string are written into the
        // shared AppConfig.journeyConfig before it is handed to JourneyManager; loadPortrait later
        // reuses and changes the same object.
        AppConfig.journeyConfig.secretKey = UserModel.getInstance().getSecretKey();
        AppConfig.journeyConfig.channelId = "ca_9999";
        AppConfig.journeyConfig.userId = UserModel.getInstance().getmAppId() + "";
        JourneyManager.getInstance().setConfigData(
            AppConfig.journeyConfig,
            getApplicationContext()
        );
        Intent tripService = new Intent(
            this,
            CentralService.class
        );
        // Starts CentralService through DeviceUtils.startServiceSafely after the journey config is
        // in place.
        DeviceUtils.startServiceSafely(
            MainActivity.this,
            tripService
        );
    }

}
