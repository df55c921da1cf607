/*
 * Lets the user long-press a view and drag a translucent copy of it inside the view's parent, then
 * moves the real view to the drop point by rewriting its FrameLayout margins. The same instance
 * must be both the touch listener and the long-click listener of a view, and its Context must be
 * an Activity. ACTION_DOWN comes first: it records the screen offsets, the parent's bounds and a
 * bitmap of the view. onLongClick then hides the view and adds that bitmap as an untouchable
 * ImageView window. ACTION_MOVE clamps and moves that window, and ACTION_UP or ACTION_CANCEL
 * removes it and shows the view again.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;

public final class ViewDragListener implements View.OnLongClickListener, View.OnTouchListener {
    /**
     * 开始拖拽的位置上view的overlay view了
     */
    private ImageView dragImage;

    /**
     * 窗口管理器
     */
    private WindowManager windowManager;
    /**
     * Vibrator 振动
     */
    private Vibrator vibrator;
    /**
     * 按下时手指的屏幕坐标
     */
    private int downRawX, downRawY;

    /**
     * Subtracted from each screen y value before it is written to layoutParams.y, so the copy
     * lines up with the view it was taken from.
     */
    private final int statusBarHeight;
    /**
     * 容器的4个边界
     */
    private int minLeft, minTop, maxRight, maxBottom;
    /**
     * Taken fresh on every ACTION_DOWN, before any long press is known, so onLongClick already has
     * a bitmap to show.
     */
    private Bitmap dragBitmap;
    /**
     * Created in onLongClick and then changed on each move to place the copy window.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set by onLongClick and cleared on up or cancel. Move, up and cancel do anything only while
     * this is true and a copy window exists.
     */
    private boolean dragging;
    /**
     * Screen position of the view's top-left corner, found as raw minus local touch coordinates.
     */
    private int screenOffsetLeft, screenOffsetTop;
    /**
     * Screen position of the parent's top-left corner: the view's screen offset minus its left and
     * top inside the parent.
     */
    private int viewOffsetLeft, viewOffsetTop;
    private Context context;

    /**
     * The status bar height is read only once, here, so later changes to it are not picked up.
     */
    public ViewDragListener(Context _context) {
        super();
        this.context = _context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(this.context);
    }

    /**
     * 获取状态栏高度
     *
     * @param context 必须是Activity的Context
     * @return 状态栏显示高度
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        //获取屏幕可显示状态
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is where the visible display area starts. A value of 0 here falls back to the
        // system dimension read below.
        int statusBarHeight = frame.top;
        //取不到时通过反射读取系统的status_bar_height
        if (statusBarHeight == 0) {
            try {
                // Reflection reads the resource id of the internal status_bar_height dimension.
                // Any exception is printed, and the height stays 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the view still does its own touch handling, which includes
        // detecting the long press that starts the drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取按下时手指离屏幕边框的距离
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                // Example: raw (300, 800) with local (50, 40) puts the view's corner at screen
                // (250, 760).
                screenOffsetLeft = (int) (event.getRawX() - event.getX());
                screenOffsetTop = (int) (event.getRawY() - event.getY());
                // If that view sits at left 100 and top 60 in its parent, the parent's screen
                // corner is (150, 700).
                viewOffsetLeft = screenOffsetLeft - v.getLeft();
                viewOffsetTop = screenOffsetTop - v.getTop();
                ViewGroup parent = (ViewGroup) v.getParent();
                //拖动范围
                int height = parent.getHeight();
                int width = parent.getWidth();
                // 界限计算
                minLeft = viewOffsetLeft;
                maxRight = minLeft + width;
                minTop = viewOffsetTop;
                maxBottom = minTop + height;
                Log.e("AudioImageListener", "minLeft/" + minLeft
                        + ",maxRight/" + maxRight
                        + ",minTop/" + minTop
                        + ",minTop/" + minTop
                        + ",mOffset2ScreenLeft/" + screenOffsetLeft
                        + ",mOffset2ScreenTop/" + screenOffsetTop);
                // The drawing cache is on only long enough to build the bitmap and is destroyed
                // right after.
                v.setDrawingCacheEnabled(true);
                dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
                v.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && dragImage != null) {
                    //容器内移动
                    int moveX = (int) (event.getRawX() - downRawX);
                    int moveY = (int) (event.getRawY() - downRawY);
                    int viewWidth = v.getWidth();
                    int viewHeight = v.getHeight();
                    int left = moveX + screenOffsetLeft;
                    int right = moveX + screenOffsetLeft + viewWidth;
                    int top = screenOffsetTop + moveY;
                    int bottom = screenOffsetTop + moveY + viewHeight;
                    // Example: with minLeft 150, maxRight 750 and a view width of 200, a left of
                    // 600 gives a right of 800, so left becomes 550. Top is clamped the same way
                    // against minTop and maxBottom.
                    if (left < minLeft) {
                        left = minLeft;
                    } else if (right > maxRight) {
                        left = maxRight - viewWidth;
                    }
                    if (top < minTop) {
                        top = minTop;
                    } else if (bottom > maxBottom) {
                        top = maxBottom - viewHeight;
                    }
                    layoutParams.x = left;
                    // Same y shift as in onLongClick, so the copy follows the finger within the
                    // parent's screen rectangle.
                    layoutParams.y = top - statusBarHeight;
                    windowManager.updateViewLayout(dragImage, layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && dragImage != null) {
                    if (v != null) {
                        int moveLastX = (int) (event.getRawX() - downRawX);
                        int moveLastY = (int) (event.getRawY() - downRawY);
                        int lastViewWidth = v.getWidth();
                        int lastViewHeight = v.getHeight();
                        int lastLeft = moveLastX + screenOffsetLeft;
                        int lastRight = moveLastX + screenOffsetLeft + lastViewWidth;
                        int lastTop = screenOffsetTop + moveLastY;
                        int lastBottom = screenOffsetTop + moveLastY + lastViewHeight;
                        if (lastLeft < minLeft) {
                            lastLeft = minLeft;
                        } else if (lastRight > maxRight) {
                            lastLeft = maxRight - lastViewWidth;
                        }
                        if (lastTop < minTop) {
                            lastTop = minTop;
                        } else if (lastBottom > maxBottom) {
                            lastTop = maxBottom - lastViewHeight;
                        }
                        // The cast requires the view's layout params to be
                        // FrameLayout.LayoutParams. The final place is written as four margins
                        // measured from the parent's edges.
                        final FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // Example: lastLeft 550 minus viewOffsetLeft 150 gives leftMargin 400, and
                        // rightMargin is 750 - 550 - 200 = 0.
                        llp.leftMargin = lastLeft - viewOffsetLeft;
                        llp.topMargin = lastTop - viewOffsetTop;
                        llp.rightMargin = maxRight - lastLeft - lastViewWidth;
                        llp.bottomMargin = maxBottom - lastTop - lastViewHeight;
                        v.setLayoutParams(llp);
                        // The view has been hidden since onLongClick and now reappears at its new
                        // margins.
                        v.setVisibility(View.VISIBLE);
                        v.invalidate();
                    }
                    if (dragImage != null) {
                        windowManager.removeView(dragImage);
                        dragImage = null;
                    }
                    dragging = false;
                }

                break;
            // A cancel shows the view again where it was and drops the copy without moving
            // anything.
            case MotionEvent.ACTION_CANCEL:
                if (dragging && dragImage != null) {
                    v.setVisibility(View.VISIBLE);
                    windowManager.removeView(dragImage);
                    dragImage = null;
                    dragging = false;
                }
                break;
        }
        return false;
    }

    /**
     * Depends on ACTION_DOWN having set dragBitmap and the screen offsets. Returns false, so the
     * long click is reported as not handled.
     */
    @Override
    public final boolean onLongClick(View v) {
        // 标记    标记要开始拖拽了
        dragging = true;
        // 震动   添加振动感觉
        vibrator.vibrate(50);
        //1,隐藏当前item的图片
        v.setVisibility(View.INVISIBLE);
        // 2,根据item的截图，生成bitmap
        final Bitmap bitmap = dragBitmap;
        //3.为这个bitmap建立镜像imageview
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;   //图片之外的其他区域透明
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = screenOffsetLeft;
        layoutParams.y = screenOffsetTop - statusBarHeight;
        // The copy starts exactly over the view at 55% opacity. FLAG_NOT_TOUCHABLE lets touches
        // pass through the copy, so the gesture keeps reaching the original view.
        layoutParams.alpha = .55f;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImage = new ImageView(context);
        dragImage.setImageBitmap(bitmap);
        // This window stays until an up or cancel event arrives while dragging is true.
        windowManager.addView(dragImage, layoutParams);
        return false;
    }
}
