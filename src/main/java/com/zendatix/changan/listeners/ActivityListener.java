package com.zendatix.changan.listeners;

import android.content.DialogInterface;

/**
 * 页面提示接口，由 BaseActivity 实现，Fragment 通过它使用宿主页面的提示
 */
public interface ActivityListener {

    void showLoadingDialog();

    void dismissLoadingDialog();

    void showToast(String message);

    void showErrorMessage(String title, String message);

    void showConfirmDialog(String title, String message, String positiveButton, String negativeButton,
                           DialogInterface.OnClickListener negativeButtonListener,
                           DialogInterface.OnClickListener positiveButtonListener);

    void showOkDialog(String title, String message, DialogInterface.OnClickListener onClickListener);
}
