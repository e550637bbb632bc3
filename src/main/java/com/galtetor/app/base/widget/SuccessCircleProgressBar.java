/*
 * Draws a progress ring that grows in, moves smoothly toward target values, and can end in a
 * filled success disc. The constructor reads colors and the stroke width, sets up the paints and
 * animations, and immediately plays the intro, which grows a ring out from the centre. While the
 * intro runs, or after startSuccessAnimation, onDraw paints a circle with a hole clipped out of
 * it; otherwise it draws a background ring and a progress arc. Progress is held as a float beside
 * the platform's int, so animated values draw smoothly. The success sequence fades the ring into a
 * solid disc of the success color and then clips a path out of it.
 */
package com.galtetor.app.base.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import unnamed.ArcPathFactory;
import unnamed.ColorRes2;
import unnamed.DensityUtils;
import unnamed.Easings;
import unnamed.StyleableAttrs;

public class SuccessCircleProgressBar extends ProgressBar {
    public final Paint fillPaint = new Paint();
    public final RectF bounds = new RectF();
    public final Path clipPath = new Path();
    public final Paint strokePaint = new Paint();
    public int successColor;
    public int fillColor;
    public int strokeWidth;
    /**
     * Float progress used for drawing; the inherited int progress only receives its truncation.
     */
    public float progress;
    /**
     * True while the intro plays; progress requests are dropped and onDraw uses the circle branch.
     */
    public boolean animating;
    public boolean inSuccess;
    /**
     * Radius of the drawn circle; clipRadius is the hole cleared from its middle, and both are set
     * by the intro and fade animations.
     */
    public float innerRadius;
    public float clipRadius;
    public Path successPath;
    public float startProgress;
    public float targetProgress;

    public ArcPathFactory pathHelper = new ArcPathFactory();
    public Animation introAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Radius to the stroke's outer edge; the hole's maximum works out to innerRadius minus
            // strokeWidth, the ring's inner edge. Example: bounds width 100 and stroke 10 give 55
            // and 45; at half time the circle is 27.5 and the hole 11.25, since the hole grows
            // with the square of time, and at the end a ring from 45 to 55 remains, matching the
            // arc drawn later.
            float innerRadius = (bounds.width() / 2) + (strokeWidth / 2f);
            float maxClipRadius = innerRadius - strokeWidth / innerRadius * innerRadius;

            SuccessCircleProgressBar.this.innerRadius = innerRadius * interpolatedTime;
            SuccessCircleProgressBar.this.clipRadius = interpolatedTime * interpolatedTime * maxClipRadius;
            postInvalidate();
        }
    };
    public AnimationSet successAnimation = new AnimationSet(false);
    public Animation fadeAnimation = new Animation() {

        public final ArgbEvaluator evaluator = new ArgbEvaluator();

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            float innerRadius = bounds.width() / 2 + strokeWidth / 2f;
            float maxInnerRadius = innerRadius - strokeWidth / innerRadius * innerRadius;

            // The inverse of interpolatedTime
            float w = (1 - interpolatedTime);

            SuccessCircleProgressBar.this.innerRadius = innerRadius;
            // The hole shrinks from full size to zero with the square of the remaining time, so
            // the ring fills into a solid disc while the color blends from fill to success.
            SuccessCircleProgressBar.this.clipRadius = w * w * maxInnerRadius;
            fillPaint.setColor((int) evaluator.evaluate(interpolatedTime, fillColor, successColor));
            postInvalidate();
        }
    };

    public Animation progressAnimation = new Animation() {

        public float oldValue;

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Captures the start value on the first frame, whose time is near zero.
            if (interpolatedTime < 0.001f) {
                oldValue = startProgress;
            }

            float direction = targetProgress - oldValue;

            // Linear from start to target: start 20 and target 60 give 40 at half time. The min
            // keeps a rising value from passing the target.
            setProgressF(Math.min(oldValue + (direction * interpolatedTime), targetProgress));
        }
    };

    public Animation pathAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Rebuilt every frame from the time fraction and the full measured width, bounds plus
            // both strokes; onDraw clips this path out of the disc.
            successPath = pathHelper.createPath(interpolatedTime, bounds.width() + 2 * strokeWidth);
            postInvalidate();
        }
    };

    public SuccessCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public float getProgressF() {
        return progress;
    }

    @Override
    public void setProgress(int i) {
        super.setProgress(i);
        postInvalidate();
    }

    public void setProgressF(float progress) {
        // Clamped to max before storing; 42.7 draws as 42.7 while the int progress becomes 42.
        this.progress = Math.min(progress, getMax());
        setProgress((int) this.progress);
    }

    public synchronized void animateToProgress(float progress) {
        // Clamped the same way, so 150 with max 100 becomes 100, and stored even when the request
        // is dropped below.
        targetProgress = Math.min(progress, getMax());

        // Drop setProgress request if animating or fully finished
        if (animating || inSuccess) {
            return;
        }

        // Gracefully finish whatever we may be animating before we do our progress
        Animation currentAnimation = getAnimation();
        if (currentAnimation != null) {
            currentAnimation.cancel();
            currentAnimation.reset();
            setAnimation(null);
        }

        // If the new animation wasn't immediately started by the cancelled animation's listener,
        // go ahead and start the progress animation now.

        if (getAnimation() == null) {
            // Starts from the value currently drawn, so retargeting midway continues from where
            // the arc is.
            startProgress = getProgressF();
            startAnimation(progressAnimation);
        }
    }

    public final void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.successCircleProgressBar,
                defStyleAttr, 0);
        Resources resources = getResources();
        int strokeColor = a.getColor(StyleableAttrs.successCircleProgressBarStrokeColor, resources.getColor(ColorRes2.progressStroke));
        fillColor = a.getColor(StyleableAttrs.successCircleProgressBarFillColor, resources.getColor(ColorRes2.progressFill));
        // The stroke width defaults to 10 dp.
        strokeWidth = a.getDimensionPixelSize(StyleableAttrs.successCircleProgressBarStrokeWidth, DensityUtils.dpToPx(getContext(), 10));
        a.recycle();

        a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.successIndicator,
                defStyleAttr, 0);
        successColor = a.getColor(StyleableAttrs.successIndicatorColor, resources.getColor(ColorRes2.progressSuccess));
        a.recycle();

        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeCap(Paint.Cap.SQUARE);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setShadowLayer(5f, 0f, 3f, 0x33000000);
        // Shadows on shapes are rendered by hardware acceleration only from API 28, so the view
        // draws in a software layer to show the shadow set on fillPaint.
        setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);

        setIndeterminate(false);
        progress = 0;
        setMax(100);

        pathHelper.setEasing(Easings.DEFAULT);

        inSuccess = false;

        fadeAnimation.setDuration(333);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        pathAnimation.setDuration(266);
        // The path starts as the fade ends, so the success sequence lasts about 600 ms; both sit
        // in one set, so a single startAnimation runs them.
        pathAnimation.setStartOffset(333);
        pathAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        successAnimation.addAnimation(fadeAnimation);
        successAnimation.addAnimation(pathAnimation);

        progressAnimation.setDuration(500);
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // Set before the intro's listener fires, so draws and progress requests before its first
        // frame already take the intro path.
        animating = true;
        introAnimation.setDuration(500);
        introAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        introAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Started from the constructor, so every new instance grows in.
        startAnimation(introAnimation);
    }

    public void replay() {
        resetState();
        startAnimation(introAnimation);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // Assure these are always restored
        fillPaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Both paints switch to FILL here; the reset above puts STROKE back for the ring branch on
        // the next frame.
        if (animating || inSuccess) {
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint.setStyle(Paint.Style.FILL);

            int saved = canvas.save();
            clipPath.reset();
            // Clip out the circle of the bar
            clipPath.addCircle(bounds.centerX(), bounds.centerY(), clipRadius, Path.Direction.CW);
            if (inSuccess) {
                // Clip out the success path while in success
                clipPath.addPath(successPath);
            }
            // DIFFERENCE keeps only the drawing outside the hole, leaving a ring during the intro
            // and a disc with the path cut out in success; save and restore undo the clip
            // afterwards.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);

            if (inSuccess) {
                // In success the fill paint's animated color is used; during the intro the stroke
                // color is used.
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerRadius, fillPaint);
            } else {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerRadius, strokePaint);
            }
            canvas.restoreToCount(saved);

        } else {
            // Example: progress 25 of 100 gives 90 degrees, and starting at 270, the top, the arc
            // sweeps clockwise to the right side. A max of zero draws no arc.
            float progressAngle = getMax() == 0 ? 0 : 360f * (getProgressF() / getMax());

            canvas.drawArc(bounds, 0, 360f, false, strokePaint);
            canvas.drawArc(bounds, 270, progressAngle, false, fillPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller offered size plus a stroke on each side: 200 by 300 with stroke
        // 10 gives 220, and bounds run from 10 to 210 so the stroke fits inside.
        int w = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        w += strokeWidth * 2; // Stroke outline
        setMeasuredDimension(w, w);
        bounds.set(strokeWidth, strokeWidth, w - strokeWidth, w - strokeWidth);
    }

    public void resetState() {
        successAnimation.cancel();
        successAnimation.reset();
        introAnimation.cancel();
        introAnimation.reset();

        // Reset the state
        animating = true;
        // With animating set true just above, draws use the intro branch until the intro's end
        // listener clears it; clearing inSuccess lets progress requests through again after that.
        inSuccess = false;
        fillPaint.setColor(fillColor);
        setProgressF(0);
    }

    public void startSuccessAnimation(Animation.AnimationListener animationListener) {
        // The listener goes on the path animation, the last part, so the caller hears when the
        // whole sequence has ended.
        pathAnimation.setAnimationListener(animationListener);
        startAnimation(successAnimation);
        // From here on animateToProgress drops every request until resetState runs.
        inSuccess = true;
    }
}
