/*
 * Binds the video_trimmer_view layout into a given parent. inflate attaches the layout to that
 * parent and binds the parent itself, so rootView is the parent, not a view of the layout. bind
 * finds the six child views by id and, at the first one missing, throws with its resource name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoTrimmerViewBinding implements ViewBinding {
  /**
   * Typed only as View because it is whatever root bind received, which after inflate is the
   * caller's parent.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView thumbnailsBottom;

  @NonNull
  public final FrameLayout parentTop;

  @NonNull
  public final ImageView thumbnailsTop;

  @NonNull
  public final View marker;

  @NonNull
  public final View touchArea;

  @NonNull
  public final ProgressBar thumbnailProgress;

  public VideoTrimmerViewBinding(@NonNull View rootView, @NonNull ImageView thumbnailsBottom,
      @NonNull FrameLayout parentTop, @NonNull ImageView thumbnailsTop, @NonNull View marker,
      @NonNull View touchArea, @NonNull ProgressBar thumbnailProgress) {
    this.rootView = rootView;
    this.thumbnailsBottom = thumbnailsBottom;
    this.parentTop = parentTop;
    this.thumbnailsTop = thumbnailsTop;
    this.marker = marker;
    this.touchArea = touchArea;
    this.thumbnailProgress = thumbnailProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoTrimmerViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // An explicit check, since @NonNull is not enforced at run time; without a parent there is
    // nothing to inflate into.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so inflating twice into one parent adds the
    // children twice, and bind then takes the first match for each id in child order.
    inflater.inflate(R.layout.video_trimmer_view, parent);
    return bind(parent);
  }

  @NonNull
  public static VideoTrimmerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.thumbnailsBottom;
      ImageView thumbnailsBottom = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailsBottom == null) {
        break missingId;
      }

      id = R.id.parentTop;
      FrameLayout parentTop = ViewBindings.findChildViewById(rootView, id);
      if (parentTop == null) {
        break missingId;
      }

      id = R.id.thumbnailsTop;
      ImageView thumbnailsTop = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailsTop == null) {
        break missingId;
      }

      id = R.id.marker;
      View marker = ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.touchArea;
      View touchArea = ViewBindings.findChildViewById(rootView, id);
      if (touchArea == null) {
        break missingId;
      }

      id = R.id.thumbnailProgress;
      ProgressBar thumbnailProgress = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailProgress == null) {
        break missingId;
      }

      // rootView is passed as is, with no cast, so any View root is accepted.
      return new VideoTrimmerViewBinding(rootView, thumbnailsBottom, parentTop, thumbnailsTop,
          marker, touchArea, thumbnailProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
