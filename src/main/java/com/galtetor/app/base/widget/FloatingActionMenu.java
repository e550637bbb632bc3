/*
 * Extends the library floating action menu so the button's colours and icon animate when the menu
 * opens and closes, and so the button can be marked removed. One ValueAnimator, built in the
 * constructor, blends from the colours captured at that point to white for the normal state and a
 * pressed target colour. close plays it forward and open plays it in reverse. While removed is
 * true, showMenuButton and hideMenuButton are ignored.
 */
package com.galtetor.app.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import unnamed.ColorRes2;
import unnamed.DrawableIds;

public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {
    public boolean removed = false;
    public ValueAnimator colorAnimator;
    public int normalColor;
    public int normalTargetColor;
    public int pressedColor;
    public int pressedTargetColor;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupColorAnimator();
    }

    @Override
    public void showMenuButton(boolean animate) {
        if (removed) {
            return;
        }
        super.showMenuButton(animate);
    }

    /**
     * Returns early if the animator is already built, so the captured base colours are not
     * overwritten with animated ones.
     */
    public final void setupColorAnimator() {
        if (colorAnimator != null) {
            return;
        }
        ArgbEvaluator evaluator = new ArgbEvaluator();
        normalColor = getMenuButtonColorNormal();
        normalTargetColor = ContextCompat.getColor(getContext(), android.R.color.white);
        pressedColor = getMenuButtonColorPressed();
        pressedTargetColor = ContextCompat.getColor(getContext(), ColorRes2.fab_pressed_active);

        colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(300);
        colorAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            // At fraction 0 the button has its captured colours and at 1 the target colours;
            // halfway, each ARGB channel sits at the midpoint.
            int nextNormal = (Integer) evaluator.evaluate(fraction, normalColor, normalTargetColor);
            int nextPressed = (Integer) evaluator.evaluate(fraction, pressedColor, pressedTargetColor);
            setMenuButtonColorNormal(nextNormal);
            setMenuButtonColorPressed(nextPressed);
        });
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is chosen from the state when the animation starts: an open menu gets
                // the plain icon and a closed one gets the active icon.
                if (isOpened()) {
                    getMenuIconView().setImageResource(DrawableIds.ic_fab_menu);
                } else {
                    getMenuIconView().setImageResource(DrawableIds.ic_fab_menu_active);
                }
            }
        });
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // If the open took effect, the colours run back from target to base. Otherwise the colours
        // and icon are reset at once.
        if (isOpened()) {
            colorAnimator.reverse();
        } else {
            getMenuIconView().setImageResource(DrawableIds.ic_fab_menu);
            setMenuButtonColorNormal(normalColor);
            setMenuButtonColorPressed(pressedColor);
        }
    }

    @Override
    public void hideMenuButton(boolean animate) {
        if (removed) {
            return;
        }
        super.hideMenuButton(animate);
    }

    @Override
    public void close(boolean animate) {
        super.close(animate);
        if (isOpened()) {
            return;
        }
        // Cancelling first restarts the blend from fraction 0, even if an earlier run is still in
        // progress.
        colorAnimator.cancel();
        colorAnimator.start();
    }

    public void setRemoved(boolean removed) {
        // Passing false only clears the flag; visibility is not restored here.
        if (removed) {
            setVisibility(View.GONE);
        }
        this.removed = removed;
    }
}
