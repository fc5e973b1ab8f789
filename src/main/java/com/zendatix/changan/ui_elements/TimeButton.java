/*
 * Countdown button. It registers itself as the platform click listener and keeps the caller's
 * listener separately. Each click runs that listener, then disables the button and counts down,
 * showing the seconds plus textAfter. It re-enables with textBefore when the count ends. End times
 * are kept per view id in a static map: after a page is rebuilt, onCreate resumes an unfinished
 * count, while onDestroy stops the timer and leaves the map entry in place.
 */
package com.zendatix.changan.ui_elements;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * 倒计时按钮：点击后执行外部监听并开始倒计时，显示"<秒数>" + textAfter，结束后恢复 textBefore
 */
public class TimeButton extends Button implements View.OnClickListener {

    /**
     * 页面重建时继续未结束的倒计时：按钮 id -> 结束时间
     */
    private static final Map<Integer, Long> endTimes = new HashMap<>();

    /**
     * The default length is 60 seconds, in milliseconds.
     */
    private long lenght = 60 * 1000;
    private String textAfter = "秒后重新发送";
    private String textBefore = "发送验证码";
    private OnClickListener onClickListener;
    private CountDownTimer timer;

    public TimeButton(Context context) {
        super(context);
        // The listener is registered through super. The overriding setOnClickListener below only
        // stores the caller's listener, so callers cannot replace the countdown handler.
        super.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        // While a countdown is running the text shows the seconds, so the new textBefore appears
        // only when the countdown finishes.
        if (timer == null) {
            setText(textBefore);
        }
        return this;
    }

    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
        startCountDown(lenght);
    }

    private void startCountDown(long millis) {
        // The end time uses elapsedRealtime, which is monotonic and keeps counting during deep
        // sleep. It therefore stays comparable after the page is recreated.
        endTimes.put(getId(), SystemClock.elapsedRealtime() + millis);
        setEnabled(false);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The value rounds up: 59,400 ms left shows 60, and 1 ms left shows 1, so the
                // label never reads 0.
                setText((millisUntilFinished + 999) / 1000 + textAfter);
            }

            @Override
            public void onFinish() {
                // Clearing the timer lets setTextBefore update the text immediately again.
                timer = null;
                endTimes.remove(getId());
                setEnabled(true);
                setText(textBefore);
            }
        };
        timer.start();
    }

    /**
     * 页面创建时调用：继续上一个页面未结束的倒计时
     */
    public void onCreate(Bundle savedInstanceState) {
        Long end = endTimes.get(getId());
        // Only end times still in the future resume the countdown; an expired entry is ignored.
        if (end != null && end > SystemClock.elapsedRealtime()) {
            startCountDown(end - SystemClock.elapsedRealtime());
        }
    }

    /**
     * 页面销毁时调用：停止计时，剩余时间留给下次 onCreate
     */
    public void onDestroy() {
        if (timer != null) {
            // Cancelling prevents onFinish from running, so the map entry survives for the next
            // onCreate.
            timer.cancel();
            timer = null;
        }
    }
}
