/*
 * Base for the app's activities. From onCreate each one registers itself in
 * SDApplication.activities and listens for a re-login broadcast, undoing both in onDestroy, and it
 * gets shared toast and dialog helpers. The dialog helpers check ActivityUtils.isActivityAlive
 * before building and again before showing, and return silently when the check fails. When the
 * broadcast arrives, LoginAgainReceiver shows one non-cancelable dialog whose button clears the
 * stored user credentials, starts Login and ends the process.
 */
package com.zendatix.changan.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.listeners.ActivityListener;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.ui_elements.LoadingDialog;
import com.zendatix.changan.util.ActivityUtils;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;

/**
* 所有Activity模板
 */

public abstract class BaseActivity extends FragmentActivity implements ActivityListener {
    /**
     * Tag passed to LogUtils by the receiver.
     */
    private String logTag="BaseActivity";

    //多点登录的广播接收者
    private LoginAgainReceiver loginReceiver;
    /**
     * Matches only the one action added in onCreate.
     */
    private IntentFilter loginFilter;

    private LoadingDialog loadingDialog;
    /**
     * Created on the first broadcast and reused afterwards, so it keeps the first broadcast's
     * message.
     */
    private AlertDialog loginDialog;

    /**
     * Creates one loading dialog per activity the first time it is needed and shows it only while
     * hidden, so repeated calls don't stack dialogs.
     */
    public void showLoadingDialog(){
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(this,R.style.loadingdialog);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    @Override
    public void finish() {
        // The activity is removed here and again in onDestroy, so the list drops it as soon as it
        // finishes.
        SDApplication.activities.remove(this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate, because onDestroy unregisters loginReceiver and
        // unregisterReceiver throws for a receiver that was never registered.
        SDApplication.activities.add(this);
        loginFilter=new IntentFilter();
        loginFilter.addAction("com.zendatix.chehei.LOGINAGAINBROADCAST");
        loginReceiver=new LoginAgainReceiver();
        registerReceiver(loginReceiver,loginFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDApplication.activities.remove(this);
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showToast(final String message){
        // Compares the current thread's name with "main", and any other thread posts the toast
        // through runOnUiThread. Both paths use SDApplication.appContext rather than the activity.
        if (Thread.currentThread().getName().equals("main")){
            Toast.makeText(SDApplication.appContext,message,Toast.LENGTH_SHORT).show();
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SDApplication.appContext,message,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds a non-cancelable dialog; btn1Text and listener1 go to the positive button, btn2Text
     * and listener2 to the negative one.
     */
    public void showErrorDialog(String title,String msg,String btn1Text,String btn2Text,DialogInterface.OnClickListener listener1,DialogInterface.OnClickListener listener2){
        if(!ActivityUtils.isActivityAlive(this)){
            return;
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg).setTitle(title).setPositiveButton(btn1Text,listener1).setNegativeButton(btn2Text,listener2).setCancelable(false);
        if(ActivityUtils.isActivityAlive(this))
        {
            builder.create().show();
        }
    }
    public void dismissLoadingDialog(){
        // Does nothing if no dialog was ever created or it is already hidden, and the dialog stays
        // allocated for reuse.
        if(loadingDialog==null){
            return;
        }
        if(loadingDialog.isShowing()){
            if(ActivityUtils.isActivityAlive(this)){
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Note the parameter order: the negative listener comes before the positive one. An empty
     * button label falls back to the system OK or Cancel text.
     */
    public void showConfirmDialog(String title,String message, @Nullable String positiveButton, @Nullable String negativeButton, @Nullable DialogInterface.OnClickListener negativeButtonListener, @Nullable DialogInterface.OnClickListener positiveButtonListener){
        if (!ActivityUtils.isActivityAlive(this))return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setTitle(title).setIcon(android.R.drawable.stat_notify_error);
        if (!CommonUtils.isEmpty(positiveButton)){
            builder.setPositiveButton(positiveButton,positiveButtonListener);
        }else {
            builder.setPositiveButton(android.R.string.ok,positiveButtonListener);
        }
        if (!CommonUtils.isEmpty(negativeButton)){
            builder.setNegativeButton(negativeButton,negativeButtonListener);
        }else {
            builder.setNegativeButton(android.R.string.cancel,negativeButtonListener);
        }
        if (ActivityUtils.isActivityAlive(this)){
            builder.create().show();
        }
    }

    public void showErrorMessage(String title,String message){
        if (!ActivityUtils.isActivityAlive(this))return;
        // An empty message shows no dialog at all.
        if (CommonUtils.isEmpty(message))return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok,null)
                .setIcon(android.R.drawable.stat_notify_error);
        if (ActivityUtils.isActivityAlive(this)){
            builder.create().show();
        }
    }

    /**
     * Shows a single OK button; when onClickListener is null, the button just closes the dialog.
     */
    public void showOkDialog(String title,String message,@Nullable DialogInterface.OnClickListener onClickListener){
        if (!ActivityUtils.isActivityAlive(this))return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title).setPositiveButton(android.R.string.ok,onClickListener);
        if (ActivityUtils.isActivityAlive(this)){
            builder.create().show();
        }
    }


    class LoginAgainReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log(logTag,"接收到用户其他设备登陆");
            // The text comes from the "errcode" extra, with a default when it is empty.
            String message=intent.getStringExtra("errcode");
            if (CommonUtils.isEmpty(message))message="账户重复登录";
            if (loginDialog==null) {
                loginDialog = new AlertDialog.Builder(BaseActivity.this).setTitle("警告").setMessage(message).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returns at once if the app id is already -1, the value set just below,
                        // so the reset runs only once.
                        if (UserModel.getInstance().getmAppId() == -1) return;
                        UserModel.getInstance().setmAppId(-1);
                        UserModel.getInstance().setSecretKey("");
                        UserModel.getInstance().setmDeviceToken("");
                        UserModel.getInstance().logout();
                        Intent loginIntent = new Intent(getApplicationContext(), Login.class);
                        // NEW_TASK allows starting from the application context, and CLEAR_TOP
                        // removes activities above an existing Login.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                        // The dialog is dismissed only while the activity is alive, and
                        // System.exit(0) then ends the whole process.
                        if (ActivityUtils.isActivityAlive(BaseActivity.this))dialog.dismiss();
                        //退出程序
                        System.exit(0);
                    }
                }).setCancelable(false).show();
            }else {
                // Later broadcasts only show the existing dialog again if it is hidden.
                if (!loginDialog.isShowing()) loginDialog.show();
            }
        }
    }
}
