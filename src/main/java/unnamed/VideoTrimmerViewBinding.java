package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoTrimmerViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View parentTop;

  @NonNull
  public final ImageView thumbnailsTop;

  @NonNull
  public final View marker;

  @NonNull
  public final View touchArea;

  @NonNull
  public final ImageView thumbnailsBottom;

  @NonNull
  public final ProgressBar thumbnailProgress;

  public VideoTrimmerViewBinding(@NonNull LinearLayout rootView, @NonNull View parentTop,
      @NonNull ImageView thumbnailsTop, @NonNull View marker, @NonNull View touchArea,
      @NonNull ImageView thumbnailsBottom, @NonNull ProgressBar thumbnailProgress) {
    this.rootView = rootView;
    this.parentTop = parentTop;
    this.thumbnailsTop = thumbnailsTop;
    this.marker = marker;
    this.touchArea = touchArea;
    this.thumbnailsBottom = thumbnailsBottom;
    this.thumbnailProgress = thumbnailProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoTrimmerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoTrimmerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_trimmer_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoTrimmerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.parentTop;
      View parentTop = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.thumbnailsBottom;
      ImageView thumbnailsBottom = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailsBottom == null) {
        break missingId;
      }

      id = R.id.thumbnailProgress;
      ProgressBar thumbnailProgress = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailProgress == null) {
        break missingId;
      }

      return new VideoTrimmerViewBinding((LinearLayout) rootView, parentTop, thumbnailsTop, marker,
          touchArea, thumbnailsBottom, thumbnailProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
