/*
 * Adds pull-to-refresh to a ListView. Dragging down from the top grows the top padding to open a
 * gap, and dispatchDraw writes a label inside that gap. Releasing past the threshold keeps the
 * gap, shows the loading label and calls the listener, which must call stopRefresh when it is
 * done. The labels are string resource ids passed to getString, so set them before the first pull.
 */
package com.welvolor.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.welvolor.android.utils.BRUtils;

/**
 * 列表：在顶部下拉并松开后刷新，下拉处显示提示文字
 */
public class BRListView extends ListView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 48 dp in pixels: the pull needed to start a refresh, and half of the largest gap.
     */
    private final int threshold;
    private RefreshListener refreshListener;
    private int pullLabel;
    private int releaseLabel;
    private int loadingLabel;
    private String label;
    private float downY = -1;
    private boolean refreshing;

    public interface RefreshListener {
        void onRefresh();
    }

    public BRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) BRUtils.dpToPx(48);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(BRUtils.dpToPx(14));
        paint.setColor(0xFF9E9E9E);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshLabels(int pull, int release, int loading) {
        pullLabel = pull;
        releaseLabel = release;
        loadingLabel = loading;
    }

    /**
     * Shows the label in a gap of the given height above the list.
     */
    private void showHeader(int height, int labelRes) {
        // With height 0 the label is cleared and labelRes is never looked up, which is why
        // stopRefresh can pass 0.
        label = height > 0 ? getContext().getString(labelRes) : null;
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader(0, 0);
    }

    private boolean atTop() {
        // The list is at the top only when the first item is shown and not scrolled above the
        // padding; an empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() && !refreshing ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && event.getY() > downY) {
                    int pulled = (int) (event.getY() - downY);
                    // Example at density 2: the threshold is 96 px, so a 150 px drag opens a 150
                    // px gap with the release label, and a 250 px drag is capped at 192 px.
                    showHeader(Math.min(pulled, threshold * 2), pulled >= threshold ? releaseLabel : pullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release past the threshold refreshes only when a listener is set; otherwise
                // the gap closes unless a refresh is already running.
                if (downY >= 0 && event.getY() - downY >= threshold && refreshListener != null) {
                    refreshing = true;
                    showHeader(threshold, loadingLabel);
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    showHeader(0, 0);
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (label != null) {
            canvas.drawText(label, getWidth() / 2f, getPaddingTop() / 2f + paint.getTextSize() / 2, paint);
        }
    }
}
