/*
 * Draggable button placed in the content view of the tracked activity. A touch that stays within
 * the slop counts as a tap, which hides the button and shows the subclass's dialog. A larger move
 * drags the button, and releasing it snaps it to the nearer side. setShown runs again on every
 * resume, which moves the button to the new activity.
 */
package com.welvolor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.widget.BRFloating;

/**
 * 浮动按钮：显示在当前 Activity 上，可拖动，松开后靠到较近的一边，点击打开对话框
 */
public abstract class BaseFloating extends FrameLayout {
    /**
     * The system slop in pixels; moves up to this distance from the grab point still count as a
     * tap.
     */
    private final int touchSlop;
    private boolean onLeft = true;
    private boolean dragged;
    /**
     * Offset between the finger and the button's corner, so the grab point stays under the finger
     * while dragging.
     */
    private float downX;
    private float downY;

    public BaseFloating(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = (int) BRUtils.dpToPx(48);
        addView(createFloating(context), new LayoutParams(size, size));
    }

    protected BRFloating createFloating(Context context) {
        return new BRFloating(context);
    }

    protected abstract BaseDialog createDialog();

    public boolean isOnLeft() {
        return onLeft;
    }

    /**
     * Adds the button to the current activity, or removes it.
     */
    public synchronized void setShown(boolean visible) {
        Activity activity = AppContextHolder.getInstance().getCurrentActivity();
        ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) getParent();
        // Removed when hiding, or when it sits in another activity, because a view can have only
        // one parent.
        if (parent != null && (!visible || parent != content)) {
            parent.removeView(this);
        }
        // getParent is re-read after the removal; a button already attached to this content stays
        // untouched.
        if (visible && content != null && getParent() == null) {
            content.addView(this, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                // Once past the slop, dragged stays true for the rest of the gesture. With a slop
                // of 8, a finger moving 5 pixels leaves the button still; at 10 pixels it jumps
                // and then follows freely.
                dragged = dragged || Math.abs(x - getX()) > touchSlop || Math.abs(y - getY()) > touchSlop;
                if (dragged) {
                    setX(x);
                    setY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    snap();
                } else {
                    performClick();
                }
                return true;
            default:
                // Cancel and any other action fall back to the default handling, and dragged is
                // left as it was.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the button to the nearer side of its parent, inside its height.
     */
    private void snap() {
        View parent = (View) getParent();
        int width = parent.getWidth();
        // Compares the button's centre with the parent's centre. Take a parent width of 1080 and a
        // button 144 wide: at x 400 the centre is 472, below 540, so it snaps to 0. At x 500 the
        // centre is 572, so it snaps to 936.
        onLeft = getX() + getWidth() / 2f < width / 2f;
        setX(onLeft ? 0 : width - getWidth());
        // Clamps y to between 0 and the parent height minus the button height.
        setY(Math.max(0, Math.min(getY(), parent.getHeight() - getHeight())));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Hidden while the dialog is open; HomeDialog brings it back on dismiss.
        setShown(false);
        createDialog().display();
        return true;
    }
}
