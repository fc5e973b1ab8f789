/*
 * Image button that draws its image at half opacity while it is pressed or disabled. It recomputes
 * this on every drawable-state change, so no selector drawable is needed.
 */
package com.zendatix.changan.ui_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下或不可用时变暗的图片按钮
 */
public class DimmableImageButton extends ImageButton {

    /**
     * 0x80 is 128 out of 255, which is roughly half opacity.
     */
    private static final int DIMMED_ALPHA = 0x80;
    private static final int NORMAL_ALPHA = 0xFF;

    public DimmableImageButton(Context context) {
        super(context);
    }

    public DimmableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() || !isEnabled() ? DIMMED_ALPHA : NORMAL_ALPHA);
    }
}
