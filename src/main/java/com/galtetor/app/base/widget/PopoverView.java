/*
 * Shows a full-screen dimming overlay over an activity's content frame with one shape cut out of
 * it, plus an optional card with a title and body and an arrow pointing at the cut-out. show()
 * builds the overlay, adds it to the content frame and fades it in; dismiss() fades it out and
 * removes it. On the first measure pass the overlay color is painted into an offscreen bitmap, the
 * cut-out rectangle and shape are moved from screen coordinates into view coordinates, and the
 * shape erases its area; onDraw then just paints that bitmap. Each layout pass places the arrow
 * and card above or below the cut-out, with the card clamped inside the screen margins. The
 * overlay takes every touch itself, and a press inside the shape's bounds notifies the listener
 * and dismisses.
 */
package com.galtetor.app.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import unnamed.AccentColorIds;
import unnamed.ColorRes2;
import unnamed.DensityUtils;
import unnamed.LayoutIds;
import unnamed.StepHost;
import unnamed.ViewIds;

public class PopoverView extends FrameLayout {
    public final PunchoutShape shape;
    public final FrameLayout container;
    public final DisplayMetrics metrics;
    public final TextView title;
    public final TextView message;
    /**
     * Given in screen coordinates; the first onMeasure shifts this same object into view
     * coordinates, and updatePosition relies on that.
     */
    public final RectF punchoutRect;
    public final CardView card;
    public final ArrowView arrow;
    public final View content;

    /**
     * Called on a press inside the shape's bounds, just before the fade-out starts.
     */
    @Nullable
    public View.OnClickListener clickListener;

    /**
     * Offscreen image holding the dim color with the shape erased; made on the first measure pass
     * and recycled on detach.
     */
    public @Nullable Bitmap bitmap;
    public @Nullable Canvas canvas;

    public static PopoverView show(Activity activity, PunchoutShape shape, RectF punchoutRect, @Nullable StepHost.Popover popover) {
        FrameLayout container = activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Full display size in pixels; updatePosition uses it as the screen edge when clamping the
        // card.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        PopoverView overlay = new PopoverView(container, metrics, shape, punchoutRect, popover);
        container.addView(overlay, params);
        // Starts transparent so the 500 ms animation fades the overlay in from nothing.
        overlay.setAlpha(0f);
        overlay.animate()
                .alpha(1f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(500)
                .start();

        return overlay;
    }

    public void dismiss() {
        animate()
                .alpha(0f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the view from the content frame detaches it, and
                        // onDetachedFromWindow then recycles the bitmap.
                        container.removeView(PopoverView.this);
                    }
                })
                .start();
    }

    public PopoverView(FrameLayout container, DisplayMetrics metrics, PunchoutShape shape,
                       RectF punchoutRect, @Nullable StepHost.Popover popover) {
        super(container.getContext());

        inflate(getContext(), LayoutIds.popoverView, this);

        this.shape = shape;
        this.punchoutRect = punchoutRect;

        this.container = container;
        this.metrics = metrics;
        this.card = findViewById(ViewIds.popoverCard);
        this.content = findViewById(ViewIds.popoverContent);
        this.title = findViewById(ViewIds.popoverTitle);
        this.message = findViewById(ViewIds.popoverMessage);
        this.arrow = findViewById(ViewIds.popoverArrow);

        // Without a popover only the dimmed layer and cut-out remain; onLayout skips positioning
        // because the card is GONE.
        if (popover != null) {
            this.title.setText(popover.getTitle());
            this.message.setText(popover.getBody());
        } else {
            card.setVisibility(GONE);
            arrow.setVisibility(GONE);
        }

        // FrameLayout skips onDraw by default; without this the bitmap would never be painted.
        setWillNotDraw(false);
    }

    public final void updatePosition() {
        // maxMargin bounds the card horizontally and minMargin vertically; both are 16 dp.
        int maxMargin = DensityUtils.dpToPx(getContext(), 16);
        int minMargin = DensityUtils.dpToPx(getContext(), 16);
        // Twice a 24 dp padding is added to the content's measured size to estimate the card's
        // outer size.
        int cardMargin = DensityUtils.dpToPx(getContext(), 24) * 2;

        int cardWidth = cardMargin + content.getMeasuredWidth();
        int cardHeight = cardMargin + content.getMeasuredHeight();
        int arrowHeight = arrow.getMeasuredHeight();
        int arrowWidth = arrow.getMeasuredWidth();

        // Largest x and y that keep the card's far edge a margin away from the screen edge.
        // Example at density 1: screen width 400 and card width 300 give xMax 84, so a cut-out
        // centred at x 380 gives popupX 230, which the clamp below pulls down to 84.
        int xMax = metrics.widthPixels - cardWidth - maxMargin;
        int yMax = metrics.heightPixels - cardHeight - minMargin;

        // Arrow and card are both centred on the cut-out's horizontal middle; only the card is
        // clamped later, so the arrow stays over the cut-out.
        float frameX = punchoutRect.centerX() - arrowWidth / 2f;
        float popupX = punchoutRect.centerX() - cardWidth / 2f;

        float frameY;
        float popupY;
        // Goes below when arrow and card would not fit above within the margin. Example at density
        // 1: top 100, arrow 20 and card 200 give -120, which is under 16, so the card goes below.
        if (punchoutRect.top - arrowHeight - cardHeight < minMargin) {
            frameY = punchoutRect.bottom + DensityUtils.dpToPx(getContext(), 8);
            // The card starts 2 dp before the arrow's far edge so the two overlap slightly; the
            // branch above mirrors this.
            popupY = frameY + arrowHeight - DensityUtils.dpToPx(getContext(), 2);
            arrow.setIsFacingUp(true);
        } else {
            frameY = punchoutRect.top - arrowHeight - DensityUtils.dpToPx(getContext(), 8);
            popupY = frameY - cardHeight + DensityUtils.dpToPx(getContext(), 2);
            arrow.setIsFacingUp(false);
        }

        arrow.setX(frameX);
        arrow.setY(frameY);
        // If xMax falls below the margin, the outer max makes the margin win, pinning the card to
        // the left edge.
        card.setX(Math.max(maxMargin, Math.min(popupX, xMax)));
        card.setY(Math.max(minMargin, Math.min(popupY, yMax)));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Positioning needs this pass's measured child sizes and the view-local punchoutRect set
        // in onMeasure.
        if (card.getVisibility() == VISIBLE) {
            updatePosition();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs once: later measure passes reuse the bitmap even if the size changes, and the
        // rectangle and shape are not shifted again.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // SRC writes the overlay color into every pixel instead of blending it onto the blank
            // bitmap.
            canvas.drawColor(container.getContext().getResources().getColor(ColorRes2.popoverOverlay), PorterDuff.Mode.SRC);

            int[] coordinates = new int[2];
            // Subtracting this view's screen position turns the caller's screen-space rectangle
            // and shape into bitmap coordinates; a shape at screen y 300 under a view starting at
            // y 80 lands at y 220.
            getLocationOnScreen(coordinates);
            punchoutRect.offset(-coordinates[0], -coordinates[1]);
            shape.offset(-coordinates[0], -coordinates[1]);
            // The shape erases its area with a clearing paint, leaving a transparent hole in the
            // dim layer.
            shape.draw(canvas);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Nothing is drawn before the first measure pass has built the bitmap.
        if (bitmap != null && this.canvas != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Touches inside the punchout region notify the listener and dismiss; all others are consumed
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test uses the shape's rectangular bounds, already in view coordinates, so the
        // corners of a rounded shape still count; only the initial press is checked.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && shape.bounds.contains(event.getX(), event.getY())) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
            dismiss();
            // Returning false leaves the press unconsumed, so the parent frame can offer it to the
            // views beneath the overlay.
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps the card and arrow from receiving touches; all of them go
        // to onTouchEvent.
        return true;
    }

    public void setArrowVisibility(int visibility) {
        arrow.setVisibility(visibility);
    }

    public void setPunchoutClickListener(@Nullable OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Draws a filled triangle pointing up or down, sized to its own measured bounds.
     */
    public static class ArrowView extends View {
        public Paint paint;
        public boolean facingUp;
        public Path path;

        public ArrowView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        public final void initPaint() {
            paint = new Paint();
            // Fill plus a 2 dp stroke with round joins softens the triangle's corners.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            paint.setColor(DensityUtils.resolveColor(getContext(), AccentColorIds.arrowColor));
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));
        }

        public final void buildPath() {
            path = new Path();
            // Up: apex at the top centre, base along the bottom edge.
            if (facingUp) {
                path.moveTo(0f, getMeasuredHeight());
                path.lineTo(getMeasuredWidth() / 2f, 0f);
                path.lineTo(getMeasuredWidth(), getMeasuredHeight());
                path.lineTo(0f, getMeasuredHeight());
            } else {
                // Down: the contour begins at (0,0) because no moveTo precedes it, runs to the
                // apex at the bottom centre, then returns along the top edge.
                path.offset(0, 0);
                path.lineTo(getMeasuredWidth() / 2f, getMeasuredHeight());
                path.lineTo(getMeasuredWidth(), 0f);
                path.lineTo(0f, 0f);
            }
            postInvalidate();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public void setIsFacingUp(boolean input) {
            // facingUp starts false, so a first call with false builds no path and onDraw builds
            // it lazily instead.
            if (facingUp == input) {
                return;
            }
            facingUp = input;
            buildPath();
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            if (path == null) {
                buildPath();
            }
            canvas.drawPath(path, paint);
        }
    }

    public static abstract class PunchoutShape {
        /**
         * Shared by all shapes and created on the first construction; the CLEAR transfer mode sets
         * covered pixels to fully transparent whatever the color or alpha.
         */
        public static Paint clearPaint;

        /**
         * Held by reference, so offset moves the caller's rectangle as well.
         */
        public final RectF bounds;

        public PunchoutShape(RectF bounds) {
            if (clearPaint == null) {
                clearPaint = new Paint();
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                clearPaint.setColor(0xffffff);
                clearPaint.setAlpha(0x0);
                clearPaint.setAntiAlias(true);
            }

            this.bounds = bounds;
        }

        public abstract void draw(@NonNull Canvas canvas);

        public void offset(float dx, float dy) {
            bounds.offset(dx, dy);
        }
    }

    public static class RoundRectPunchout extends PunchoutShape {
        public final Path path = new Path();

        public RoundRectPunchout(float left, float top, float width, float height, float radius) {
            // Example: (10, 20, 100, 50, r) gives bounds from (10, 20) to (110, 70).
            this(new RectF(left, top, left + width, top + height), radius);
        }

        public RoundRectPunchout(RectF bounds, float radius) {
            super(bounds);
            // The path copies the geometry at this point, so offset has to move path and bounds
            // separately to keep them in step.
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        }

        @Override
        public void offset(float dx, float dy) {
            super.offset(dx, dy);
            path.offset(dx, dy);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawPath(path, clearPaint);
        }
    }
}
