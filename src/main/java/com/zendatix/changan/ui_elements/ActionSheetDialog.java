/*
 * Builds a bottom-anchored, full-width option menu on a plain Dialog. The constructor only stores
 * the context. builder() inflates the layout and creates the dialog, and every other method uses
 * the dialog or item container it made, so builder() must be called first. Each addSheetItem call
 * appends one text row numbered by its position. Tapping a row or the cancel text dismisses the
 * dialog, after the row's optional listener has run.
 */
package com.zendatix.changan.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.changan.R;

/**
 * 底部弹出的选项菜单
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout itemContainer;
    private TextView cancelText;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        itemContainer = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        cancelText = (TextView) view.findViewById(R.id.action_sheet_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because window features
        // cannot be requested once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A transparent window background removes the default dialog frame, so only the sheet's
        // own row backgrounds show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Bottom gravity together with the MATCH_PARENT width below makes the sheet span the
        // bottom edge of the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加一个选项，点击后关闭菜单并回调选项序号（从1开始）
     */
    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The number is captured when the row is added, not when it is clicked: with two rows
        // already present, the new row reports 3.
        final int which = itemContainer.getChildCount() + 1;
        TextView item = new TextView(context);
        // This converts 14 dp to pixels; for example, density 2.0 gives 28 px, and the cast
        // truncates any fraction.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(18);
        item.setBackgroundColor(Color.WHITE);
        item.setText(name);
        // A null color falls back to Back, so the row text is drawn in #212121.
        item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Back : color).getName()));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                // Dismissal comes after the listener, so the listener runs while the sheet is
                // still showing; a row with a null listener just closes the sheet.
                dialog.dismiss();
            }
        });
        itemContainer.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        Back("#212121");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
