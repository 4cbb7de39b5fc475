package com.welvolor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welvolor.android.utils.BRUtils;

/**
 * 列表：在顶部下拉并松开后刷新，顶部显示提示文字
 */
public class BRListView extends ListView {
    private final TextView header;
    private final int threshold;
    private RefreshListener refreshListener;
    private int pullLabel;
    private int releaseLabel;
    private int loadingLabel;
    private float downY = -1;
    private boolean refreshing;

    public interface RefreshListener {
        void onRefresh();
    }

    public BRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) BRUtils.dpToPx(48);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setHeight(0);
        addHeaderView(header, null, false);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshLabels(int pull, int release, int loading) {
        pullLabel = pull;
        releaseLabel = release;
        loadingLabel = loading;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setHeight(0);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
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
                    header.setHeight(Math.min(pulled, threshold * 2));
                    header.setText(pulled >= threshold ? releaseLabel : pullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && event.getY() - downY >= threshold && refreshListener != null) {
                    refreshing = true;
                    header.setHeight(threshold);
                    header.setText(loadingLabel);
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    header.setHeight(0);
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
