// Stand-in for chrisbanes' PhotoViewAttacher (not served): keeps an image view's rotation and scale
// type, reports taps and the scale to the listeners the app sets; no pinch zoom.
package com.github.chrisbanes.photoview;

import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private final ImageView imageView;
    private float rotation;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        if (photoTapListener != null) {
            photoTapListener.onPhotoTap(imageView, view.getWidth() / 2f, view.getHeight() / 2f);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setRotationTo(float degrees) {
        rotation = degrees % 360;
    }

    public float getScale() {
        return 1f;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
    }

    /** Applies the rotation to the view. */
    public void update() {
        imageView.setRotation(rotation);
    }
}
