/*
 * Dialog that shows a caller-supplied layout and cannot be cancelled. The constructor routes
 * clicks on each given id to this dialog's onClick, which passes the dialog and the clicked view
 * to the listener. Nothing here dismisses the dialog, so the listener has to call dismiss itself.
 */
package com.zendatix.changan.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zendatix.changan.R;

/**
 * 自定义布局的对话框：把指定 id 的点击交给 OnCenterItemClickListener，由调用方决定何时关闭
 */
public class MyDialog1 extends Dialog implements View.OnClickListener {

    private OnCenterItemClickListener listener;

    public MyDialog1(Context context, int layoutResId, int[] clickableIds) {
        super(context, R.style.loadingdialog);
        setContentView(layoutResId);
        setCancelable(false);
        for (int id : clickableIds) {
            // Every id must exist in the layout: findViewById returns null for a missing id, and
            // this call then throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // If no listener has been set, clicks are ignored.
        if (listener != null) {
            listener.OnCenterItemClick(this, v);
        }
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog1 dialog, View view);
    }
}
