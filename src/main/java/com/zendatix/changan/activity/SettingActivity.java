/*
 * Settings screen that opens the binding, help, about and privacy screens, clears the external
 * cache directory, toggles automatic journey recording and logs the user out. Automatic recording
 * is stored under the preference key isautocheckjourney, which defaults to true. Every change to
 * it also sets AppConfig.journeyConfig.isAutoMode and hands that config to JourneyManager. Logout
 * starts with a confirmation dialog, which calls logout() to send a signed request and then clear
 * the stored login and close the screen.
 */
package com.zendatix.changan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.LogoutRequest;
import com.zendatix.changan.util.FileUtils;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.PreferenceUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.LogoutRequestModel;
import com.zendatix.changan.ui_elements.MyDialog1;
import com.evvirix.journey.http.listener.JourneyManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private RelativeLayout headerItem, bindDeviceItem, helpItem, aboutUsItem, clearCacheItem, journeyItem, journeySwitchItem, privacyItem, logoutItem;
	private TextView titleView;
	private MyDialog1 logoutDialog;
	private ImageView autoModeIcon;
	/**
	 * Read from the preference once in initViews and not updated afterwards; the toggle reads the
	 * preference directly instead.
	 */
	private boolean autoJourneyEnabled;
	


	private void logout() {
		showLoadingDialog();
		LogoutRequestModel model = new LogoutRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		BaseRequest request = new LogoutRequest(model);
		request.setSigned(true);
		request.setListener(new BaseRequest.RequestFinishedListener() {
			
			@Override
			public void requestFinished(BaseRequest request) {
				// Once the HTTP request succeeds, the login info is cleared and the screen closes
				// even when the body reports success false; in that case the error is shown first.
				if(CommonUtils.isRequestSuccessful(request)){
					try {
						if(!request.getJsonBody().getBoolean("success")){
							showErrorMessage(SDApplication.getInstance().getString(R.string.message_common_feedback_text), request.getErrorMessage());
						}
						CommonUtils.clearLoginInfo();
						finish();
					} catch (Exception e) {
						// If reading the body throws, nothing is cleared and the user stays on
						// this screen.
						e.printStackTrace();
					}
				}else{
					// A failed request leaves the login info in place.
					showErrorMessage(SDApplication.getInstance().getString(R.string.message_common_feedback_text), request.getErrorMessage());
				}
				// Runs after every branch, including the exception path.
				dismissLoadingDialog();
			}
		});
		request.send(this);
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_iv);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("设置");
		backButton.setOnClickListener(this);
		autoModeIcon = (ImageView) findViewById(R.id.auto_mode_iv);
		autoModeIcon.setOnClickListener(new AutoJourneyToggleListener());
		headerItem = (RelativeLayout) findViewById(R.id.set_item_header_rl);
		// headerItem gets this listener, but onClick has no case for its id, so tapping it does
		// nothing.
		headerItem.setOnClickListener(this);
		bindDeviceItem = (RelativeLayout) findViewById(R.id.bind_item_rl);
		journeyItem = (RelativeLayout) findViewById(R.id.driving_item_rl);
		journeySwitchItem = (RelativeLayout) findViewById(R.id.driving_switch_item_rl);
		bindDeviceItem.setOnClickListener(this);
		helpItem = (RelativeLayout) findViewById(R.id.help_item_rl);
		aboutUsItem = (RelativeLayout) findViewById(R.id.about_item_rl);
		clearCacheItem = (RelativeLayout) findViewById(R.id.clean_item_rl);
		privacyItem = (RelativeLayout) findViewById(R.id.privacy_item_rl);
		logoutItem = (RelativeLayout) findViewById(R.id.set_item_logout_rl);

		clearCacheItem.setOnClickListener(this);
		aboutUsItem.setOnClickListener(this);
		helpItem.setOnClickListener(this);
		privacyItem.setOnClickListener(this);
		logoutItem.setOnClickListener(this);
		// The two journey rows appear only when the user model reports the SDK as open. Otherwise
		// the preference is forced to false, so the icon below shows the off state.
		if(UserModel.getInstance() != null && UserModel.getInstance().getOpen_SDK()){
			journeyItem.setVisibility(View.VISIBLE);
			journeySwitchItem.setVisibility(View.VISIBLE);
		}else{
			journeyItem.setVisibility(View.GONE);
			journeySwitchItem.setVisibility(View.GONE);
			PreferenceUtils.getInstance().saveBoolean(false, "isautocheckjourney");
		}
		// true is the default when the preference was never saved, so a first run with the SDK
		// open starts in auto mode.
		autoJourneyEnabled = PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true);
		if(autoJourneyEnabled){
			autoModeIcon.setImageResource(R.drawable.auto_mode_yes_btn);
		}else{
			autoModeIcon.setImageResource(R.drawable.auto_mode_no_btn);
		}
	}
	/**
	 * Turning automatic recording off needs confirmation; turning it on takes effect at once.
	 */
	private class AutoJourneyToggleListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The current state is read from the preference rather than from autoJourneyEnabled,
			// which is not kept in step with changes made here.
			if(PreferenceUtils.getInstance().getBoolean("isautocheckjourney", true)){
				showConfirmDialog("", "您确认关闭手机自动记录行程功能吗?关闭后车友助手将无法通过手机采集到您的位置数据，因此将无法为您提供相关的额外很多服务。", "我要关闭", "我再想想", new DialogInterface.OnClickListener() {
					

					// The first listener does nothing, so the setting stays on.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The icon, the preference, the shared config and JourneyManager are
						// updated together so that they agree.
						autoModeIcon.setImageResource(R.drawable.auto_mode_no_btn);
						PreferenceUtils.getInstance().saveBoolean(false, "isautocheckjourney");
						AppConfig.journeyConfig.isAutoMode = false;
						JourneyManager.getInstance().setConfigData(AppConfig.journeyConfig, getApplication());
					}
				});
			}else{
				autoModeIcon.setImageResource(R.drawable.auto_mode_yes_btn);
				PreferenceUtils.getInstance().saveBoolean(true, "isautocheckjourney");
				AppConfig.journeyConfig.isAutoMode = true;
				JourneyManager.getInstance().setConfigData(AppConfig.journeyConfig, getApplication());
			}
		}

	}
	private void showLogoutDialog() {
		// A new dialog is built each time the logout row is tapped, with cancel and yes as its
		// clickable ids.
		logoutDialog = new MyDialog1(this, R.layout.logout_dialog,
				new int[] { R.id.cancel_tv, R.id.yes_tv });
		logoutDialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {

			@Override
			public void OnCenterItemClick(MyDialog1 dialog, View view) {
				switch (view.getId()) {
				case R.id.cancel_tv:
					dialog.dismiss();
					break;
				case R.id.yes_tv:
					// The dialog is dismissed before the loading dialog from logout appears.
					dialog.dismiss();
					logout();
					break;
				default:
					break;
				}
			}
		});
		logoutDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.bind_item_rl:
			Intent bindIntent = new Intent(this, BindDeviceActivity.class);
			startActivity(bindIntent);
			break;
		case R.id.help_item_rl:
			Intent intent = new Intent(this, WebViewHaveHeadActivity.class);
			// The help page address is passed to the web view screen as the linkUrl extra.
			intent.putExtra("linkUrl", "https://api.example/api_ca/".replace("api/", "") + "appdownload/modules/singlepage/help_android.html");
			startActivity(intent);
			break;
		case R.id.about_item_rl:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.clean_item_rl:
			// The directory is cleared on the UI thread before either toast appears. The second
			// toast is only posted 4000 ms later on a Handler for the current thread and does not
			// wait on any work.
			FileUtils.clearDirectory(getExternalCacheDir());
			showToast("清理缓存中...");
			new Handler().postDelayed(new Runnable(){  
			      public void run() {
			    	  showToast("清理完毕。");
			      }  
			}, 4000);
			break;
		case R.id.set_item_logout_rl:
			showLogoutDialog();
			break;
		case R.id.privacy_item_rl:
			Intent in = new Intent(SettingActivity.this, YinSiActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initViews();

	}
}
