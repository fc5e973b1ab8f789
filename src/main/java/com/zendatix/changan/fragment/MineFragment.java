/*
 * Drives the "mine" tab: it inflates the layout, wires its clickable views to onClick, and fills
 * the header from two signed server calls. refreshUserInfo loads portrait, nickname, SDK flag and
 * usable integral, stores them in UserModel and then shows them; refreshCarInfo shows or hides the
 * plate number. Both refreshes run from onResume, and again from onHiddenChanged when the tab is
 * shown through a fragment transaction, so the header catches up after edits made on other
 * screens. The portrait URL from the last profile response is kept in headUrl and handed to the
 * user settings screen.
 */
package com.zendatix.changan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.activity.BindDeviceActivity;
import com.zendatix.changan.activity.FeedbackActivity;
import com.zendatix.changan.activity.MyCarActivity;
import com.zendatix.changan.activity.PointDetailActivity;
import com.zendatix.changan.activity.SettingActivity;
import com.zendatix.changan.activity.SystemMessageActivity;
import com.zendatix.changan.activity.UserSettingActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetCarInfoRequest;
import com.zendatix.changan.network.GetUserPortraitRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.changan.models.requestModels.UserPortraitRequestMode;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的tab用的Fragment
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 用户头像
     */
    private ImageView portraitImage;
    /**
     * 用户昵称
     */
    private TextView nickNameText;
    /**
     * 设备绑定按钮
     */
    private View bindDeviceView;
    /**
     * 更换牌照申请
     */
    private View renewalView;
    /**
     * 用户设置
     */
    private View userSettingView;
    /**
     * 消息页
     */
    private ImageView messageImage;
    /**
     * 我的车辆
     */
    private View myCarView;
    /**
     * 我的车库
     */
    private View garageView;
    private View feedbackView;
    /**
     * 设置
     */
    private View settingView;
    /**
     * 积分明细
     */
    private View pointDetailView;
    /**
     * Portrait URL from the most recent successful profile response; it stays "" until one
     * arrives, and it is what onClick passes to the user settings screen.
     */
    private String headUrl = "";
    /**
     * 用户头像ImageOptions
     */
    private ImageOptions imageOptions;
    /**
     * Integral and plate number views; the refresh callbacks write into them, so bindViews has to
     * have run first.
     */
    private TextView integralText, carNoText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Order matters: views are bound before the request is sent, since its callback writes to
        // them, and the image options are built before the callback binds the portrait with them.
        // Together with onResume, a first display sends the profile request twice.
        bindViews(view);

        initImageOptions();

        refreshUserInfo();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 页面重新显示的时候，该方法会被调用
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires only for show and hide done through fragment transactions, not on resume, so both
        // refreshes are repeated here when the tab becomes visible; hidden set to true does
        // nothing.
        if (!hidden) {
            // 刷新用户信息
            refreshUserInfo();
            refreshCarInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first display right after
        // onCreateView.
        refreshCarInfo();
        refreshUserInfo();
    }

    /**
     * 更新车辆信息
     */
    private void refreshCarInfo() {
        // 获取车辆信息
        MyCarQueryRequestModel model = new MyCarQueryRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        BaseRequest request = new GetCarInfoRequest(model);
        // With signing on, BaseRequest.send adds a signature only if UserModel holds a non-empty
        // secret key; without one the body goes unsigned.
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                if (CommonUtils.isRequestSuccessful(request)) {
                    // getBoolean and getString throw JSONException when a key is missing; the
                    // throw leaves requestFinished and is caught in BaseRequest.notifyListener, so
                    // if "success" or any of the four car keys is absent the plate view keeps its
                    // old state. The "success" flag is checked on top of the request-level result.
                    if (request.getJsonBody().getBoolean("success") == true) {
                        // 车牌
                        String carNo = request.getJsonBody().getString("carNo");
                        // 车主
                        String owner = request.getJsonBody().getString("owner");
                        // 车架号
                        String vCode = request.getJsonBody().getString("vCode");
                        // 发动机号
                        String eCode = request.getJsonBody().getString("eCode");
                        // An empty plate hides the view and clears its text, so a stale number is
                        // not left behind when the server returns none.
                        if (CommonUtils.isEmpty(carNo)) {
                            carNoText.setVisibility(View.GONE);
                            carNoText.setText("");

                        } else {
                            carNoText.setVisibility(View.VISIBLE);
                            carNoText.setText(carNo);
                        }
                    }

                }
            }
        });
        // The request is sent with the hosting activity; BaseRequest.send posts through its
        // application context.
        request.send(getActivity());
    }

    public void refreshUserInfo() {


        UserPortraitRequestMode requestMode = new UserPortraitRequestMode();
        requestMode.setAppId(UserModel.getInstance().getmAppId());
        requestMode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        BaseRequest request = new GetUserPortraitRequest(requestMode);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {

                if (CommonUtils.isRequestSuccessful(request)) {
                    // Keys are read in order, and a missing one up to usableIntegral throws into the catch below.
                    // Values already set, such as headUrl and the nickname, keep their new values.
                    try {
                        headUrl = request.getJsonBody().getString("portrait");
                        String name = request.getJsonBody().getString("nickName");
                        Boolean openSdk = request.getJsonBody().getBoolean("open_SDK");
                        // 保存用户名
                        UserModel.getInstance().setFirstName(name);

                        // 设置用户昵称
                        nickNameText.setText(name);
                        // 设置用户头像
                        x.image().bind(portraitImage, headUrl, imageOptions);


                        UserModel.getInstance().setOpen_SDK(openSdk);
                        String usableIntegral = request.getJsonBody().getString("usableIntegral");
                        UserModel.getInstance().setUsableIntegral(usableIntegral);
                        // save is called once, after setFirstName, setOpen_SDK and
                        // setUsableIntegral, so a missing usableIntegral key skips the save while
                        // the nickname and portrait are already on screen.
                        UserModel.getInstance().save();


                        String carStruts = request.getJsonBody().optString("carStruts");

                        String obdId = request.getJsonBody().optString("obdId");

                        // The integral is read back from UserModel after saving. carStruts and
                        // obdId may be missing: they are not shown.
                        integralText.setText(UserModel.getInstance().getUsableIntegral());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Reached when CommonUtils.isRequestSuccessful rejects the request; the detail
                    // text is the errorDescription that handleResponseError copied from a JSON
                    // body, and this request never sets it when it failed at the network level.
                    showMessage(SDApplication.getInstance().getString(R.string.load_personal_info_failed_please_retry), request.getErrorMessage());
                }
            }
        });
        request.send(getActivity());
    }

    /**
     * 头像图片加载设置 Options
     */
    protected void initImageOptions() {
        // Portrait loading uses a circular crop, FIT_XY scaling, memory caching, and the default
        // head drawable whenever the load fails.
        imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(true)
                .setCircular(true)
                .setFailureDrawableId(R.drawable.octopusbj_icon_head_nor)
                .build();
    }

    /**
     * Every view registered here routes its clicks to onClick, whose switch cases use the same
     * ids; a new row needs both a listener here and a case there.
     */
    private void bindViews(View view) {
        integralText = (TextView) view.findViewById(R.id.fragment_mine_integral);
        TextView platNO = (TextView) view.findViewById(R.id.tv_platNO);
        carNoText = (TextView) view.findViewById(R.id.tv_car_number);
        bindDeviceView = view.findViewById(R.id.fragment_bind_device);
        bindDeviceView.setOnClickListener(this);
        settingView = view.findViewById(R.id.fragment_person_setting);
        settingView.setOnClickListener(this);
        pointDetailView = view.findViewById(R.id.fragment_point_detail);
        pointDetailView.setOnClickListener(this);
        renewalView = view.findViewById(R.id.renewal_application);
        renewalView.setOnClickListener(this);
        nickNameText = (TextView) view.findViewById(R.id.fragment_mine_nick_name);
        portraitImage = (ImageView) view.findViewById(R.id.fragment_mine_portrait_image);
        messageImage = (ImageView) view.findViewById(R.id.fragment_mine_message_image);
        messageImage.setOnClickListener(this);
        myCarView = view.findViewById(R.id.fragment_my_car);
        myCarView.setOnClickListener(this);
        garageView = view.findViewById(R.id.fragment_my_garage);
        garageView.setOnClickListener(this);
        feedbackView = view.findViewById(R.id.fragment_feedback);
        feedbackView.setOnClickListener(this);
        userSettingView = view.findViewById(R.id.fragment_user_setting);
        userSettingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each handled case opens one screen with a fresh Intent built from the hosting activity.
        switch (v.getId()) {

            case R.id.fragment_bind_device: //设备绑定
                Intent intent = new Intent(getActivity(), BindDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_person_setting://设置

                startActivity(new Intent(getActivity(), SettingActivity.class));


                break;
            case R.id.fragment_mine_message_image: // 消息
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            case R.id.fragment_my_car: //我的车辆
                startActivity(new Intent(getActivity(), MyCarActivity.class));
                break;
            case R.id.fragment_my_garage: //车库

                break;
            case R.id.fragment_point_detail: //积分明细
                startActivity(new Intent(getActivity(), PointDetailActivity.class));
                break;
            case R.id.fragment_feedback: //意见反馈
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.fragment_user_setting: //个人设置
                Intent userSettingIntent = new Intent(getActivity(), UserSettingActivity.class);
                // The receiver finds the portrait URL under the exact key "headURL"; it is "" if
                // no profile response has arrived yet.
                userSettingIntent.putExtra("headURL",headUrl);
                startActivity(userSettingIntent);
                break;
            case R.id.renewal_application: //更换牌照
                Intent renewalIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                // The licence renewal page opens in the web view activity, which receives its
                // address under the "linkUrl" key.
                renewalIntent.putExtra("linkUrl", "https://api.telematics.example/ccag/modules/renewalTicket/apply.html");
                startActivity(renewalIntent);

                break;
        }
    }

}
