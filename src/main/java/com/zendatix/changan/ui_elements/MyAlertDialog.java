/*
 * Alert dialog built in steps. builder() inflates the layout and creates the styled dialog, so
 * every setter must be called after it. The title, the message and each button become visible only
 * through their setters. Every button is wired by bind, which runs the caller's listener and then
 * dismisses the dialog.
 */
package com.zendatix.changan.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendatix.changan.R;

/**
 * 仿 iOS 的提示框：标题、内容和最多三个按钮，点击任一按钮后关闭
 */
public class MyAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView msgText;
    private Button negativeButton;
    private Button otherButton;
    private Button positiveButton;

    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        msgText = (TextView) view.findViewById(R.id.txt_msg);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        otherButton = (Button) view.findViewById(R.id.btn_other);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        dialog = new Dialog(context, R.style.loadingdialog);
        dialog.setContentView(view);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        titleText.setText(title);
        // Visibility is set here, so the title shows as soon as it is given, whatever the layout's
        // default for it.
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        msgText.setText(msg);
        msgText.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positiveButton, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negativeButton, text, listener);
        return this;
    }

    public MyAlertDialog setOhterButton(String text, View.OnClickListener listener) {
        bind(otherButton, text, listener);
        return this;
    }

    /**
     * Each call replaces the button's click listener. Calling the same setter twice keeps only the
     * second text and listener.
     */
    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dismiss runs even when the listener is null, so a button given only text
                // simply closes the dialog.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
