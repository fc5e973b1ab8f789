/*
 * Pull-to-refresh container. The header is child 0, the content is child 1, and offset drives the
 * layout: the header's bottom edge and the content's top edge both sit at offset.
 * onInterceptTouchEvent takes over a gesture once it moves down past the touch slop while the
 * content is at its top. onTouchEvent then turns the drag into an offset at half the finger
 * distance. Releasing past the header height enters refreshing, holds the header open and calls
 * the listener. While refreshing, both touch methods return false so the content keeps the events,
 * until onComplete resets the state.
 */
package com.zendatix.changan.ui_elements.pullrefleshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：包住一个可滚动的子控件（如 ListView）。子控件已滚到顶部时向下拉，顶部露出提示头；
 * 拉过提示头的高度后松手即进入刷新状态并回调 OnRefreshListener.onRefresh()，调用方加载完后调用
 * onComplete(时间) 收起提示头并显示最后更新时间。
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 手指移动距离与提示头露出距离之比
     */
    private static final float DRAG_RATE = 2f;

    private final LinearLayout header;
    private final TextView stateText;
    private final TextView lastUpdatedText;
    private final int touchSlop;

    private OnRefreshListener onRefreshListener;
    /**
     * 提示头当前露出的高度
     */
    private int offset = 0;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        stateText = new TextView(context);
        stateText.setTextColor(Color.DKGRAY);
        stateText.setText("下拉刷新");
        lastUpdatedText = new TextView(context);
        lastUpdatedText.setTextColor(Color.GRAY);
        lastUpdatedText.setVisibility(View.GONE);
        header.addView(stateText);
        header.addView(lastUpdatedText);
        // 提示头是第一个子控件，布局文件里的内容控件排在它后面
        addView(header);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 刷新结束：收起提示头，显示最后更新时间
     */
    public void onComplete(String lastUpdated) {
        refreshing = false;
        dragging = false;
        lastUpdatedText.setText("最后更新：" + lastUpdated);
        lastUpdatedText.setVisibility(View.VISIBLE);
        stateText.setText("下拉刷新");
        setOffset(0);
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setOffset(int newOffset) {
        // Offsets below zero, from dragging back up past the start point, clamp to 0, so the
        // header is never pushed further than fully hidden.
        offset = Math.max(0, newOffset);
        // requestLayout makes onLayout run again, which repositions the header and the content for
        // the new offset.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given whatever their mode, and the layout takes exactly that
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The header is measured at full width and at its natural height. That height is both the
        // pull threshold and the height of the open refreshing state.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        View content = getContent();
        if (content != null) {
            // The content is measured to exactly the layout's size, so it fills the view at offset
            // 0 and slides down by the offset.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // At offset 0 the header lies entirely above the top edge and is hidden; at an offset
        // equal to its height it is fully shown.
        header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        View content = getContent();
        if (content != null) {
            // Only child index 1 is measured and laid out; any later children get neither.
            content.layout(0, offset, width, offset + content.getMeasuredHeight());
        }
    }

    /**
     * 子控件还能向上滚动时，下拉交给子控件自己滚动
     */
    private boolean canContentScrollUp() {
        View content = getContent();
        // canScrollVertically(-1) is true when the content is not yet scrolled to its top.
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward moves, moves within the slop, and moves while the content can still
                // scroll up all stay with the content. Once dragging is true, it is returned as
                // true below, and later events come to onTouchEvent.
                if (!dragging && ev.getY() - downY > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true on down keeps the rest of the gesture here when no child consumed
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the recorded down position; a 240 px downward move
                // gives an offset of 120.
                setOffset((int) ((ev.getY() - downY) / DRAG_RATE));
                // The label switches once the header is fully revealed.
                stateText.setText(offset >= header.getMeasuredHeight() ? "释放立即刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The height check stops a header that has not been measured (height 0) from
                // triggering a refresh on any release.
                if (offset >= header.getMeasuredHeight() && header.getMeasuredHeight() > 0) {
                    refreshing = true;
                    stateText.setText("正在刷新...");
                    // The header is held open at exactly its own height, even if it was pulled
                    // further.
                    setOffset(header.getMeasuredHeight());
                    if (onRefreshListener != null) {
                        // The listener runs synchronously on the touch-handling thread, and
                        // refreshing stays true until the caller calls onComplete.
                        onRefreshListener.onRefresh();
                    }
                } else {
                    setOffset(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
