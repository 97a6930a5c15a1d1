/*
 * A ViewPager whose swipe paging can be switched off and whose page-change animation runs for a
 * fixed duration. The XML constructor uses reflection to replace ViewPager's private mScroller
 * with a FixedSpeedScroller. That scroller ignores requested durations and uses mDuration instead,
 * which is 500 ms by default and set by setDuration. Only the two-argument constructor installs
 * it, so a pager built in code with just a Context keeps the default speed. If reflection fails,
 * the stack trace is printed and the default scroller stays.
 */
package com.ixronia.screencam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class EXViewPager extends ViewPager {

    private boolean mEnableScroll = true;

    private int mDuration = 500;

    public EXViewPager(Context context) {
        super(context);
    }

    public EXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * override onTouchEvent and onInterceptTouchEvent to ignore touches while mEnableScroll is false
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)  {
        if (mEnableScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the pager never takes over a gesture, so child
        // views still get their touches.
        if (mEnableScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * doesn't support scrolling
     */
    public final void disableScroll() {
        // Affects only user touches. setCurrentItem is not overridden, so code can still change
        // pages.
        mEnableScroll = false;
    }

    /**
     * support scrolling
     */
    public final void enableScroll() {
        mEnableScroll = true;
    }

    public final boolean isEnableScroll() {
        return mEnableScroll;
    }

    /**
     * override default speed
     */
    public class FixedSpeedScroller extends Scroller {
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Takes effect on the next page change, because the inner scroller reads the outer mDuration
     * on every startScroll call.
     */
    public final void setDuration(int duration) {
        mDuration = duration;
    }
}
