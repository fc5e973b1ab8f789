/*
 * Dialog that shows the loading layout in the theme the caller passes in; touching outside it does
 * not close it.
 */
package com.zendatix.changan.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zendatix.changan.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);
    }
}
