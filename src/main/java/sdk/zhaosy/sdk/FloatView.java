/*
 * Draggable floating ball added as an extra window over the game, with a small menu beside it. A
 * drag moves the window, and on release tick slides it to the nearer side edge. Once it settles,
 * tick2 is armed with 5000; it collapses an open menu, then stops the spinning image and tucks the
 * main icon half past the edge. Both Tick objects share layoutParams and the show flag. The touch
 * handler cancels tick2, so a pending tuck never fires mid-drag.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sdk.zhaosy.utils.Tick;

public class FloatView {

    private WindowManager windowManager;
    private Point size = new Point();
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout layout;
    private static final String TAG = "floatView";
    private boolean show = true;
    /**
     * Package-visible; set false once hideFloatView has removed the window, which makes later
     * calls do nothing.
     */
    boolean floatShow = true;
    private boolean image4_show = true;
    private boolean image2_show = false;
    private Activity activity;
    private ImageView image;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    /**
     * If the menu is open, collapsing it restarts the slide, and tick2 re-arms with 1000 to check
     * again. Once the menu is closed, it stops the spin on image4, hides it and tucks the main
     * icon half off-screen.
     */
    private Tick tick2 = new Tick() {
        @Override
        public void run() {
            Log.d(TAG, "tick2");
            if (show) {
                menu(false);
                tick2.start(1000);
            } else {
                image4.clearAnimation();
                image4.invalidate();
                image4.setVisibility(View.GONE);
                half(true);
            }
        }
    };
    private Tick tick = new Tick() {
        @Override
        public void run() {
            // Slides 30 px per step toward whichever half of the screen the window's left edge is
            // in. Example on a 1080 px wide screen: x = 310 is left of 540, so x goes 280, 250 ...
            // 10, -20 and stops at the first x <= 0. It can therefore end up to 29 px past the
            // edge. On the right it stops at x >= 1080 minus the layout width.
            if (layoutParams.x < size.x / 2) {
                if (layoutParams.x <= 0) {
                    tick2.start(5000);
                    return;
                }
                layoutParams.x -= 30;
            } else {
                if (layoutParams.x >= size.x - layout.getWidth()) {
                    tick2.start(5000);
                    return;
                }
                layoutParams.x += 30;
            }
            windowManager.updateViewLayout(layout, layoutParams);
            tick.start(20);
        }
    };

    public FloatView(Activity activity) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the game's window under it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 60;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = this.activity.getLayoutInflater();
        String pk = this.activity.getPackageName();
        Resources res = this.activity.getResources();
        layout = (LinearLayout) inflater.inflate(res.getIdentifier("float_layout", "layout", pk), null);
        windowManager.addView(layout, layoutParams);

        int id0 = res.getIdentifier("Button01", "id", pk);
        int id1 = res.getIdentifier("Button02", "id", pk);
        int id2 = res.getIdentifier("Button03", "id", pk);
        int id3 = res.getIdentifier("Button04", "id", pk);
        int id4 = res.getIdentifier("run", "id", pk);
        image = (ImageView) layout.findViewById(id0);
        image1 = (ImageView) layout.findViewById(id1);
        image2 = (ImageView) layout.findViewById(id2);
        image3 = (ImageView) layout.findViewById(id3);
        image4 = (ImageView) layout.findViewById(id4);

        if (zhaosySDK.it.bmp_button0!=null)
            image.setImageBitmap(zhaosySDK.it.bmp_button0);
        if (zhaosySDK.it.bmp_button1!=null)
            image1.setImageBitmap(zhaosySDK.it.bmp_button1);
        if (zhaosySDK.it.bmp_button4!=null)
            image4.setImageBitmap(zhaosySDK.it.bmp_button4);
        // The hide button is only offered when a bitmap for it was supplied; menu reads
        // image2_show each time it opens.
        if (zhaosySDK.it.bmp_button2!=null){
            image2_show=true;
            image2.setImageBitmap(zhaosySDK.it.bmp_button2);
        }
        else{
            image2_show=false;
        }
        // image4_show is always true here, so the spin always starts; it runs until tick2 clears
        // it.
        if (image4_show) {
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setFillAfter(false);
            rotate.setStartOffset(0L);
            image4.setAnimation(rotate);
        }

        // Starting collapsed also starts the first slide to the edge through tick.
        menu(false);

        image.setOnTouchListener(new View.OnTouchListener() {
            int x;
            int y;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if ((e.getActionIndex()) != 0) return false;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancelling tick2 stops a pending tuck while the user is touching the
                        // ball.
                        tick2.cancel();
                        x = (int) e.getRawX();
                        y = (int) e.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving untucks the icon first, then shifts the window by the raw screen
                        // distance since the last event.
                        if (isHalf())
                            half(false);
                        int nowX = (int) e.getRawX();
                        int nowY = (int) e.getRawY();
                        int movedX = nowX - x;
                        int movedY = nowY - y;
                        layoutParams.x += movedX;
                        layoutParams.y += movedY;
                        windowManager.updateViewLayout(layout, layoutParams);
                        x = nowX;
                        y = nowY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Runs a slide step at once on release instead of waiting for a delay.
                        tick.run();
                        break;
                    default:
                        break;
                }
                // Returning false lets the click listener still receive the tap.
                return false;
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//主图标点击事件

                // The first tap on a tucked ball only brings it back into view; later taps toggle
                // the menu.
                if (isHalf())
                    half(false);
                else {
                    menu(!show);
                }
            }
        });


        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//个人中心
                // isAccount blocks opening a second account screen while one is up; Account clears
                // it when it closes.
                if(zhaosySDK.it.isAccount==false)
                {
                    zhaosySDK.it.isAccount=true;
                    new Account(FloatView.this.activity,zhaosySDK.it);
                }

            }
        });

        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFloatView();//隐藏悬浮球
            }
        });

        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    /**
     * Tucked state is read from the icon's x offset inside the layout, which only half sets.
     */
    private boolean isHalf() {
        return image.getX() != 0;
    }

    private void menu(boolean isShow) {
        this.show = isShow;
        if (isShow) {
            image1.setVisibility(View.VISIBLE);
            if (image2_show)
                image2.setVisibility(View.VISIBLE);
            else
                image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
        } else {
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            // Collapsing restarts the slide, so the ball snaps back to the edge and later tucks
            // again.
            tick.start(100);
        }
    }

    private void half(boolean isHalf) {
        if (isHalf) {
            // Shifts the icon by half its width toward the edge it sits on: a 100 px icon on the
            // left half gets x = -50, and on the right half x = 50.
            int width = image.getWidth() / 2;
            width = layoutParams.x < size.x / 2 ? -width : width;
            image.setX(width);
        } else
            image.setX(0);
    }


    public void hideFloatView() {
        if (floatShow) {
            // Both ticks are cancelled before the window is removed, so no later step tries to
            // update the removed window.
            tick.cancel();
            tick2.cancel();
            windowManager.removeView(layout);
            floatShow = false;
        }
    }
}
