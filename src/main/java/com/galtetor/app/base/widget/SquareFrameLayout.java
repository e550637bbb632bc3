/*
 * Forces its content into a square whose side comes from either the width or the height offered by
 * the parent, chosen by a boolean XML attribute that defaults to width. The constructors read the
 * attribute once, and onMeasure passes the same exact size for both dimensions.
 */
package com.galtetor.app.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.StyleableAttrs;

public class SquareFrameLayout extends FrameLayout {
    public boolean useWidth;

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    public final void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.squareFrameLayout);
            // A missing attribute and a null attrs both mean the width is used.
            useWidth = a.getBoolean(StyleableAttrs.squareFrameLayoutUseWidth, true);
            a.recycle();
        } else {
            useWidth = true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newSpec;
        if (useWidth) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            newSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            newSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // Only the chosen size is kept and its mode is dropped; a width of up to 300 and a height
        // of 500 with useWidth give exactly 300 by 300.
        super.onMeasure(newSpec, newSpec);
    }
}
