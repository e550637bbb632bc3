/*
 * A ViewPager that can block user swipes and can move forward on its own every three seconds.
 * autoScrollTask runs on a Handler and reposts itself while autoScrolling is set. startAutoScroll
 * and stopAutoScroll change that flag, the pending post and the keep-screen-on flag together.
 */
package com.galtetor.app.base.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.TimeUnit;

public class ViewerPager extends ViewPager {
    public static final long autoScrollDelay = TimeUnit.SECONDS.toMillis(3);
    public boolean interactionEnabled;
    public boolean autoScrolling;
    public Handler autoScrollHandler = new Handler();
    // Moves to the next page, wrapping around, and reschedules itself while auto-scrolling
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            PagerAdapter adapter = getAdapter();
            // With no adapter or no pages, the task neither moves nor reposts, so auto-scrolling
            // stops until startAutoScroll is called again. Wrap example: with 4 pages at item 3,
            // the next item is (3+1)%4 = 0.
            if (adapter != null && adapter.getCount() != 0) {
                int lastIx = (getCurrentItem() + 1) % getAdapter().getCount();
                setCurrentItem(lastIx, true);
                autoScrollHandler.postDelayed(this, autoScrollDelay);
            }
        }
    };

    public ViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it.
     */
    public final void initState() {
        interactionEnabled = true;
        autoScrolling = false;
    }

    public void startAutoScroll() {
        setKeepScreenOn(true);
        autoScrolling = true;
        autoScrollHandler.postDelayed(autoScrollTask, autoScrollDelay);
    }

    public void stopAutoScroll() {
        setKeepScreenOn(false);
        autoScrolling = false;
        // Removing the callbacks drops the next scheduled page change.
        autoScrollHandler.removeCallbacks(autoScrollTask);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When interaction is disabled, nothing is intercepted. Exceptions from the superclass
            // are caught and treated as not intercepting.
            return interactionEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes touches while disabled, so the pager does not scroll.
        if (!interactionEnabled) {
            return true;
        }

        try {
            return super.onTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException|IllegalArgumentException ex) {
            return false;
        }
    }

    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;
    }
}
