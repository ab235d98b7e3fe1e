/*
 * Two stacked frames: mBehind holds the menu layout, and mAbove, added second so it draws on top,
 * receives the activity's own views through attachToActivity. dispatchTouchEvent records where
 * each touch goes down. On release in full-screen touch mode, it compares the horizontal travel
 * with a tenth of the width and translates mAbove open or closed.
 */
package com.Telvetra.driver.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left menu behind an activity's content. A left-to-right swipe slides the content right and
 * shows the menu, leaving the behind offset of the content in view; a right-to-left swipe slides
 * it back. TOUCHMODE_NONE ignores swipes.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mBehind, mAbove;
    private int mTouchMode = TOUCHMODE_FULLSCREEN;
    private int mBehindOffset, mShadowWidth, mMode = LEFT;
    private float mFadeDegree, mDownX;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        // An opaque background hides the menu wherever the content itself is transparent.
        mAbove.setBackgroundColor(Color.WHITE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
        mBehind.requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Moves the activity's content into this view, and this view into the activity.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            // Each child is removed before it is added, since a view that has a parent cannot join
            // another; taking index 0 each time keeps the children in order.
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        inflate(getContext(), layoutRes, mBehind);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTouchMode == TOUCHMODE_FULLSCREEN) {
            float dx = ev.getX() - mDownX;
            // Example: at 1080 pixels wide, the slop is 108, so a release 200 pixels right of the
            // press opens the menu (content moved by 1080 minus the offset), while 50 pixels
            // either way changes nothing.
            int slop = getWidth() / 10;
            if (dx > slop)
                mAbove.setTranslationX(getWidth() - mBehindOffset);
            else if (dx < -slop)
                mAbove.setTranslationX(0);
        }
        // The event always goes on to the children as well, whether or not it moved the content.
        return super.dispatchTouchEvent(ev);
    }
}
